/*
 * Runs a two-page album screen (page 0 photos, any other page videos) with a tab strip and a view
 * pager, and lets the user select, delete and share items. Selection lives in the isSelected flags
 * of the application-wide snapshot_list and record_list, which this activity changes directly;
 * redraw requests and selection-mode changes are sent out through MusicControlUtils. Deletion runs
 * on a worker thread that removes entries from those shared lists and posts PLAY_* codes through
 * the handler to handleMessage, which shows or dismisses a progress dialog. Sharing builds
 * ACTION_SEND or ACTION_SEND_MULTIPLE intents from content Uris or files on disk. Each onResume
 * starts ScanLocationService and leaves selection mode.
 */
package com.daldanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.daldanex.adapter.AlbumPagerAdapter;
import com.daldanex.service.ScanLocationService;
import com.daldanex.utils.ListUtils;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.SafeHandler;
import com.daldanex.view.OnTabSelectListener;
import com.daldanex.view.SegmentTabLayout;
import com.raltenia.bean.FileInfo;
import com.raltenia.dialog.DeleteDialog;
import com.raltenia.rxdrone.MainApplication;
import com.raltenia.rxdrone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 相册列表：照片页和视频页，支持选择、删除和分享
 */
public class AlbumListActivity extends AppCompatActivity  implements View.OnClickListener, IConstant,  Handler.Callback {

    /**
     * Built in initAdapter from mTitles and the isShowAddMusic extra.
     */
    AlbumPagerAdapter pagerAdapter;

    /**
     * Loaded from R.array.albume_title and used both as the tab labels and as the adapter's
     * titles, so the tab strip and the pager get the same number of entries.
     */
    String[] mTitles;

    /**
     * Built with this activity as its callback, so every message posted through sendMessage ends
     * up in handleMessage.
     */
    private SafeHandler mHandler = new SafeHandler(this);
    /**
     * Index of the selected pager page. Its value is 0 for the photo page and anything else for
     * the video page. The delete thread and showShare both read it to decide which list they act
     * on.
     */
    private int statePhoto = 0;//当前页
    /**
     * Message codes read by handleMessage. PROGRESS shows the deleting dialog, SUCCESS dismisses
     * it, and ERR dismisses it and shows a failure toast.
     */
    public final int PLAY_PROGRESS = 0;
    public final int PLAY_SUCCESS = 1;
    public final int PLAY_ERR = 2;
    /**
     * Select-all toggles. Only the one for the current page is made visible when the page changes.
     */
    private TextView text_photo,text_video;
    /**
     * Whether the select-all toggle is on for each page. Each click flips it and swaps the label
     * between select_all and select_cancel.
     */
    private boolean selectedVideo = false;
    private boolean selectedPhoto = false;
    String share_pic = "";
    String share_rec = "";

    @Bind(R.id.st_tab_layout)
    SegmentTabLayout stTabLayout;
    @Bind(R.id.vp_content)
    ViewPager vpContent;
    /**
     * True while selection mode is on. Both setSelectSwitchStatus and cancelSelectSwitchStatus
     * write it. The cancel_select click and onResume read it to decide whether to clear
     * selections.
     */
    boolean isOpen;
    /**
     * Read from the intent extra and passed to the adapter. It defaults to true when the extra is
     * absent, as with startForResult.
     */
    boolean isShowAddMusic;
    private ImageView cancel_select;
    private boolean isRecord;

    @Bind(R.id.rl_title)
    RelativeLayout rlTitle;

    @Bind(R.id.iv_del)
    ImageView ivDel;
    @Bind(R.id.share_recod)
    ImageView shareRecod;

    @Bind(R.id.con_back)
    ImageView conBack;

