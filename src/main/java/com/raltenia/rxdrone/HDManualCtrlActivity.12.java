package com.raltenia.rxdrone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.cyvoro.CyvoRo;
import com.task.IGpsListener;
import com.task.MediaTask;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.daldanex.bean.Song;
import com.daldanex.utils.DateUtil;
import com.daldanex.utils.VideoManager;
import com.raltenia.bean.FileInfo;
import com.raltenia.bean.MediaTaskInfo;
import com.raltenia.dialog.EditDialog;
import com.raltenia.dialog.RenderDialog;
import com.raltenia.dialog.WaitingDialog;
import com.raltenia.widget.IjkVideoView;
import com.raltenia.widget.TranRockerBgView;
import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions
        , VideoManager.Callback {

    float scaleWidth;
    private float videoScale;
    private float videoAngle;

    private boolean isPanorama; // 是否处于全景模式
    private int panoSpeed;
    int panoN;

    private boolean isRotate; // 是否处于旋转模式
    boolean firstRotate;
    boolean takePho;

    private boolean isMVMode; // 是否处在音乐模式

    private boolean isRecordPrepared;
    private boolean isRecording;
    private boolean isFix;
    private boolean isVga;
    private boolean isRoker;
    private boolean online;
    private boolean flyMode;
    private boolean followPalm;
    private boolean isVr;
    private boolean drawline;
    private final Handler mHandler;
    private Handler mUIHandler;
    private Handler sendHandler;
    private Runnable rcRunnable;
    private Runnable xuanRunnable;
    private boolean to1080P = false;
    private boolean canRecord = true;
    private int fileOp;
    private int i;
    private int frameRateTime;
    private int frameTotalEnd;
    private VideoCapture mVideoCapture;
    private CyvoRo cyvoRo;
    private SeekBar musicProgress;
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {
        }
    };

    Song song;
    private int splitNumber;
    private int filterNumber;
    public static MainApplication mApplication;

    @Bind(R.id.tranRudder)
    TranRockerBgView tranRudder;

    @Bind(R.id.tv_music_name)
    TextView tvMusicName;
    @Bind(R.id.con_music_select)
    ImageView con_music_select;

    @Bind(R.id.iv_add_music)
    ImageView ivAddMusic;
    @Bind(R.id.iv_music_del)
    ImageView ivMusicDel;

    public IjkVideoView mStreamView,mStreamView1;

    @Bind(R.id.con_file)
    ImageView con_file;

    private float rudderLessX, rudderLessY;

    @Bind(R.id.con_file1)
    ImageView con_file1;
    boolean selectedMusic;
    public int MAX_VID_DURATION;
    private boolean mDetectionHand;
    private boolean mDetectionFace;

    private MediaTask photoTask;
    private WaitingDialog waitingDialog;
    private EditText editText;
    private List<FileInfo> photoInfoList;
    private List<FileInfo> selectedList;
    private int retryNum;

    private void showOrHideSelectedMuisc(boolean show) {
        // While a recording is being prepared the selected music and the duration limit are left
        // untouched, so the running timer keeps a fixed length.
        if (isRecordPrepared) {
            return;
        }
        if (show) {
            if (null != song) {
                selectedMusic = true;
                // Songs longer than 100000 ms are trimmed by 15000 ms, e.g. 180000 becomes 165000;
                // shorter songs keep their full length as the recording limit.
                MAX_VID_DURATION = song.duration;
                if (MAX_VID_DURATION > 100000) {
                    MAX_VID_DURATION = MAX_VID_DURATION - 15000;
                }
                tvMusicName.setText(TextUtils.isEmpty(song.songName) ? "" : song.songName);
                tvMusicName.setSelected(true);
                ivAddMusic.setVisibility(View.GONE);
                con_music_select.setVisibility(View.GONE);
                ivMusicDel.setVisibility(View.VISIBLE);
            }
        } else {
            selectedMusic = false;
            tvMusicName.setText(R.string.select_music);
            // Zero means no music-based limit; startTimer must not be called with this value.
            MAX_VID_DURATION = 0;
            con_music_select.setVisibility(View.VISIBLE);
            ivMusicDel.setVisibility(View.GONE);
        }
    }

    @Bind(R.id.tvRecTime)
    TextView tvRecTime;

    @Bind(R.id.con_tips1)
    RelativeLayout con_tips1;


    private void startTimer() {
        // A timer that already exists is reused with its first duration; cancelTimer nulls it so
        // the next start picks up a changed MAX_VID_DURATION.
        if (null == mCountdown) {
            mCountdown = new Countdown(MAX_VID_DURATION, 1000);
        }
        musicProgress.setVisibility(View.VISIBLE);
        total_time.setVisibility(View.VISIBLE);
        current_time.setVisibility(View.VISIBLE);
        mCountdown.start();
    }

    private void cancelTimer() {
        if (null != mCountdown) {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            mCountdown.cancel();
            mCountdown = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 10086 is the request code for the music picker; a result without a "data"
                // parcelable leaves the current song unchanged.
                case 10086: // 选择音乐返回
                    if (data == null || data.getParcelableExtra("data") == null) {
                        break;
                    }
                    song = (Song) data.getParcelableExtra("data");
                    showOrHideSelectedMuisc(true);
                    break;
                default:
                    break;
            }
        }
    }

    private Countdown mCountdown;

    @Bind(R.id.total_time)
    TextView total_time;
    @Bind(R.id.current_time)
    TextView current_time;


    @Override
    public void onProgress() {

    }

    /**
     * Counts down from MAX_VID_DURATION in 1000 ms ticks; the remaining time drives the recording
     * clock and the progress bar, and onFinish stops the recording through takeVideo.
     */
    private class Countdown extends CountDownTimer {
        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvRecTime.setText(DateUtil.getTime((int) (millisUntilFinished)));
            // Elapsed milliseconds, e.g. MAX_VID_DURATION 120000 with 90000 left gives 30000,
            // shown as progress 30 after rounding to seconds.
            int currentProgress = MAX_VID_DURATION - (int) (millisUntilFinished);
            musicProgress.setProgress(Math.round(currentProgress / 1000.0f));
            String hms = Common.intToTime2(Math.round(currentProgress / 1000.0f));
            // Integer division by frameRateTime; a frameRateTime of zero throws
            // ArithmeticException on every tick, so it must be set before the timer starts.
            frameTotalEnd = currentProgress / frameRateTime;
            current_time.setText("" + hms);
        }

        @Override
        public void onFinish() {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            tvRecTime.setText("00:00");
            if (isRotate) {
                takeVideo(null);
            } else takeVideo(null);
        }
    }

    @OnClick({R.id.ptz, R.id.con_filter, R.id.tv_music_name, R.id.con_file, R.id.con_music,
            R.id.con_return_control, R.id.con_panorama, R.id.con_body, R.id.con_hide, R.id.con_music_select,
            R.id.iv_add_music, R.id.iv_music_del, R.id.choose_hd, R.id.con_rotate, R.id.test, R.id.test2, R.id.con_file1,
            R.id.know, R.id.know1})
    void onClick(View v) {
        switch (v.getId()) {

            case R.id.con_rotate:
                // Rotation and filters need MainApplication.hasReadPixel; without it only a hint
                // is shown.
                if (!MainApplication.hasReadPixel) {
                    ToastUtils.show(R.string.recordtip);
                    return;
                }
                setRotate();
                break;
            case R.id.choose_hd:
                to1080P = !to1080P;
                if (to1080P)
                    choose_hd.setImageResource(R.mipmap.hd_1080p_press);
                else choose_hd.setImageResource(R.mipmap.hd_720p);
                break;
            case R.id.con_return_control:
                returnCtrl();
                break;
            case R.id.con_panorama:
                if (!online) {
                    return;
                }
                if (AppUtils.isFastDoubleClick(1200)) {
                    return;
                }
                if (isFix) {
                    return;
                }
                if (isVr) { // VR视频模式不拍全景
                    return;
                }
                if (isVga) {
                    return;
                }
                // A panorama already in progress, counted by panoN, blocks a new one; the earlier
                // checks reject taps while offline, repeated within 1200 ms, or in fix, VR or VGA
                // mode.
                if (panoN > 0) {
                    return;
                }
                final EditDialog editDialog = new EditDialog(this);
                editDialog.setOnclickListener("取消", "确定", new EditDialog.OnclickListener() {
                    @Override
                    public void onNoClick() {
                        isPanorama = false;
                    }

                    @Override
                    public void onYesClick(String num) {
                        // Removing before posting keeps at most one rcRunnable queued on
                        // sendHandler.
                        sendHandler.removeCallbacks(rcRunnable);

                        sendHandler.post(rcRunnable);

                        isPanorama = true;
                        // isPanorama was just set to true, so only the first branch can run here.
                        if (isPanorama) {
                            initVideoC();
                            mVideoCapture.setPano(true);
                            // An empty entry falls back to the dialog default of 25; the value is
                            // then shifted by 150, so the allowed 0 to 50 range becomes 150 to
                            // 200, e.g. 25 gives 175.
                            num = num.isEmpty() ? "25" : num;
                            // parseInt throws NumberFormatException on non-numeric text; this
                            // relies on EditDialog only passing digits.
                            panoSpeed = Integer.parseInt(num);
                            panoSpeed = panoSpeed + 150;
                            mHandler.sendEmptyMessage(35);
                            ToastUtils.show("无人机沿水平方向自动转向，请不要操控无人机");
                            showDownload(15);
                        } else {
                            if (null != mVideoCapture) {
                                mVideoCapture.setPano(false);
                            }
                            CyvoRo.stitchImageRelease(); //停止合成
                        }
                        Dbug.i("ggppptime", "onYesClick" + num + " , "+ panoSpeed);
                    }
                });
                editDialog.setTitle("全景拍照");
                editDialog.setMessage("选择速度范围 0 - 50");
                editDialog.setDefaultNum("25");
                editDialog.setRange(0, 50);
                editDialog.show();
                break;
            case R.id.con_hide:
                rockercon(null);
                if (!isRoker) {
                    con_hide.setBackgroundResource(R.drawable.mv_game);
                } else {
                    con_hide.setBackgroundResource(R.drawable.mv_game_pre);
                }
                break;
            case R.id.con_filter:
                if (!MainApplication.hasReadPixel) {
                    ToastUtils.show(R.string.recordtip);
                    return;
                }
                RenderDialog renderDialog = new RenderDialog(this, filterNumber, splitNumber, new RenderDialog.FilterCallback() {
                    @Override
                    public void onFilteSuccess(int filterType) {
                        filterNumber = filterType;
                        if (filterNumber != 0) {
                            con_filter.setBackgroundResource(R.mipmap.bg_filter_select_press);
                        } else con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
                        mStreamView1.setFilter(filterType);
                        mStreamView.setFilter(filterType);
                    }

                    @Override
                    public void onSplitSuccess(int splitN) {
                        splitNumber = splitN;
                    }

                });
                renderDialog.show();
                break;
            case R.id.con_music:
                // Music recording is refused for a 1080 stream, in detection or palm-follow modes,
                // in line mode and in VR mode.
                if (MainApplication.STREAM_SIZE == 1080) {
                    ToastUtils.show(R.string.nosupport);
                    return;
                }
                if (followPalm || mDetectionFace || mDetectionHand) {
                    ToastUtils.show(R.string.dete_mode);
                    return;
                }
                if (drawline) {
                    ToastUtils.show(R.string.lineMode);
                    return;
                }
                if (isVr) {
                    ToastUtils.show(R.string.VRMode);
                    return;
                }
                // MV mode is only entered when no recording is being prepared.
                if (!isRecordPrepared) {
                    isMVMode = true;
                    visibleMusic(true);
                }
                break;
            case R.id.iv_add_music:
            case R.id.tv_music_name:
                selsectMusic(null);
                break;
            // When music is selected this case falls through into iv_music_del and clears it;
            // otherwise it does nothing.
            case R.id.con_music_select:
                if (!selectedMusic) {
                    return;
                }
                // 已选音乐时继续执行删除
            case R.id.iv_music_del:
                // Music can only be removed while canRecord is set.
                if (canRecord) {
                    showOrHideSelectedMuisc(false);
                }
                break;
            case R.id.ptz:
                if (isVr) {
                    ToastUtils.show(R.string.VRMode);
                    return;
                }
                if (followPalm || mDetectionFace || mDetectionHand) {
                    ToastUtils.show(R.string.dete_mode);
                    return;
                }
                showPtz();
                break;
            case R.id.con_body:
                setMode(null);
                break;
            case R.id.test:
                takePho = false;
                ClientManager.getClient().tryToTakePhoto(sendResponse);
                break;
            case R.id.test2:
                String base = PathUtil.LOG_PATH + "/T" + System.currentTimeMillis() + ".mp4";
                String src = PathUtil.LOG_PATH + File.separator + "test.mp4";
                String srcp = PathUtil.LOG_PATH + File.separator + "test.jpg";
                final Uri testUrl = Uri.parse(srcp);

                final String metaText = editText.getText().toString();
                break;
            case R.id.know:
            case R.id.know1:
                // Removing first keeps a single message 29 queued, also cancelling the delayed one
                // posted by setRotate.
                mHandler.removeMessages(29);
                mHandler.sendEmptyMessage(29);
                break;
            case R.id.con_file:
            case R.id.con_file1:
                openAlbum(v);
                break;
        }
    }

    /**
     * Leaves every special mode: restores fly mode, stops palm follow, stops any local recording,
     * then resets music, rotation and filters.
     */
    private void returnCtrl() {
        if (!flyMode) {
            setMode(null);
        }
        if (followPalm) {
            setPalmFollow(null);
        }
        if (!isRoker) {
        }
        if (isRecording || isRecordPrepared) {
            stopLocalRecording();
        } //停止录制
        cancelMusicFun();
        visibleMusic(false);
    }

    /**
     * Resets rotation to scale 1 and angle 0 and stops xuanRunnable, so the preview is back to
     * normal before the music state is cleared.
     */
    private void cancelMusicFun() {
        if (isRotate) {
            isRotate = false;
            mStreamView1.setSize(1f,1f);
            scaleWidth = 1f;
            videoScale = scaleWidth;
            mHandler.removeCallbacks(xuanRunnable);mStreamView1.setRotation(0);
            videoAngle = 0;

            con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
        }
        isMVMode = false;
        showOrHideSelectedMuisc(false);

        // Filter and split go back to 0 together with the button image; only mStreamView1 gets the
        // new filter here.
        filterNumber = 0;
        splitNumber = 0;
        mStreamView1.setFilter(filterNumber);
        con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
    }

    @Bind(R.id.ptz_picture)
    ImageView ptz_picture;
    private boolean isShowPtz;

    /**
     * Each call toggles; on opening the rudder offsets reset to zero and the preview is zoomed to
     * 3x, on closing it goes back to 1x.
     */
    private void showPtz() {
        isShowPtz = !isShowPtz;
        if (isShowPtz) {
            rudderLessX = rudderLessY = 0;
            setScaleOfIjk(3.f);
            ptz_picture.setVisibility(View.VISIBLE);
            tranRudder.setVisibility(View.VISIBLE);
        } else {
            setScaleOfIjk(1f);
            ptz_picture.setVisibility(View.INVISIBLE);
            tranRudder.setVisibility(View.INVISIBLE);
        }
    }


    @Bind(R.id.choose_hd)
    ImageView choose_hd;
    @Bind(R.id.con_music)
    ImageView con_music; // 音乐录制
    @Bind(R.id.con_body)
    ImageView con_body;

    @Bind(R.id.con_panorama)
    ImageView con_panorama; // 全景拍照  拍照模式

    @Bind(R.id.con_filter)
    ImageView con_filter;

    @Bind(R.id.con_rotate)
    ImageView con_rotate;


    @Bind(R.id.con_hide)
    ImageView con_hide;


    /**
     * Toggles rotate mode. Turning it on switches the joystick off first, because rotation and the
     * joystick are not used together.
     */
    private void setRotate() {
        isRotate = !isRotate;
        if (isRotate) {
            if (isRoker) {
                isRoker = false;
                rokerOff();
                con_hide.setBackgroundResource(R.drawable.mv_game);
            }
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate_press);

            // The tip is shown once, while firstRotate is set, and message 29 hides it after 3000
            // ms.
            if (firstRotate) {
                firstRotate = false;
                con_tips1.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(29, 3000);
            }
            resetRS();
        } else {
            mStreamView1.setSize(1.f,1f);
            scaleWidth = 1f;
            videoScale = scaleWidth;
            mHandler.removeCallbacks(xuanRunnable);
            mStreamView1.setRotation(0);
            videoAngle = 0;
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
        }
    }


    private UDPClientGPS clientGPS;
    private IGpsListener iGpsListener;

    /**
     * The listener is registered only when the client is first obtained; later calls just restart
     * the stream with 40.
     */
    private void startGpsUdp() {
        if (clientGPS == null) {
            clientGPS = UDPClientGPS.getInstance();
            clientGPS.registerGpsUdpListener(iGpsListener);
        }
        clientGPS.setUpdate(false);
        clientGPS.startGpsUdp(40);
    }

    /**
     * Undoes startGpsUdp in reverse order; nulling clientGPS makes the next start register the
     * listener again.
     */
    private void closeGpsUdp() {
        if (clientGPS != null) {

            clientGPS.setUpdate(false);
            clientGPS.pause();
            clientGPS.unregisterGpsUdpListener(iGpsListener);

            clientGPS.releaseListener();
            clientGPS = null;
        }

    }

    /**
     * 保存最近收到的4条数据，每条20字节
     */
    byte[][] textQueue;

    /**
     * Returns early until all four slots exist, so the views never read a missing row.
     */
    private void refreshText() {
        if (textQueue == null || textQueue.length <= 3) {
            return;
        }
        text_0.setText(BufChangeHex.toHex(textQueue[0]));
        text_1.setText(BufChangeHex.toHex(textQueue[1]));
        text_2.setText(BufChangeHex.toHex(textQueue[2]));
        text_3.setText(BufChangeHex.toHex(textQueue[3]));
    }

    /**
     * Keeps a sliding window of the last four packets: slot 0 is dropped and the new one goes into
     * slot 3.
     */
    private void setText(byte[] data) {
        if (textQueue == null) {
            int pic[] = {4, 20}; // 4条，每条20字节
            textQueue = ((byte[][]) Array.newInstance(byte.class, pic));
            // Placeholder one-byte rows so refreshText has something to show before four packets
            // arrive.
            textQueue[0] = new byte[]{0};
            textQueue[1] = new byte[]{0};
            textQueue[2] = new byte[]{0};
            textQueue[3] = new byte[]{0};

        }
        byte[] bs = new byte[20];
        // Copies exactly the first 20 bytes; data shorter than 20 bytes throws
        // IndexOutOfBoundsException.
        System.arraycopy(data, 0, bs, 0, 20);
        textQueue[0] = textQueue[1];
        textQueue[1] = textQueue[2];
        textQueue[2] = textQueue[3];
        textQueue[3] = bs;
    }

    @Bind(R.id.text_0)
    TextView text_0;
    @Bind(R.id.text_1)
    TextView text_1;
    @Bind(R.id.text_2)
    TextView text_2;
    @Bind(R.id.text_3)
    TextView text_3;

    private void download(FileInfo info) {
        // The download folder is built once, on first use, and only when an UUID is available.
        if (null != mApplication.getUUID() && TextUtils.isEmpty(downloadDir)) {
            downloadDir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH,
                    AppUtils.checkCameraDir(info),
                    "Download", null);
        }

        String savePath = AppUtils.getCameraPath() + File.separator + AppUtils.getLocalPhotoName("te");
        // When the local file is missing, the item is queued with operation 163 and the queue is
        // started as a failed step, which leaves the list intact and launches its head.
        if (!AppUtils.checkFileExist(savePath)) {
            selectedList.add(info);
            fileOp = 163;
            handlerTaskList(false);
        } else {
            // 预览大图
            ArrayList<String> path_list = new ArrayList<>();
            int currentPos = 0;
            for (FileInfo i : photoInfoList) {
                if (null == i) continue;
                String downloadPath = downloadDir + File.separator + AppUtils.getDownloadFilename(i);
                if (AppUtils.checkFileExist(downloadPath)) {
                    path_list.add(downloadPath);
                }
            }
            // indexOf returns -1 when savePath is not among the downloaded paths; that value is
            // passed on as the start position.
            currentPos = path_list.indexOf(savePath);
            if (path_list.size() > 0) {
                Intent intent = new Intent(this, GenericActivity.class);
                intent.putExtra("key_fragment_tag", 7);
                Bundle data = new Bundle();
                data.putStringArrayList("path_list", path_list);
                data.putInt("position", currentPos);
                data.putBoolean("uri_state", false);
                intent.putExtra("key_data", data);
                startActivity(intent);
            }
        }
    }

    /**
     * Runs the selected list one item at a time: result true drops the finished head, false counts
     * a retry, and the head is dropped after the third failure in a row.
     */
    private void handlerTaskList(boolean result) {
        // A missing or interrupted task is replaced by a new one that reports to mHandler.
        if (null == photoTask || photoTask.isInterrupted()) {
            Dbug.i("handlerTask", "handlerTaskList-null: ");
            photoTask = new MediaTask(this, "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();
        }
        if (null != selectedList) {
            int taskSize = selectedList.size();
            if (result) { // 完成的顺利
                if (taskSize > 0) { // 移除已完成的任务
                    FileInfo info = selectedList.remove(0);
                    // 164 marks a delete operation; only then is the removed item passed to the UI
                    // update.
                    if (fileOp == 164) {// 删除成功
                        updateDeleteUI(info);
                    }
                }
                retryNum = 0;
            } else { // 失败的
                retryNum++;
                if (retryNum > 2) {
                    // 超过次数，则删除之
                    retryNum = 0;
                    if (taskSize > 0) {
                        selectedList.remove(0);
                    }
                }
            }

            // Starts the next head with the current fileOp; the item stays in the list until its
            // result comes back.
            if (selectedList.size() > 0) {
                setSelectNum(selectedList.size());
                FileInfo info = selectedList.get(0);
                if (null != info && null != photoTask) {
                    MediaTaskInfo taskInfo = new MediaTaskInfo();
                    taskInfo.setInfo(info);
                    taskInfo.setOp(fileOp);
                    photoTask.tryToStartTask(taskInfo);
                }
            } else {
                setSelectNum(selectedList.size());
            }
        }
    }

    private void setSelectNum(int num) {
    }

    private void updateDeleteUI(FileInfo info) {
    }

    public void release() {

        if (null != mUIHandler) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        System.gc();
    }

    private void showWaitingDialog(String content) {
        // The dialog is created and configured once and reused; later calls only update the text
        // and show it if hidden.
        if (null == waitingDialog) {
            waitingDialog = new WaitingDialog();
            waitingDialog.setCancelable(false);
            waitingDialog.setNotifyContent(content);
            waitingDialog.setOnWaitingDialog(new WaitingDialog.OnWaitingDialog() {
                @Override
                public void onCancelDialog() {
                }
            });
        }
        if (!TextUtils.isEmpty(content)) {
            waitingDialog.updateNotifyContent(content);
        }
        if (!waitingDialog.isShowing()) {
            waitingDialog.showToastShort("wait_dialog");
        }
    }

    /**
     * Deletes the partly downloaded file of the current head item, if one exists, so a cancelled
     * download leaves no incomplete file behind.
     */
    private void cancelLoading() {
        if (selectedList != null && selectedList.size() > 0) {
            FileInfo info = selectedList.get(0);
            if (null != mApplication.getUUID() && TextUtils.isEmpty(downloadDir)) {
                downloadDir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH,
                        AppUtils.checkCameraDir(info),
                        "Download", null);
            }
            String downloadPath = downloadDir + File.separator + AppUtils.getDownloadFilename(info);
            if (AppUtils.checkFileExist(downloadPath)) {
                File file = new File(downloadPath);
                if (file.exists()) {
                    if (file.delete()) {
                    }
                }
            }
        }
    }


    private String downloadDir;
}
