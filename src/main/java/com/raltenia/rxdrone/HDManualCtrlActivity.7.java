package com.raltenia.rxdrone;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;

import com.Util.FileUtil;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.stream.udp.IActionListener;
import com.task.OnRecordStateListener;
import com.task.VideoRecord;
import com.daldanex.bean.Song;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.VideoManager;
import com.raltenia.bean.DeviceDesc;
import com.raltenia.widget.AvcEncoder;
import com.raltenia.widget.IjkVideoView;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.MotionView;
import com.raltenia.widget.MyProgressBar;
import com.raltenia.widget.RectView;
import com.raltenia.widget.media.IMediaController;
import com.raltenia.widget.media.VideoTextureRenderer;
import java.io.File;
import java.nio.IntBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import org.opencv.core.Mat;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {

    public static MainApplication mApplication;
    @Bind(R.id.motionView)
    MotionView motionView;
    public IjkVideoView mStreamView1, mStreamView;
    @Bind(R.id.manualView)
    ManualView manualView;
    private VideoRecord mRecordVideo;
    private AvcEncoder avcCodec;
    @Bind(R.id.waitting)
    TextView waitting;
    @Bind(R.id.total_time)
    TextView total_time;
    @Bind(R.id.current_time)
    TextView current_time;
    @Bind(R.id.con_video)
    ImageView takevideo;
    @Bind(R.id.rl_rec_time)
    RelativeLayout rl_rec_time;
    private boolean isRecording;
    private Handler hRecTime, hRecFlag;
    private MyProgressBar download_progress;
    private SeekBar musicProgress;
    private IMediaController iMediaController;
    private RectView mRectView;
    private boolean online;
    private boolean isVr;//是否VR显示状态
    private boolean isManual;
    private boolean isMVMode;
    private float cPalmWidth, cBodyWidth, pScreenWidth;
    private boolean canRecord = true;
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer obj) {
        }
    };
    private int mCameraType;
    private int videoWidth, videoHeight, dataWidth;
    public int MAX_VID_DURATION;
    private long frameTime;
    private boolean isRecordPrepared, recordSrcData;//是否有录像数据源标记
    private int filterNumber;
    String oldVideoUrl;
    boolean selectedMusic;
    private Handler workHandler;
    private final Handler mHandler;
    private boolean flyMode;
    private boolean Recording1;//是否录像
    private int secondCount;
    private int i;
    private final LinkedBlockingQueue<byte[]> mBufList;
    private boolean to1080P = false;
    private boolean isNeedZoomImg;
    private boolean isIJKPlayerOpen;
    Song song;
    private Protocol1 protocol1;
    boolean canStopAvcCodec;
    private int frameTotalSave;
    private int frameTotalEnd;
    private int screenMianji;
    private boolean isHold;
    private int downloadSpeed;
    int downTIme, totalTimeD;
    private int frameRateTime;

    private void startLocalRecording() {
        // Clears any pending message 25 so an earlier stop or failure notice cannot arrive after
        // this new start.
        workHandler.removeMessages(25);
        isRecordPrepared = true;
        // Resets the saved-frame count that the frame-padding check in onRate compares against.
        frameTotalSave = 0;
        Dbug.i("HDManualCtrlActivityTAG", "startLocalRecording: " + videoWidth);
        // Width 1920 without 1080P support or pixel readback is recorded at 1280x720 by
        // startRecordJL, so the user is told beforehand.
        if (videoWidth == 1920) {//支持1080P 的录像
            if (!MainApplication.VIDEO1080P_SUPPORT && !MainApplication.hasReadPixel) {
                ToastUtils.show(mApplication.getString(R.string.recordtip1));
            }
        }
        // Width 2048 without pixel readback is recorded at 1920x1080 by startRecordJL.
        if (videoWidth == 2048) {
            if (!MainApplication.hasReadPixel) {
                ToastUtils.show(mApplication.getString(R.string.recordtip1));
            }
        }

        // Falls back to the VideoRecord path unless frames must come from the app's own encoder:
        // MV filter mode with pixel readback, JPEG stream, or a stream width that differs from the
        // data width while pixel readback is available.
        if (!(isMVMode && MainApplication.hasReadPixel || MainApplication.getApplication().getJPEG()
                || videoWidth != dataWidth && MainApplication.hasReadPixel)) {
            startRecordJL();
            return;
        }
        initRecord();
        isRecording = true;
        // Set false so that the view renderer supplies frames; the else branch sets it true
        // because frames come from saveSVideo.
        recordSrcData = false;
        if (isMVMode || !MainApplication.getApplication().getJPEG()) {
            mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {
                @Override
                public void onBuffer(IntBuffer intBuffer) {
                }

                @Override
                public void onError(String error) {

                    if (error.contains("failed")) {
                        ToastUtils.show(mApplication.getString(R.string.recordtip));
                        waitting.setVisibility(View.GONE);
                    }
                    // Stops only a recording that got as far as preparation; an error before then
                    // just clears the UI state.
                    if (isRecordPrepared) {
                        takeVideo(null);
                        isRecording = false;
                    }
                    if (workHandler != null) {
                        workHandler.sendEmptyMessage(25);
                    }
                }
            }, false);
            mStreamView1.setVideoSize(mStreamView1.getWidth(), mStreamView1.getHeight(), videoWidth, videoHeight);
            mStreamView1.startRecord(new IActionListener < Mat > () {
                @Override
                public void onSuccess(final Mat aBoolean) {
                    // Frames arrive through the listener; a null frame, or a queue not yet made,
                    // is skipped instead of being queued.
                    if (avcCodec.MATQueue != null && aBoolean != null) {
                        avcCodec.MATQueue.add(aBoolean);
                    }
                }

                @Override
                public void onError(int errorType, String message) {
                    Dbug.i("AvcEncoder", "onError: ");
                    avcCodec.StopThread();
                    canStopAvcCodec = true;
                }
            });

            // If the encoder thread cannot start, rendering into the recorder is ended and message
            // 25 is sent, so the caller sees the same end state as after a runtime error.
            if (!avcCodec.StartThread()) {
                isRecordPrepared = false;
                ToastUtils.show(mApplication.getString(R.string.recordtip));
                mStreamView1.endRecord();
                isRecording = false;
                if (workHandler != null) {
                    workHandler.sendEmptyMessage(25);
                }
                return;
            }
        } else {
            recordSrcData = true;
            isRecordPrepared = true;
            saveSVideo();
            if (!avcCodec.StartThread()) {
                Recording1 = false;
                isRecordPrepared = false;
                // Only a 1280-wide stream falls back to the VideoRecord path when the encoder
                // fails; other widths just report the error.
                if (videoWidth == 1280) startRecordJL();
                ToastUtils.show(mApplication.getString(R.string.recordtip));
                isRecording = false;
                return;
            }
        }
        showVideoUI();
    }

    private void startRecordJL() {
        // Does nothing if a VideoRecord already exists, so calling this twice cannot start a
        // second recording.
        if (mRecordVideo == null) {
            recordSrcData = true;
            mRecordVideo = new VideoRecord();
            mRecordVideo.setAddMusic(selectedMusic);
            // Target resolution mirrors the warnings in startLocalRecording: 2048 is scaled to
            // 1920x1080, and 1920 to 1280x720 when 1080P is not supported.
            if (videoWidth == 2048 && !MainApplication.hasReadPixel) {
                mRecordVideo.setResolution(1920, 1080);
            } else if (videoWidth == 1920 && (!MainApplication.VIDEO1080P_SUPPORT && !MainApplication.hasReadPixel)) {//不支持1080P 录像
                mRecordVideo.setResolution(1280, 720);
            } else {
                mRecordVideo.setResolution(videoWidth, videoHeight);
            }

            mRecordVideo.prepare(new OnRecordStateListener() {
                @Override
                public void onPrepared() {
                    isRecordPrepared = true;
                    if (isNeedZoomImg) {
                        startZoomImgThread(1280, 720);
                    }
                    saveVideo();
                    showVideoUI();
                }

                @Override
                public void onStop(String filePath) {
                    isRecordPrepared = false;
                    FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(filePath), "video/mp4");
                    oldVideoUrl = filePath;
                    // Runs before the music merge or push, so when to1080P is set the recorded
                    // file is also sent for resolution change.
                    if (to1080P) {
                        videoChangeResolutionRatio(oldVideoUrl);
                    }
                    if (selectedMusic && song != null && song.getPath() != null) {
                        mergeLocationVideo(song);
                    } else {
                        pushData(true, filePath);
                    }
                }

                @Override
                public void onError(String err) {
                    if (!TextUtils.isEmpty(err)) {
                        Dbug.e("HDManualCtrlActivityTAG", "Record error:" + err);
                        ToastUtils.show(err);
                    }
                    // Cleared so that the next startRecordJL call builds a new recorder.
                    mRecordVideo = null;
                    isRecordPrepared = false;
                    hideVideoUI();
                }
            });
        }
    }

    private void initRecord() {
        int rate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());

        // Milliseconds per frame; a rate of 25 gives 40 and a rate of 30 gives 33 after integer
        // division. A rate of zero would throw here.
        frameRateTime = 1000 / rate;
        Dbug.e("123456", "Record -rate : " + rate);
        // Encoder is built at the stream size, not the display size, with a fixed bitrate of
        // 8500000 bits per second.
        avcCodec = new AvcEncoder(videoWidth, videoHeight, rate, 8500000);
        avcCodec.setH264CallBack(new AvcEncoder.H264CallBack() {
            @Override
            public void onFrame(byte[] yuv) {
                // Encoded frames are only kept while a VideoRecord exists; otherwise they are
                // dropped.
                if (mRecordVideo != null) mBufList.add(yuv);
            }

            @Override
            public void onRate() {
                if (frameTime == 0) {
                    frameTime = System.currentTimeMillis();
                }
                Dbug.i("testtime", " mStreamView1.getCacheSize() = " + mStreamView1.getCacheSize());
                // 已处理帧数不足时补帧
                if (frameTotalEnd >= avcCodec.MATQueue.size() + avcCodec.BYTEQueue.size() + avcCodec.cByteQueue.size() + mBufList.size() + frameTotalSave + mStreamView1.getCacheSize()) {
                    Dbug.i("testtime", " 保存帧 " + (avcCodec.MATQueue.size() + avcCodec.BYTEQueue.size() + avcCodec.cByteQueue.size() + mBufList.size() + frameTotalSave));
                    Dbug.i("testtime", " 补帧 frameTotalEnd = " + frameTotalEnd + " ,frameTotalSave = " + frameTotalSave);
                    avcCodec.setDoubles();
                    // frameTotalSave rises on both branches, so each onRate call counts exactly
                    // one saved frame whether or not a frame was duplicated.
                    frameTotalSave++;
                } else {
                    frameTotalSave++;
                    Dbug.i("testtime", " ,frameTotalSave = " + frameTotalSave);
                }
            }

            @Override
            public void onSuccess(String videoPath) {
                oldVideoUrl = videoPath;
                if (!selectedMusic) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(R.string.savesuccess);
                        }
                    });
                }
                if (workHandler != null) {
                    workHandler.sendEmptyMessage(25);
                }
                // Message 17 is posted on every successful save; message 28 is posted only when a
                // song with a path is selected, and in that case pushData is not called here.
                mHandler.sendEmptyMessage(17);
                canRecord = true;
                if (selectedMusic && song != null && song.getPath() != null) {
                    mHandler.sendEmptyMessage(28);
                } else {
                    pushData(true, videoPath);
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.show(R.string.error);
            }
        });
    }

    private Runnable recTimeThread;
    Runnable recFlagThread;

    private void showVideoUI() {
        // Resets the delivered-frame count used by the frame-padding check for the new recording.
        frameTotalEnd = 0;
        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);
        takevideo.setImageResource(R.drawable.btn_video_start);
        // Without music, the recording clock runnable drives the elapsed time. With music, the
        // song length sets the progress maximum in whole seconds and the timer tracks playback, so
        // song must be non-null here.
        if (!selectedMusic) {
            hRecTime.post(recTimeThread);
        } else {
            musicProgress.setMax(song.getDuration() / 1000);
            String hms = Common.intToTime2(MAX_VID_DURATION / 1000);
            total_time.setText("" + hms);
            current_time.setText("00:00");
            musicProgress.setProgress(0);
            startTimer();
            MusicControlUtils.getInstance().cmd_start(this, song.path);
        }
    }

    private void hideVideoUI() {
        takevideo.setImageResource(R.drawable.btn_video_suspended);
        rl_rec_time.setVisibility(View.GONE);
        hRecFlag.removeCallbacks(recFlagThread);
        // Resets the elapsed-second counter so the next recording starts from zero.
        secondCount = 0;
        if (!selectedMusic) {
            hRecTime.removeCallbacks(recTimeThread);
        } else {
            cancelTimer();
            MusicControlUtils.getInstance().cmd_stop(this);
        }
    }

    Runnable downloadRunnable;

    private void showDownload(int seondCount) {
        totalTimeD = seondCount;
        downTIme = 0;
        download_progress.setVisibility(View.VISIBLE);
        download_progress.setMax(totalTimeD);
        download_progress.setProgress(0);
        // The progress bar advances every 750 ms, so a count of 20 steps fills it in about 15
        // seconds.
        downloadSpeed = (int) (1000 * 0.75);
        mHandler.postDelayed(downloadRunnable, downloadSpeed);
    }


    private void initPlayer(String path) {
        if (mStreamView == null || TextUtils.isEmpty(path)) {
            Dbug.e("HDManualCtrlActivityTAG", "init player fail");
            return;
        }
        Uri uri = Uri.parse(path);
        if (isVr) mStreamView.setVisibility(View.VISIBLE);
        else mStreamView.setVisibility(View.GONE);
        Dbug.i("123456", "mStreamView2: ");
        // The native libraries are loaded and profiling is started once; the flag is shared by
        // both players and endIJK.
        if (!isIJKPlayerOpen) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
        }
        mStreamView.setRealtime(true);
        mStreamView.setVideoURI(uri);
        mStreamView.start();
    }

    private void initPlayer1(String path) {
        if (mStreamView1 == null || TextUtils.isEmpty(path)) {
            Dbug.e("HDManualCtrlActivityTAG", "init player fail");
            return;
        }
        if (!isIJKPlayerOpen) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            isIJKPlayerOpen = true;
        }
        Uri uri = Uri.parse(path);
        mStreamView1.setVisibility(View.VISIBLE);
        Dbug.i("123456", "mStreamView1: ");
        mStreamView1.setRealtime(true);
        mStreamView1.setVideoURI(uri);
        mStreamView1.start();
        mStreamView1.invalidate();
        // Sizes are derived only after layout gives a width. For example, a width of 1800 in the
        // non-wide-angle case gives cBodyWidth 600 - 112 = 488 and cPalmWidth 180, and 1800 x 1080
        // gives screenMianji 1404000. All divisions are integer.
        if (mStreamView1.getWidth() > 0) {
            if (MainApplication.isGuangJiao) {
                // In wide-angle mode the body width subtracts a fifteenth instead of a sixteenth,
                // and the palm width is 50 pixels smaller.
                cBodyWidth = (mStreamView1.getWidth() / 3 - mStreamView1.getWidth() / 15);
                cPalmWidth = (mStreamView1.getWidth() / 10 - 50);
            } else {
                cBodyWidth = (mStreamView1.getWidth() / 3 - mStreamView1.getWidth() / 16);
                cPalmWidth = (mStreamView1.getWidth() / 10);
            }
            pScreenWidth = mStreamView1.getWidth() / 2;
            Dbug.i("HDManualCtrlActivityTAG", "cBodyWidth:" + cBodyWidth + " = " + mStreamView1.getHeight() + " cPalmWidth: " + mStreamView1.getWidth() + " = " + cPalmWidth);
            screenMianji = mStreamView1.getWidth() * mStreamView1.getHeight() * 13 / 18;
        }
        if (isMVMode) {
            mStreamView1.setFilter(filterNumber);
        }
    }

    private void loadIJK() {
        if (mStreamView1 == null && mStreamView == null) return;
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        isIJKPlayerOpen = true;
    }

    private int getRtsFormat() {
        // Defaults to video type 1 when no device description is available yet.
        int type = 1;
        DeviceDesc temp = MainApplication.getApplication().getDeviceDesc();
        if (temp != null) type = temp.getVideoType();
        return type;
    }

    private void releasePlayer() {
        if (mStreamView1 != null) {
            mStreamView1.release(true);
            mStreamView1.stopPlayback();
        }
        if (mStreamView != null) {
            mStreamView.release(true);
            mStreamView.stopPlayback();
        }
    }

    private void deinitPlayer() {
        Dbug.w("HDManualCtrlActivityTAG", "deinit player");
        // Releases the player only when background play is off; otherwise playback is moved to the
        // background and kept alive.
        if (mStreamView != null && !mStreamView.isBackgroundPlayEnabled()) {
            mStreamView.stopPlayback();
            mStreamView.release(true);
            mStreamView.stopBackgroundPlay();
        } else {
            mStreamView.enterBackground();
        }
        if (isIJKPlayerOpen) {
            IjkMediaPlayer.native_profileEnd();
        }
        isIJKPlayerOpen = false;
    }

    private void deinitPlayer1() {
        Dbug.w("HDManualCtrlActivityTAG", "deinit player");
        if (mStreamView1 != null && !mStreamView1.isBackgroundPlayEnabled()) {
            mStreamView1.stopPlayback();
            mStreamView1.release(true);
            mStreamView1.stopBackgroundPlay();
        } else {
            mStreamView1.enterBackground();
        }
    }

    private void endIJK() {
        if (isIJKPlayerOpen) {
            IjkMediaPlayer.native_profileEnd();
        }
        isIJKPlayerOpen = false;
    }

    private void requestFileMsgText() {
        mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        Dbug.w("HDManualCtrlActivityTAG", "requestFileMsgText**mCameraType=" + mCameraType);
        ClientManager.getClient().tryToRequestMediaFiles(mCameraType, sendResponse);
    }


    public void viewInit() {
        mStreamView1.setMediaController(iMediaController);
        if (isVr) {
            // VR mode uses aspect mode 0 and normal view uses mode 3; the second view always uses
            // mode 0.
            mStreamView1.setAspectRatio(0);
        } else {
            mStreamView1.setAspectRatio(3);
        }
        if (online && !flyMode) {
            mRectView.setVisibility(View.VISIBLE);
        }
        rl_rec_time.setVisibility(View.GONE);

        mStreamView.setMediaController(iMediaController);
        mStreamView.setAspectRatio(0);
    }

    public void manualViewInit() {
        isManual = true;
        manualView.setVisibility(View.VISIBLE);
        motionView.setVisibility(View.INVISIBLE);
        // 128 is the centre of the 0 to 255 stick range, used both at start and on reset.
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                if (msg.what == 131078) {
                    Bundle b = msg.getData();
                    if (manualView.getVisibility() == View.VISIBLE) {
                        // Channels 3 and 4 are crossed: the value under key "Channel4" is sent as
                        // channel 3 and "Channel3" as channel 4. Values are applied only while the
                        // manual view is visible.
                        protocol1.setChannel1(b.getByte("Channel1"));
                        protocol1.setChannel2(b.getByte("Channel2"));
                        protocol1.setChannel3(b.getByte("Channel4"));
                        protocol1.setChannel4(b.getByte("Channel3"));
                    }
                }
            }

            @Override
            public void onReset(Message msg) {
                // While hold is active the last stick values stay in place; otherwise all four
                // channels go back to centre.
                if (!isHold) {
                    protocol1.setChannel1((byte) 128);
                    protocol1.setChannel2((byte) 128);
                    protocol1.setChannel3((byte) 128);
                    protocol1.setChannel4((byte) 128);
                }
            }
        });
    }


}