    /**
     * Shown or hidden only through setWaitVisible.
     */
    @Bind(R.id.wait_text)
    TextView wait_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are set before setContentView, so the layout is inflated into a
        // window that already has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_albumlist);
		// The VM policy is replaced before any share intent can be sent from this activity.
		initPhotoError();
		// Binding has to run before initView and initData, because initAdapter uses the bound
		// vpContent and stTabLayout; without it they would be null.
		ButterKnife.bind(this);
		initView();
		initData();
	}

	private void initData() {
        initAdapter();
	}

	private void initView() {
        // Must run before initAdapter, which reads mTitles.
        mTitles = getResources().getStringArray(R.array.albume_title);
        text_photo = (TextView)findViewById(R.id.text_photo);
        text_video = (TextView)findViewById(R.id.text_video);
        cancel_select = (ImageView)findViewById(R.id.cancel_select);
        // Both toggles start with the select-all label, which matches selectedPhoto and
        // selectedVideo both being false.
        text_video.setText(R.string.select_all);
        text_photo.setText(R.string.select_all);

	}

    private void initAdapter() {
        // Defaults to true when the caller passes no extra.
        isShowAddMusic = getIntent().getBooleanExtra("isShowAddMusic", true);
        pagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager(), mTitles, isShowAddMusic);
        vpContent.setAdapter(pagerAdapter);
        // Tabs and pager are kept in step both ways: a tab tap moves the pager, and a page change
        // sets the current tab.
        stTabLayout.setTabData(mTitles);
        stTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vpContent.setCurrentItem(position);
            }
            @Override
            public void onTabReselect(int position) {
            }
        });
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recorded before the toggle visibility changes, so a delete or share started
                // afterwards targets this page.
                statePhoto = position;
                if(statePhoto == 0) {
                    text_photo.setVisibility(View.VISIBLE);
                    text_video.setVisibility(View.GONE);
                } else {
                    text_photo.setVisibility(View.GONE);
                    text_video.setVisibility(View.VISIBLE);
                }
                stTabLayout.setCurrentTab(position);


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        vpContent.setOffscreenPageLimit(2);
    }

    @Override
    @OnClick({R.id.con_back, R.id.cancel_select, R.id.text_photo, R.id.text_video, R.id.iv_del, R.id.share_recod})
    public void onClick(View v) {
        // ButterKnife routes clicks on the listed ids here, and the method also serves as the
        // View.OnClickListener.
        switch (v.getId()) {
            case R.id.con_back:
                finish();
                break;
            case R.id.cancel_select:
                // The cancel_select button toggles selection mode. When the mode is on, it clears
                // both select-all states and every flag in both lists, then turns the mode off.
                // When the mode is off, it turns the mode on and asks for a redraw.
                if (isOpen) {
                    text_video.setText(R.string.select_all);
                    text_photo.setText(R.string.select_all);

                    selectedPhoto = false;
                    selectedVideo = false;

                    cancelSelectPhoto();
                    cancelSelectRecord();

                    cancelSelectSwitchStatus(false);
                }  else {
                    setSelectSwitchStatus(true);
                    changeNotify();
                }
                break;
            case R.id.iv_del:
                // The delete dialog opens only when AppUtils.isFastDoubleClick(1500) returns
                // false.
                if (!AppUtils.isFastDoubleClick(1500)) {
                    showDelDialog();
                }
                break;
            case R.id.share_recod:
                if (!AppUtils.isFastDoubleClick(1500)) {
                    showShare();
                }
                break;
            case R.id.text_photo:
                    // This toggle affects only snapshot_list. Both branches call
                    // setSelectSwitchStatus(true), so selection mode stays on even after every
                    // photo has been deselected.
                    selectedPhoto = !selectedPhoto;

                    if (selectedPhoto) {
                        text_photo.setText(R.string.select_cancel);

                        allSelectPhoto();

                        setSelectSwitchStatus(true);
                        changeNotify();
                    } else {
                        text_photo.setText(R.string.select_all);

                        cancelSelectPhoto();
                        setSelectSwitchStatus(true);
                        changeNotify();
                    }
                break;
            case R.id.text_video:
                    // This mirrors the photo toggle, but acts only on record_list.
                    selectedVideo = !selectedVideo;

                    if (selectedVideo) {
                        text_video.setText(R.string.select_cancel);
                        allSelectRecord();

                        setSelectSwitchStatus(true);
                        changeNotify();
                    } else {
                        text_video.setText(R.string.select_all);

                        cancelSelectRecord();

                        setSelectSwitchStatus(true);
                        changeNotify();
                    }
                break;

            default:
                break;
        }
    }

    private void showDelDialog() {
        // Returns with a no-file toast only when both lists are empty. If just one list is empty,
        // the selection scan still runs.
        if(ListUtils.isEmpty(MainApplication.getApplication().snapshot_list)  && ListUtils.isEmpty(MainApplication.getApplication().record_list)) {//照片和视频文件列表都为空时
            ToastUtils.show(R.string.no_file);
        }else {

            // Both lists are scanned, keeping the index of the last selected entry in each. For
            // example, photos selected at indices 1 and 4 give lastSelectedPics = 4, and entry 4
            // is flagged isLastSelected. The delete loop uses that flag to decide when to report
            // success and request a rescan.
            int lastSelectedPics = -1;//最后一个选中的位置
            int lastSelectedVideos = -1;
            boolean selectedPicsNull = true;//是否无选择的照片
            boolean selectedVideosNull = true;

            for (int i = 0; i < MainApplication.getApplication().snapshot_list.size(); i++) {
                if (MainApplication.getApplication().snapshot_list.get(i).isSelected) {
                    selectedPicsNull = false;
                    lastSelectedPics = i;
                }
            }
            for (int i = 0; i < MainApplication.getApplication().record_list.size(); i++) {
                if (MainApplication.getApplication().record_list.get(i).isSelected) {
                    selectedVideosNull = false;
                    lastSelectedVideos = i;
                }
            }

            if (lastSelectedPics != -1) {
                MainApplication.getApplication().snapshot_list.get(lastSelectedPics).setIsLastSelected(true);
            }
            if (lastSelectedVideos != -1) {
                MainApplication.getApplication().record_list.get(lastSelectedVideos).setIsLastSelected(true);
            }

            // With nothing selected in either list, the user gets a scan_file toast and no dialog.
            if (selectedPicsNull && selectedVideosNull) {
                ToastUtils.show(R.string.scan_file);
            } else {
                new DeleteDialog(AlbumListActivity.this, selectedPicsNull, selectedVideosNull, new DeleteDialog.DeleteDialogListener() {
                    @Override
                    public void on_delete_dialog_listener(boolean selectedPicsNull, boolean selectedVideosNull, boolean state, int value) {
                        // A state of true from the dialog means the user confirmed. Any other
                        // callback does nothing.
                        if (state) {
                            Dbug.i("123456", "progressDialog start");
                            // The progress message is posted before the worker thread starts, so
                            // the dialog is queued ahead of any result message.
                            sendMessage(PLAY_PROGRESS);//progressDialog start
                            new Thread(new Runnable() {
                                @Override

                                public void run() {
                                    // Only the current page's list is processed, whatever is
                                    // selected on the other page. For example, on the photo page
                                    // with only videos selected, selectedPicsNull is true, so
                                    // nothing is deleted and PLAY_SUCCESS is sent at once.
                                    if (statePhoto == 0) {//照片页
                                        if (!selectedPicsNull) {
                                            Iterator<FileInfo> it = MainApplication.getApplication().snapshot_list.iterator();
                                            ArrayList<Uri> snapshotUrilist = new ArrayList<Uri>();
                                            while (it.hasNext()) {
                                                FileInfo fileInfo = it.next();
                                                if (fileInfo.isSelected) {
                                                    // Entries that have a content Uri are collected for
                                                    // one batch call and dropped from the list straight
                                                    // away. Entries that only have a path are deleted
                                                    // one at a time below.
                                                    if (fileInfo.getUri() != null) {
                                                        snapshotUrilist.add(fileInfo.getUri());

                                                        // Removing through the iterator, rather than through
                                                        // the list, avoids a ConcurrentModificationException
                                                        // while the list is being walked.
                                                        it.remove();

                                                    } else {
                                                        // The file is deleted from disk and its album entry
                                                        // is removed; false marks a photo, and the video
                                                        // branch passes true. The list entry is dropped only
                                                        // if deleteFileWithPath returned true. Otherwise it
                                                        // stays listed and PLAY_ERR is sent.
                                                        boolean flag = FileUtil.deleteFileWithPath(fileInfo.getPath());
                                                        FileUtil.deleteVideoInAlbum(AlbumListActivity.this, fileInfo.getPath(), false);
                                                        if (flag) {
                                                            it.remove();

                                                            // Success and a rescan are posted only when the
                                                            // entry flagged as last selected is removed. If that
                                                            // file fails instead, PLAY_ERR dismisses the dialog.
                                                            if (fileInfo.isLastSelected) {//最后一个选中的文件删除后刷新UI
                                                                boolean isDelPicSuccess = true;
                                                                if (selectedPicsNull) {
                                                                    isDelPicSuccess =true;
                                                                }
                                                                if (isDelPicSuccess) {
                                                                    sendMessage(PLAY_SUCCESS);//progressDialog success

                                                                    MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);//刷新UI
                                                                }
                                                            }
                                                        } else {
                                                            sendMessage(PLAY_ERR);//progressDialog err
                                                        }
                                                    }
                                                }
                                            }

                                            // Uri entries are deleted in one call, and any result
                                            // above 0 counts as success. Their list entries were
                                            // removed in the loop above, before this result is
                                            // known.
                                            if (!snapshotUrilist.isEmpty()) {//批量删除

                                                int result = FileUtil.deleteVideoInAlbumUri(AlbumListActivity.this, snapshotUrilist, false);
                                                if (result > 0) {
                                                        sendMessage(PLAY_SUCCESS);//progressDialog success

                                                        MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);//刷新UI
                                                } else {
                                                    sendMessage(PLAY_ERR);//progressDialog err
                                                }
                                            }
                                        } else {
                                            sendMessage(PLAY_SUCCESS);//progressDialog success
                                        }
                                    } else {//视频页

                                        if (!selectedVideosNull) {
                                            // Same flow as the photo branch, run on record_list.
                                            // The album calls pass true for videos.
                                            Iterator<FileInfo> it = MainApplication.getApplication().record_list.iterator();
                                            ArrayList<Uri> videoUrilist = new ArrayList<Uri>();
                                            while (it.hasNext()) {
                                                FileInfo fileInfo = it.next();
                                                if (fileInfo.isSelected) {
                                                    if (fileInfo.getUri() != null) {
                                                        videoUrilist.add(fileInfo.getUri());

                                                        it.remove();
                                                    } else {
                                                        boolean flag = FileUtil.deleteFileWithPath(fileInfo.getPath());
                                                        FileUtil.deleteVideoInAlbum(AlbumListActivity.this, fileInfo.getPath(), true);
                                                        if (flag) {
                                                            it.remove();

                                                            if (fileInfo.isLastSelected) {//最后一个选中的文件删除后刷新UI
                                                                boolean isDelVideoSuccess = true;
                                                                if(selectedVideosNull) {
                                                                    isDelVideoSuccess = true;
                                                                }
                                                                if (isDelVideoSuccess) {
                                                                    sendMessage(PLAY_SUCCESS);//progressDialog success

                                                                    MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);//刷新UI
                                                                }
                                                            }

                                                        } else {
                                                            sendMessage(PLAY_ERR);//progressDialog err
                                                        }
                                                    }

                                                }
                                            }
                                            // Batch deletion of the video entries that have Uris,
                                            // with the same result > 0 success rule as for photos.
                                            if (!videoUrilist.isEmpty()) {//批量删除

                                                int result = FileUtil.deleteVideoInAlbumUri(AlbumListActivity.this, videoUrilist, true);
                                                if (result > 0) {
                                                        sendMessage(PLAY_SUCCESS);//progressDialog success

                                                        MusicControlUtils.getInstance().sedScanMsg(AlbumListActivity.this);//刷新UI
                                                } else {
                                                    sendMessage(PLAY_ERR);//progressDialog err
                                                }
                                            }
                                        } else {
                                            sendMessage(PLAY_SUCCESS);//progressDialog success
                                        }
                                    }
                                }
                            }).start();
                        }
                    }
                }, 0, false).show();
            }
        }
    }

    private void initService() {
        // The service is started with a cmd extra of 2000. PLAY_SUCCESS is then posted so that any
        // progress dialog still showing is dismissed. Because onResume calls this, every resume
        // triggers a new scan.
        Intent intent = new Intent("com.daldanex.service.scanlocation");
        intent.setClass(this, ScanLocationService.class);
        intent.putExtra("cmd", 2000);
        startService(intent);//子线程扫描本地文件：照片和视频
        sendMessage(PLAY_SUCCESS);
    }

    /**
     * Puts no isShowAddMusic extra, so the screen opens with add-music shown.
     */
    public static void startForResult(Activity activity, int reqCode) {
        Intent selectIntent = new Intent(activity, AlbumListActivity.class);
        activity.startActivityForResult(selectIntent, reqCode);
    }

    /**
     * Passes the add-music choice that initAdapter reads.
     */
    public static void start(Activity activity, boolean isOpenAddMusic) {
        Intent selectIntent = new Intent(activity, AlbumListActivity.class);
        selectIntent.putExtra("isShowAddMusic", isOpenAddMusic);
        activity.startActivity(selectIntent);
    }

    /**
     * The icon changes only when the argument is true. The argument itself is forwarded to
     * MusicControlUtils.
     */
    public void setSelectSwitchStatus(boolean isOpen) {
        this.isOpen = isOpen;
        if (isOpen) {
            cancel_select.setImageResource(R.mipmap.cancel_all);
        }
        MusicControlUtils.getInstance().sedSelectSwitchStatusMsg(this, isOpen);
    }
    /**
     * The icon changes only when the argument is false. The message forwarded to MusicControlUtils
     * always carries false, whatever the argument.
     */
    public void cancelSelectSwitchStatus(boolean isOpen) {
        this.isOpen = isOpen;
        if (!isOpen) {
            cancel_select.setImageResource(R.mipmap.select);
        }

        MusicControlUtils.getInstance().cancelSelectSwitchStatusMsg(this, false);
    }
    /**
     * Public read access to the selection-mode flag.
     */
    public boolean getSelectSwitchStatus() {
        return isOpen;
    }

    /**
     * Called after selection flags change, so the pages can be redrawn through MusicControlUtils.
     */
    public void changeNotify() {
        MusicControlUtils.getInstance().changeNotify(this);
    }

    private void showShare() {
        if(ListUtils.isEmpty(MainApplication.getApplication().snapshot_list)  && ListUtils.isEmpty(MainApplication.getApplication().record_list)) {//照片和视频文件列表都为空时
            ToastUtils.show(R.string.no_file);
        }else {

            // Counts of selected items, including selected items whose file is missing. A count
            // can therefore be larger than the list that is actually shared.
            int selectedPic = 0;
            int selectedVideo = 0;
            boolean selectedPicsNull = true;//是否无选择的照片
            boolean selectedVideosNull = true;
            // This becomes true if any selected item in either list has a content Uri. It then
            // chooses the Uri lists over the File lists when several items are shared.
            boolean selectedVideosUri = false;

            ArrayList<File> snapshotlist = new ArrayList<File>();
            ArrayList<File> recordlist = new ArrayList<File>();

            ArrayList<Uri> snapshotUrilist = new ArrayList<Uri>();
            ArrayList<Uri> recordUrilist = new ArrayList<Uri>();
            for (int i = 0; i < MainApplication.getApplication().snapshot_list.size(); i++) {
                if (MainApplication.getApplication().snapshot_list.get(i).isSelected) {
                    selectedPicsNull = false;
                    selectedPic ++;

                    FileInfo item = MainApplication.getApplication().snapshot_list.get(i);
                    // Items with a Uri go to the Uri lists. Path items are added only if the file
                    // exists. For example, with two photos selected and one file missing,
                    // selectedPic is 2 but snapshotlist holds one file, so the multi-share path
                    // runs with a single file.
                    if (item.getUri() != null) {
                        selectedVideosUri = true;
                        if (item.isSelected) {
                            snapshotUrilist.add(item.getUri());
                        }
                    } else {
                        File file = new File(item.getPath());
                        if (item.isSelected && file.exists()) {
                            snapshotlist.add(file);
                        }
                    }
                }
            }

            for (int i = 0; i < MainApplication.getApplication().record_list.size(); i++) {
                if (MainApplication.getApplication().record_list.get(i).isSelected) {
                    selectedVideosNull = false;
                    selectedVideo ++;

                    FileInfo item = MainApplication.getApplication().record_list.get(i);
                    if (item.getUri() != null) {
                        selectedVideosUri = true;
                        if (item.isSelected) {
                            recordUrilist.add(item.getUri());
                        }
                    } else {
                        File file = new File(item.getPath());
                        if (item.isSelected && file.exists()) {
                            recordlist.add(file);
                        }
                    }
                }
            }

            if (selectedPicsNull && selectedVideosNull) {
                ToastUtils.show(R.string.scan_file);
            } else {
                // Only the current page's selection is shared. A single selection prefers a Uri
                // and falls back to a file. If the only selected file is missing, nothing is
                // shared.
                if (statePhoto == 0) {//照片页
                    if (selectedPic == 1) {

                        if (!snapshotUrilist.isEmpty()) {
                            shareFile(snapshotUrilist.get(0), "image/*");
                        } else if (!snapshotlist.isEmpty()) {
                            File file = snapshotlist.get(0);
                            shareFile(file, "image/*");
                        }

                    } else if (selectedPic > 1) {


                        if (selectedVideosUri) {
                            shareMultipleImageUri(snapshotUrilist, "image/jpeg");
                        } else {
                            shareMultipleImage(snapshotlist, "image/jpeg");
                        }
                    }
                } else {//视频页
                    if (selectedVideo == 1) {

                        if (!recordUrilist.isEmpty()) {
                            shareFile(recordUrilist.get(0), "video/*");
                        } else if (!recordlist.isEmpty()) {
                            File file = recordlist.get(0);
                            String videoType = AppUtils.getFileType(file.getName());
                            shareFile(file, videoType);
                        }

                    } else if (selectedVideo > 1) {

                        if (selectedVideosUri) {
                            shareMultipleImageUri(recordUrilist, "*/*");
                        } else {
                            shareMultipleImage(recordlist, "*/*");
                        }
                    }
                }
            }
        }
    }

    /**
     * Each File is turned into a Uri. On API 24 and above it goes through FileProvider with the
     * authority "<package>.fileProvider", which has to match a declared provider, and then through
     * FileUtil.getMediaStoreUri. On older versions it becomes a plain file Uri.
     */
    public void shareMultipleImage(ArrayList<File> filelist, String type) {
        Intent shareIntent = new Intent();
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        String ddata = Environment.getExternalStorageDirectory() + File.separator;
        for (int i = 0; i < filelist.size(); i++) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileUtil.getMediaStoreUri(this.getApplicationContext(), FileProvider.getUriForFile(this, this.getPackageName() + ".fileProvider", filelist.get(i)), filelist.get(i));
            } else {
                uri = Uri.fromFile(filelist.get(i));
            }
            uriList.add(uri);
        }
        // All the Uris go into one EXTRA_STREAM list, which is how ACTION_SEND_MULTIPLE expects
        // them.
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        shareIntent.setType(type);
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * Sends the given Uris as they are, with no conversion. The read and write grant flags apply
     * to them.
     */
    public void shareMultipleImageUri(ArrayList<Uri> uriList, String type) {
        Intent shareIntent = new Intent();
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        shareIntent.setType(type);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Builds the single-file Uri with the same version split as shareMultipleImage.
     */
    private void shareFile(File file, String type) {
        Intent imageIntent = new Intent(Intent.ACTION_SEND);
        imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        imageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileUtil.getMediaStoreUri(this.getApplicationContext(), FileProvider.getUriForFile(this, this.getPackageName() + ".fileProvider", file), file);
        } else {
            uri = Uri.fromFile(file);
        }
        imageIntent.setType(type);
        imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(imageIntent, "分享"));
    }

    /**
     * Shares an existing content Uri directly, with no FileProvider step.
     */
    private void shareFile(Uri uri, String type) {
        Intent imageIntent = new Intent(Intent.ACTION_SEND);
        imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        imageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        imageIntent.setType(type);
        imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(imageIntent, "Share"));
    }

    /**
     * 重置VM策略，避免通过Intent分享file://路径时抛出FileUriExposedException
     */
    private void initPhotoError() {
        // A builder with no detections enabled produces a policy that detects nothing, and
        // installing it replaces any VM policy set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Can be called from the delete worker thread, because Handler.sendMessage works from any
     * thread.
     */
    private void sendMessage(int state) {
        Message msg = mHandler.obtainMessage();
        msg.what = state;
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the handler's thread. A new dialog is created only when none exists or the
        // current one is hidden, so repeated PROGRESS messages do not stack dialogs.
        switch (msg.what) {
            case PLAY_PROGRESS:
                Dbug.i("123456", "progressDialog show");
                if(progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = showProgressDialog();
                    progressDialog.show();
                }
                break;
            case PLAY_SUCCESS:
                Dbug.i("123456", "progressDialog success");
                // A batch of mixed Uri and path items can post SUCCESS more than once. Calling
                // dismiss on a dialog that is already closed has no effect.
                if (progressDialog != null) {

                    progressDialog.dismiss();
                }
                break;
            case PLAY_ERR:
                Dbug.i("123456", "progressDialog err");

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), R.string.manage_failed, Toast.LENGTH_SHORT).show();
                break;
        }
        // Returning false does not mark the message as fully handled by this callback.
        return false;
    }

    @Override
    protected void onResume() {
        // The scan starts before super.onResume. Its PLAY_SUCCESS also dismisses a dialog left
        // over from an earlier delete.
        initService();
        super.onResume();

        // Any selection still active when the screen comes back, for example after returning from
        // the share chooser, is cleared and selection mode is turned off.
        if (isOpen) {
            text_video.setText(R.string.select_all);
            text_photo.setText(R.string.select_all);

            selectedPhoto = false;
            selectedVideo = false;

            cancelSelectPhoto();
            cancelSelectRecord();
            cancelSelectSwitchStatus(false);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * Holds the most recent progress dialog. It is replaced whenever PLAY_PROGRESS finds no dialog
     * showing.
     */
    private AlertDialog progressDialog;
    /**
     * Only builds the dialog; the caller must show it. It is not cancelable, so the user cannot
     * close it while a deletion is running.
     */
    public AlertDialog showProgressDialog() {
        View view = View.inflate(this, R.layout.dialog_loading, null);

        TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        tv_hint.setText(R.string.deleting_tip);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogStyle)
                .setCancelable(false)
                .setView(view).create();
        return dialog;
    }

    /**
     * 取消选择的条目-相册
     */
    public void cancelSelectPhoto() {
        // Only clears the flags. Callers send the selection-mode or changeNotify message that
        // makes the pages redraw.
        for (int i = 0; i < MainApplication.getApplication().snapshot_list.size(); i++) {
            MainApplication.getApplication().snapshot_list.get(i).setSelected(false);
        }
    }
    /**
     * 取消选择的条目-视频
     */
    public void cancelSelectRecord() {
        for (int i = 0; i < MainApplication.getApplication().record_list.size(); i++) {
            MainApplication.getApplication().record_list.get(i).setSelected(false);
        }
    }

    /**
     * 全选的条目-视频
     */
    public void allSelectRecord() {
        // Sets every video flag, whether or not the entry was selected before.
        for (int i = 0; i < MainApplication.getApplication().record_list.size(); i++) {
            MainApplication.getApplication().record_list.get(i).setSelected(true);
        }
    }

    /**
     * 全选的条目-相册
     */
    public void allSelectPhoto() {
        for (int i = 0; i < MainApplication.getApplication().snapshot_list.size(); i++) {
            MainApplication.getApplication().snapshot_list.get(i).setSelected(true);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE when hiding, so the hidden text takes no space in the
     * layout.
     */
    public void setWaitVisible(boolean visible) {
        if(visible) {
            wait_text.setVisibility(View.VISIBLE);
        } else {
            wait_text.setVisibility(View.GONE);
        }
    }

}
