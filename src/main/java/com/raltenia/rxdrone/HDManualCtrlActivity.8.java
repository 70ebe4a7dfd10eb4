package com.raltenia.rxdrone;

import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.listener.RudderListener;
import com.fh.util.ActivtyUtil;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.task.MediaTask;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.utility.WF_VCodec;
import com.daldanex.utils.VideoManager;
import com.raltenia.bean.FileInfo;
import com.raltenia.widget.AvcDecoder;
import com.raltenia.widget.AvcEncoder;
import com.raltenia.widget.IjkVideoView;
import com.raltenia.widget.LeftRockerBgView;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.MotionView;
import com.raltenia.widget.MyProgressBar;
import com.raltenia.widget.RectView;
import com.raltenia.widget.RockerBgView;
import com.raltenia.widget.TranRockerBgView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {

    public static MainApplication mApplication;
    private AvcEncoder avcCodec;
    private Bitmap bmp;
    @Bind(R.id.con_return)
    ImageView con_return;
    private MyProgressBar download_progress;
    @Bind(R.id.hd_ac)
    RelativeLayout hd_ac;
    RockerBgView leftRudder_hide;
    @Bind(R.id.left_layout_hide)
    View left_layout_hide;
    private AvcDecoder mAvcDecoder;
    private Bitmap mBitmap;
    private RealtimeStream mRealtimeStream;
    private VideoRecord mRecordVideo;
    private RectView mRectView;
    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    private VideoCapture mVideoCapture;
    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.text_mode)
    TextView modeText;
    @Bind(R.id.motionView)
    MotionView motionView;
    private boolean online;
    private MediaTask photoTask;
    RockerBgView rightRudder_hide;
    @Bind(R.id.right_layout_hide)
    View right_layout_hide;
    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;
    @Bind(R.id.hd_con_vga2)
    ImageView switchCamera2;
    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;
    @Bind(R.id.tranRudder)
    TranRockerBgView tranRudder;
    @Bind(R.id.video_layout)
    LinearLayout video_layout;
    @Bind(R.id.waitting)
    TextView waitting;
    private Handler workHandler;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private boolean isManual;
    Runnable holdRunnable;
    private Runnable thumRunnable;
    private String color;
    private String colorG;
    private final OnNotifyListener onNotifyListener;
    private final BroadcastReceiver mReceiver;
    private final Handler mHandler;
    private int i;
    private int j;
    private OnRealTimeListener realtimePlayerListener;
    Runnable downloadRunnable;
    private float rudderLessX;
    private float rudderLessY;
    private boolean followFaceMode;
    private boolean isRev;
    private int isSpeed;
    private List<FileInfo> selectedList;

    private DisplayMetrics dm;
    private long mExitTime;
    private boolean isOnPause;
    View.OnTouchListener onRudderLTouch;
    View.OnTouchListener onRudderRTouch;
    private boolean classicalSend;
    private boolean rightmode;
    private Handler rcHandler;
    private Handler sendHandler;
    private HandlerThread sendThread;
    private ExecutorService faceBodyThreadExecutor;
    boolean isRegistered;
    private boolean isRecording;
    boolean Recording;
    private boolean Recording1;
    private boolean isRecordPrepared;
    private float videoAngle;
    private boolean isShowPtz;

    private boolean mDetectionFace;
    private boolean mDetectionHand;
    private boolean decodecRunning;


    public void hideRockerInit() {
        left_layout_hide.setOnTouchListener(onRudderLTouch);
        right_layout_hide.setOnTouchListener(onRudderRTouch);
        leftRudder_hide.setSpeed(isSpeed);
        rightRudder_hide.setSpeed(isSpeed);
        leftRudder_hide.setRudderListener(new RudderListener() {
            @Override
            public void onTouch(boolean on) {

            }

            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                // Updates are ignored while the hidden rocker is not visible, so a stale listener
                // cannot override another control that is feeding the same channels.
                if (leftRudder_hide.getVisibility() == View.VISIBLE) {
                    // In right-hand mode the left stick drives channels 1 and 2; otherwise it
                    // drives throttle (channel 3) and yaw (channel 4). The right stick below does
                    // the mirror image, so the two listeners must be changed together.
                    if (rightmode) {
                        protocol1.setChannel2((byte) rockerPosition.y);
                        protocol1.setChannel1((byte) rockerPosition.x);
                    } else {
                        // The throttle channel gets only three values: rocker above centre (128)
                        // sends 0xFF, below sends 0x00, exactly centre sends 0x80 (byte -128), so
                        // throttle works as up/down/hold rather than proportional.
                        if (rockerPosition.y > 128)
                            protocol1.setChannel3((byte) -1);
                        else if (rockerPosition.y < 128)
                            protocol1.setChannel3((byte) 0);
                        else
                            protocol1.setChannel3((byte) -128);
                        protocol1.setChannel4((byte) rockerPosition.x);
                    }
                }
            }
        });
        rightRudder_hide.setRudderListener(new RudderListener() {
            @Override
            public void onTouch(boolean on) {

            }

            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                Dbug.i("HDManualCtrlActivityTAG", "thread29:" + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + ",main:" + getMainLooper().getThread().getName() + " " + getMainLooper().getThread().getId());
                if (rightRudder_hide.getVisibility() == View.VISIBLE) {
                    // Mirror of the left stick: in right-hand mode this stick carries throttle and
                    // yaw, with the same three-state throttle around centre 128.
                    if (rightmode) {
                        if (rockerPosition.y > 128)
                            protocol1.setChannel3((byte) -1);
                        else if (rockerPosition.y < 128)
                            protocol1.setChannel3((byte) 0);
                        else
                            protocol1.setChannel3((byte) -128);
                        protocol1.setChannel4((byte) rockerPosition.x);
                    } else {
                        protocol1.setChannel2((byte) rockerPosition.y);
                        protocol1.setChannel1((byte) rockerPosition.x);
                    }
                }
            }
        });
    }

    private void topRudderInit() {
        topRudder.setRudderListener(new RudderListener() {
            @Override
            public void onTouch(boolean on) {

            }

            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                if (topRudder.getVisibility() == View.VISIBLE) {
                    protocol1.setChannel4((byte) rockerPosition.x);
                }
            }
        });
    }

    private void tranRudderInit() {
        tranRudder.setRudderListener(new RudderListener() {
            @Override
            public void onTouch(boolean on) {

            }

            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                if (tranRudder.getVisibility() == View.VISIBLE) {
                    Dbug.i("ttta", "onSteeringWheelChanged:x- " + rockerPosition.x + "-y-" + rockerPosition.y);
                    // Each event moves the pivot by a quarter of the rocker's offset from centre,
                    // using integer division first; x=200 gives (200-128)/4 = 18 pixels right. Y
                    // is subtracted because screen y grows downward while rocker up is larger y.
                    float lessX = rudderLessX + (rockerPosition.x - 128) / 4;
                    float lessY = rudderLessY - (rockerPosition.y - 128) / 4;
                    Dbug.i("lawwingLog", "viewTouch-lessX: " + lessX + " y:" + lessY);
                    // The pivot is clamped to the screen rectangle [0, screenWidth] x [0,
                    // screenHeight] so repeated pushes cannot drive it off screen.
                    if (lessX > MainApplication.screenWidth)
                        rudderLessX = MainApplication.screenWidth;
                    else if (lessX < 0)
                        rudderLessX = 0;
                    else
                        rudderLessX = lessX;
                    if (lessY > MainApplication.screenHeight)
                        rudderLessY = MainApplication.screenHeight;
                    else if (lessY < 0)
                        rudderLessY = 0;
                    else
                        rudderLessY = lessY;
                    setSelfPivot(rudderLessX, rudderLessY);
                }
            }
        });
    }

    /**
     * Display metrics are filled before the sensor starts, and the callback is set on the motion
     * view that then reports tilt as messages with what 131077.
     */
    public void motionViewInit() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        motionView.startSensor();
        //小陀螺模式控制回调
        motionView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                Dbug.i("HDManualCtrlActivityTAG", "motionPress = MsgCallback");
                if (msg.what == 131077) {
                    Bundle bundle = msg.getData();
                    // Channel bytes are signed in the bundle; masking with 0xff turns them back
                    // into 0..255. Y is inverted (255 - value) so that tilting forward raises it;
                    // the manual view is fed 255 - y to undo this for on-screen drawing.
                    int x = bundle.getByte("Channel1") & 0xff;
                    int y = (255 - bundle.getByte("Channel2")) & 0xff;
                    int degree = bundle.getInt("degreeCurrent");
                    // The step value is read but not used.
                    bundle.getBoolean("step");
                    Dbug.i("HDManualCtrlActivityTAG", "motionPress = " + manualView.getMotionPress());
                    // Tilt control only takes effect while the manual view reports the motion
                    // button held; otherwise sensor readings are dropped.
                    if (manualView.getMotionPress()) {
                        int vx;
                        int vy;
                        // Speed level scales the tilt: level 2 uses factor 9.0, level 1 uses 5.0,
                        // and any other value falls back to 3.0.
                        if (isSpeed == 2) {
                            vx = AppUtils.changeXonSpeed(x, 9.0);
                            vy = AppUtils.changeXonSpeed(y, 9.0);
                        } else if (isSpeed == 1) {
                            vx = AppUtils.changeXonSpeed(x, 5.0);
                            vy = AppUtils.changeXonSpeed(y, 5.0);
                        } else {
                            vx = AppUtils.changeXonSpeed(x, 3.0);
                            vy = AppUtils.changeXonSpeed(y, 3.0);
                        }
                        if (rightmode) {
                            protocol1.setData(degree);
                            protocol1.setChannel1((byte) vx);
                            protocol1.setChannel2((byte) vy);
                            protocolHuiYuan.setData(degree);
                            manualView.setLeftRudderPoint(new Point(x, 255 - y));
                        } else {
                            protocol1.setData(degree);
                            protocol1.setChannel1((byte) vx);
                            protocol1.setChannel2((byte) vy);
                            protocolHuiYuan.setData(degree);
                            manualView.setRightRudderPoint(new Point(x, 255 - y));
                        }
                    }
                } else {
                    Dbug.i("HDManualCtrlActivityTAG", "motionPress 1 = " + manualView.getMotionPress());
                }
            }

            // On reset all four channels return to 0x80 (byte -128), the centred value used
            // throughout this class.
            @Override
            public void onReset(Message msg) {
                protocol1.setChannel1((byte) -128);
                protocol1.setChannel2((byte) -128);
                protocol1.setChannel3((byte) -128);
                protocol1.setChannel4((byte) -128);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dbug.i("HDManualCtrlActivityTAG", "onconfiguration");
    }


    public String getCurSysDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sDateFormat.format(new Date());
        return date;
    }

    @Override
    public void onBackPressed() {
        // Back must be pressed twice within 2000 ms to leave; the first press only shows a hint
        // and records the time.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ActivtyUtil.openToast(getApplicationContext(), (String) getText(R.string.id_doubleClickToExit));
            mExitTime = System.currentTimeMillis();
        } else {
            // The stream is closed before the activity finishes; the argument identifies the
            // caller among the closeRTS(...) sites here.
            closeRTS(2);
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Stopping the activity ends local recording, turns off follow mode on both protocols and
        // stops the decoder and detection so no frames are processed while hidden.
        super.onStop();
        stopLocalRecording();
        protocol1.setFollow(false);
        protocolHuiYuan.setFollow(false);
        mDetectionFace = false;
        decodecRunning = false;
        mAvcDecoder.stopDecode();
        mDetectionHand = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Work handler message 1 is sent first so the worker reacts to the pause before the stream
        // and listeners below are torn down.
        workHandler.sendEmptyMessage(1);
        i = 0;
        j = 0;
        classicalSend = false;
        // Recording is stopped if it has started or is only prepared, and the waiting label is
        // hidden so it does not remain after resuming.
        if (isRecording || isRecordPrepared) {
            stopLocalRecording();
            waitting.setVisibility(View.GONE);
        }
        isOnPause = true;
        // Leaving while not in fly mode switches the mode back via setMode(null).
        if (!flyMode)
            setMode(null);
        closeRTS(3);
        // The stream listener is removed before release and the field cleared, so a later pause or
        // destroy skips it.
        if (mRealtimeStream != null) {
            mRealtimeStream.unregisterStreamListener(realtimePlayerListener);
            mRealtimeStream.release();
            mRealtimeStream = null;
        }
        ClientManager.getClient().unregisterNotifyListener(onNotifyListener);
        if (mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }
        if (sendHandler != null) {
        }
        open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        decodecRunning = false;
        mAvcDecoder.stopDecode();
        mDetectionHand = false;
        followPalm = false;
        palmVideo = false;
        palm_follow.setImageResource(R.mipmap.bg_palm);
        onText.setText(R.string.on);
        modeText.setText(R.string.flight_mode);
        drawline = false;
        manualView.setRightRoker(drawline);
        manualView.setDrawLineEnable(drawline);
        con_drawline.setImageResource(R.drawable.bg_trail);

        // The photo task is stopped, its selection list cleared, then released, interrupted and
        // quit; the field is nulled so it is torn down only once.
        if (photoTask != null) {
            photoTask.tryToStopTask();
            if (selectedList != null) {
                selectedList.clear();
            }
            photoTask.release();
            photoTask.interrupt();
            photoTask.quit();
            photoTask = null;
        }
        mHandler.removeCallbacks(downloadRunnable);
        download_progress.setVisibility(View.GONE);
        // If a thumbnail bitmap exists, any queued thumbnail update is replaced by a fresh one
        // posted now.
        if (bmp != null) {
            mHandler.removeCallbacks(thumRunnable);
            mHandler.post(thumRunnable);
        }
        // The flag keeps the receiver from being unregistered twice, which would throw.
        if (isRegistered) {
            unregisterReceiver(mReceiver);
            isRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        closeGpsUdp();
        if (avcCodec != null) {
            avcCodec.StopThread();
            canStopAvcCodec = true;
        }
        if (mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }
        if (!isManual)
            motionView.finishSensor();
        classicalSend = false;
        decodecRunning = false;
        mAvcDecoder.stopDecode();
        mDetectionHand = false;
        mDetectionFace = false;
        followPalm = false;
        palmVideo = false;
        isOnPause = false;
        closeRTS(4);
        releasePlayer();
        // The face/body executor gets 500 ms to finish queued work before running tasks are
        // interrupted.
        if (faceBodyThreadExecutor != null) {
            try {
                faceBodyThreadExecutor.shutdown();
                if (!faceBodyThreadExecutor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    faceBodyThreadExecutor.shutdownNow();
                }

            } catch (InterruptedException e) {
            }
        }
        // Bitmaps are recycled only after the decoder and executor are stopped, since those may
        // still draw into them.
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
        }
        if (rcHandler != null) {
            rcHandler.removeCallbacksAndMessages(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        release();
        ClientManager.getClient().unregisterNotifyListener(onNotifyListener);

        // The work handler is cleared after its messages are removed; later posts need a null
        // check.
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (isRecordPrepared && mRecordVideo != null) {
            mRecordVideo.close();
            mRecordVideo = null;
        }

        Recording = false;
        Recording1 = false;
        // The native codec is destroyed before the library is uninitialised; the send thread's
        // looper is quit last, after its handler's messages were removed.
        WF_VCodec.WFVC_Destroy(m_handleVideoCodec);
        WF_VCodec.WFVC_Uninit();
        sendThread.getLooper().quit();
        sendThread.quit();
        super.onDestroy();
    }

    @Bind(R.id.con_face)
    ImageView con_face;

    @OnClick(R.id.con_face)
    void chooseMode(View v) {
        if (online) {
            // Face/body following is refused at stream size 1080.
            if (mApplication.STREAM_SIZE == 1080) {
                ToastUtils.show(R.string.nosupport);
                return;
            }

            if (isFix) {
                ToastUtils.show(R.string.pipNotHbf);
            } else {
                followFaceMode = !followFaceMode;
                mDetectionHand = false;
                if (followFaceMode) {
                    con_face.setImageResource(R.mipmap.bg_face);
                    initOpencvMode(1);
                } else {
                    initOpencvMode(2);
                    con_face.setImageResource(R.mipmap.bg_body);
                }
                // The colour is set to "R" at once and again after 500 ms, so anything that
                // changed it meanwhile is overwritten.
                colorG = "R";
                rcHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        colorG = "R";
                    }
                }, 500);
            }
        }
    }


    //一键返航
    @OnClick(R.id.con_return)
    void retrun(View v) {
        if (online) {
            protocol1.rth();
            con_return.setImageResource(R.mipmap.btn_return_home);
            // Any pending hold callback is replaced, so the return-home button image is reset 1000
            // ms after the last press.
            mHandler.removeCallbacks(holdRunnable);
            mHandler.postDelayed(holdRunnable, 1000);
        }
    }

    @Bind(R.id.con_roll)
    ImageView rollView;
    private boolean isRoll;

    @OnClick(R.id.con_roll)
    void roll(View v) {
        if (online) {
            isRoll = true;
            rollView.setImageResource(R.mipmap.bg_roll_press);
            // Roll is shown as pressed and the hold callback is posted after 4000 ms; earlier
            // posts are not removed here.
            mHandler.postDelayed(holdRunnable, 4000);
        }
    }

    private boolean isVr;
    @Bind(R.id.con_vr)
    ImageView vr;

    //VR切换
    @OnClick(R.id.con_vr)
    void vr(View view) {
        if (online) {
            if (isFix) {
                ToastUtils.show(R.string.pipNotHbf);
            } else {

                // Palm following is turned off before switching VR, as both use the video views.
                if (followPalm) {
                    setPalmFollow(null);
                }

                isVr = !isVr;
                if (isVr) {
                    video_layout.setBackgroundColor(getResources().getColor(R.color.black));
                    mStreamView1.setBackground(null);
                    mStreamView.setBackground(null);
                    // In VR mode the GL surface is half the view's width and height, and both
                    // stream views are shown with aspect ratio 0; leaving VR restores full screen
                    // size and ratio 3 with only the second view.
                    mStreamView1.setGLSize((mStreamView1.getWidth()) / 2, (mStreamView1.getHeight()) / 2);
                    mRectView.setVR(isVr, MainApplication.screenWidth, MainApplication.screenHeight);
                    mStreamView.setVisibility(View.VISIBLE);
                    mStreamView.getRenderView().getView().setVisibility(View.VISIBLE);
                    mStreamView.setAspectRatio(0);
                    mStreamView1.setAspectRatio(0);
                    mStreamView.invalidate();
                    mStreamView1.invalidate();
                    hd_ac.setBackground(null);
                    isRev = true;
                    videoAngle = 0;
                    if (isShowPtz) {
                        showPtz();
                    }
                    resetRS();
                } else {

                    video_layout.setBackgroundColor(getResources().getColor(R.color.tranlate));
                    mStreamView1.setGLSize((int) MainApplication.screenWidth, (int) MainApplication.screenHeight);
                    mRectView.setVR(isVr, MainApplication.screenWidth, MainApplication.screenHeight);
                    mStreamView.setVisibility(View.GONE);
                    mStreamView.getRenderView().getView().setVisibility(View.GONE);
                    mStreamView.setAspectRatio(0);
                    mStreamView1.setAspectRatio(3);
                    mStreamView.invalidate();
                    mStreamView1.invalidate();
                    visibleView(false);
                }
            }
        }
    }

    private boolean isFix;

    @OnClick(R.id.hd_con_vga2)
    void switchCamera2(View v) {
        switchCamera(v);
    }

    @OnClick(R.id.hd_con_vga)
    void switchCamera(View v) {
        // Switching camera is refused outside fly mode and while palm following; a second tap
        // within 1000 ms is ignored.
        if (!flyMode) {
            ToastUtils.show(R.string.ismastermode);
        } else if (followPalm) {
            ToastUtils.show(R.string.ismastermode);
        } else if (online) {
            hd_ac.setBackgroundResource(R.mipmap.background_black);
            if (!AppUtils.isFastDoubleClick(1000)) {
                mRectView.setVisibility(View.GONE);
                open_palmVideo.setImageResource(R.mipmap.bg_palm1);
                palm_follow.setImageResource(R.mipmap.bg_palm);
                switchCamera();
            }
        }
    }


    @Bind(R.id.con_palm)
    ImageView open_palmVideo;

    @Bind(R.id.con_palm_follow)
    ImageView palm_follow;
    private boolean followPalm;

    @Bind(R.id.text_on)
    TextView onText;
    private boolean flyMode;

    private boolean palmVideo;

    private boolean drawline;

    @Bind(R.id.con_drawline)
    ImageView con_drawline;

    boolean canStopAvcCodec;
    int[] m_handleVideoCodec;

}
