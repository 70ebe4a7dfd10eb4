/*
 * Shows the shared list of recorded videos in a three-column grid and lets the user play one or
 * add music to it. Adding music saves the chosen position and path, opens a music picker for a
 * result, then hands the picked Song to VideoManager. VideoManager later calls onSuccess or
 * onFailure, which edit the shared record_list and reload the adapter. A broadcast receiver,
 * registered in onCreateView and unregistered in onDestroyView, switches the adapter's selection
 * mode and reloads it after a scan. The host activity must be an AlbumListActivity for the
 * long-click and waiting-view calls.
 */
package com.daldanex.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.Util.FileUtil;
import com.fh.hdutil.IConstant;
import com.fh.util.TimeFormate;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.adapter.AlbumListAdapter;
import com.daldanex.bean.Song;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.ObjectUtils;
import com.daldanex.utils.UIUtils;
import com.daldanex.utils.VideoManager;
import com.daldanex.view.UniversalItemDecoration;
import com.raltenia.bean.FileInfo;
import com.raltenia.rxdrone.MainApplication;
import com.raltenia.rxdrone.PlayVideoActivity;
import com.raltenia.rxdrone.R;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

/**
 * A simple {@link Fragment} subclass.
 */
public class LocationVideoFragment extends Fragment implements View.OnClickListener, AlbumListAdapter.OnItemClickListener, IConstant, VideoManager.Callback {

    /**
     * Argument key for isOpenAddMusic, written by newInstance and read in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @Bind(R.id.rv_data_list)
    RecyclerView rvDataList;
    AlbumListAdapter mAdapter;
    private SelectStatusReceiver selectStatusReceiver;

    /**
     * Index into record_list of the video picked for music, set by onAddMusic; it stays -1 until
     * then, and onSuccess uses it to find the entry to drop.
     */
    int selectedVideoPosition = -1;
    /**
     * Path of that same video: it is the merge input, and the file deleted once the merge
     * succeeds.
     */
    String oldVideoUrl;
    boolean isOpenAddMusic = true;
    /**
     * Output folder for merged videos, set by initFile during onCreateView, so a merge needs the
     * view to have been created first.
     */
    private String recordDir;

    /**
     * Passes the flag through the arguments Bundle so it survives the fragment being recreated;
     * initViews hands it to the adapter.
     */
    public static LocationVideoFragment newInstance(boolean isOpenAddMusic) {
        LocationVideoFragment fragment = new LocationVideoFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, isOpenAddMusic);
        fragment.setArguments(args);
        return fragment;
    }

    public LocationVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the Bundle set by newInstance; if the key is missing the flag falls back to
        // true.
        isOpenAddMusic = getArguments().getBoolean(ARG_PARAM1, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View childView = LayoutInflater.from(UIUtils.getContext()).inflate(tellMeLayout(), container, false);
        // Binding must come before initViews, which uses rvDataList, and initViews must come
        // before initReceiver, because the receiver calls mAdapter.
        ButterKnife.bind(this, childView);
        initViews();
        initReceiver();
        initFile();
        return childView;
    }

    private void initFile() {

        File sd = Environment.getExternalStorageDirectory();
        // Merged videos go to the Camera folder under external storage, e.g.
        // <storage>/DCIM/Camera/REC_<millis>.mp4.
        recordDir = sd.getPath() + "/DCIM/Camera";

        File file = new File(recordDir);
        // Creates the folder and any missing parents; the result of mkdirs is not checked.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void initViews() {
        rvDataList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvDataList.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                // Every item, whatever its position, gets the same 10 dp white gap above it.
                ColorDecoration decoration = new ColorDecoration();
                decoration.top = UIUtils.dp2px(10);
                decoration.decorationColor = UIUtils.getColor(R.color.white);
                return decoration;
            }
        });
        // The adapter gets the list MainApplication holds right now; scans and merges replace or
        // change that list, which is why the receiver and pushData call setList again.
        mAdapter = new AlbumListAdapter(getActivity(), MainApplication.getApplication().record_list, this, true,isOpenAddMusic);
        rvDataList.setAdapter(mAdapter);


    }

    @Override
    public void onAddMusic(int position) {
        // Position and path are saved before the picker opens, because the result only carries the
        // chosen Song.
        selectedVideoPosition = position;
        oldVideoUrl = MainApplication.getApplication().record_list.get(position).getPath();
        // The request code 10086 must match the case checked in onActivityResult.
        MusicLibraryActivity.startForResult(this, 10086);

    }

    @Override
    public void onItemClick(int position) {
        Uri uri = MainApplication.getApplication().record_list.get(position).getUri();
        // Entries without a Uri are played by file path; entries with one also pass their path and
        // name.
        if (uri == null) {
            PlayVideoActivity.start(getActivity(), MainApplication.getApplication().record_list.get(position).getPath(), position);
        } else
            PlayVideoActivity.start(getActivity(), uri, position, MainApplication.getApplication().record_list.get(position).getPath(),MainApplication.getApplication().record_list.get(position).getName());
    }

    /**
     * Casts the host to AlbumListActivity, so any other host throws ClassCastException.
     */
    @Override
    public void onLongClick(int position) {

        ((AlbumListActivity) getActivity()).setSelectSwitchStatus(true);
    }


    public int tellMeLayout() {
        return R.layout.fragment_album;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }

    private void initReceiver() {
        selectStatusReceiver = new SelectStatusReceiver();
        IntentFilter filter = new IntentFilter("com.RxDrone.SWITCH_STATUS_BROADCAST");
        filter.addAction("com.RxDrone.SWITCH_CANCEL_BROADCAST");
        filter.addAction("com.RxDrone.SWITCH_CHANGE_BROADCAST");
        filter.addAction("com.RxDrone.SCAN_SUCCESS_BROADCAST");
        // Registered on the activity, not the fragment, so onDestroyView must unregister it to
        // pair with each onCreateView.
        getActivity().registerReceiver(selectStatusReceiver, filter);
    }

    /**
     * Each known action maps to one adapter call, and unknown actions are ignored.
     */
    private class SelectStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "com.RxDrone.SCAN_SUCCESS_BROADCAST":
                        // Hands over record_list again, because ScanLocationService.getData
                        // replaces that list object rather than only its contents.
                        mAdapter.setList(MainApplication.getApplication().record_list);
                        break;
                    case "com.RxDrone.SWITCH_STATUS_BROADCAST":
                        mAdapter.setSelectSwitchStatus(true);
                        break;
                    case "com.RxDrone.SWITCH_CANCEL_BROADCAST":
                        mAdapter.setSelectSwitchStatus(false);
                        break;
                    case "com.RxDrone.SWITCH_CHANGE_BROADCAST":
                        mAdapter.changeNotify();
                        break;
                    default:
                        break;
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A merge starts only for a successful result with request code 10086 that carries a Song
        // under "data"; cancels and other codes are ignored.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 10086:
                    if (data != null && data.getParcelableExtra("data") != null) {
                        Song song = data.getParcelableExtra("data");
                        mergeLocationVideo(song);
                    }
                    break;

            }

        }
    }



    private void mergeLocationVideo(Song song) {
        // start composer video and audio
        setWaitV(true);
        /**
         * 输出视频地址，可自定义，需要保存
         */
        String outputVideoUrl = recordDir+"/REC_" + System.currentTimeMillis()+".mp4";
        // VideoManager reports back through onSuccess or onFailure, and both hide the waiting view
        // shown above.
        VideoManager.getInstance(getActivity().getApplicationContext(),this).mergeLocationVideo(song,oldVideoUrl,outputVideoUrl,true);

    }

    /**
     * Adds the merged file to record_list only if it exists as a regular file, then re-sorts
     * newest first and reloads the adapter; a null or missing path leaves the list unchanged.
     */
    private void pushData(String outputVideoUrl) {


        if (outputVideoUrl != null) {
            File file = new File(outputVideoUrl);
            if (file != null && file.isFile()) {
                String createTime = TimeFormate.formatYMD_HMS(file.lastModified());
                // Name, path, byte length and the formatted last-modified time describe the new
                // entry; the other constructor values are fixed.
                FileInfo fileInfo = new FileInfo(file.getName(), outputVideoUrl, true, file.length(), createTime, 1, false, 1);
                MainApplication.getApplication().record_list.add(fileInfo);
                // Sorting places the new video by its time among the other entries instead of
                // leaving it at the end.
                Collections.sort(MainApplication.getApplication().record_list, new FileComparator());
                mAdapter.setList(MainApplication.getApplication().record_list);

            }
        }
    }



    /**
     * Requires selectedVideoPosition and oldVideoUrl to still refer to the same entry as when
     * onAddMusic ran.
     */
    @Override
    public void onSuccess(String composeVideoUrl, String outputVideoUrl) {

        // The original video is removed only when composeVideoUrl names an existing file;
        // otherwise it stays in the list.
        if (composeVideoUrl != null) {
            File file = new File(composeVideoUrl);
            if (file != null && file.isFile()) {
                //删除原始视频 同时删除数据库记录
                FileUtil.deleteFileWithPath(oldVideoUrl);
                //删除原始视频
                MainApplication.getApplication().record_list.get(selectedVideoPosition).setPath(composeVideoUrl);
                // Removing by index shifts later entries down by one; for example, removing index
                // 2 from five entries leaves indexes 0 to 3.
                MainApplication.getApplication().record_list.remove(selectedVideoPosition);
                //删除数据库
                FileUtil.deleteVideoInAlbum(getActivity(), oldVideoUrl, true);
                MusicControlUtils.getInstance().sedScanMsg(getActivity());
            }
        }

        // Runs whether or not the compose file existed, so the output file is listed whenever it
        // exists.
        pushData(outputVideoUrl);

        setWaitV(false);
    }

    @Override
    public void onFailure() {

        // On failure only the waiting view is hidden; record_list and the original file are left
        // as they were.
        setWaitV(false);
    }

    @Override
    public void onProgress() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbind clears rvDataList through the generated binder, and unregistering matches the
        // registration made in onCreateView.
        ButterKnife.unbind(this);
        getActivity().unregisterReceiver(selectStatusReceiver);

    }


    public void setWaitV(boolean isVisi) {
        // Does nothing once the fragment has no activity, e.g. when a merge callback comes after
        // detachment.
        if (getActivity() != null) {
            ((AlbumListActivity) getActivity()).setWaitVisible(isVisi);
        }
    }

    /**
     * Orders entries by their create time converted with ObjectUtils.convertTolong (fallback 0),
     * largest first, then by name ignoring case.
     */
    class FileComparator implements Comparator<FileInfo> {

        @Override
        public int compare(FileInfo o1, FileInfo o2) {
            long flag_v1_ctreat_time = ObjectUtils.convertTolong(o1.getCreateTime(), 0); //按创建时间排序，时间相同时再按名称比较
            long flag_v2_ctreat_time = ObjectUtils.convertTolong(o2.getCreateTime(), 0);
            // The arguments are swapped to get descending order: times 5 and 9 give
            // Long.compare(9, 5) = 1, so the entry with 9 sorts first.
            int flag = Long.compare(flag_v2_ctreat_time, flag_v1_ctreat_time);
            if (flag == 0) {
                // Equal times fall back to the name, so "a.mp4" sorts before "B.mp4".
                flag = o1.getName().compareToIgnoreCase(o2.getName());
            }
            return flag;
        }
    }


}
