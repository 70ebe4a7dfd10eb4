package com.raltenia.rxdrone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.Util.FileUtil;
import com.Util.json.JSonManager;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.UDPClientManager;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.lib.stream.udp.IActionListener;
import com.task.IGpsListener;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import com.raltenia.bean.FileInfo;
import com.raltenia.widget.AvcDecoder;
import com.raltenia.widget.AvcEncoder;
import com.raltenia.widget.IjkVideoView;
import com.raltenia.widget.MicroTrimView;
import com.raltenia.widget.MyCountTimer;
import com.raltenia.widget.MyProgressBar;
import com.raltenia.widget.RectView;
import com.raltenia.widget.media.IMediaController;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Screen for flying the drone by hand: it sends stick data to the aircraft, shows the live camera
 * stream, and handles photo, video, gesture and panorama actions. Most fields are set in the
 * constructor rather than at declaration, so read both together.
 */
public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {

    public static MainApplication mApplication;
    private boolean Recording1;
    private AvcEncoder avcCodec;
    private Bitmap bmp;
    @Bind(R.id.con_calibration)
    ImageView calibration;
    @Bind(R.id.change_fix)
    Button change_fix;
    private UDPClientGPS clientGPS;
    @Bind(R.id.con_face)
    ImageView con_face;
    @Bind(R.id.con_fix)
    Button con_fix;
    @Bind(R.id.con_return)
    ImageView con_return;
    @Bind(R.id.con_tips)
    RelativeLayout con_tips;
    @Bind(R.id.con_tips1)
    RelativeLayout con_tips1;
    private int degreeSelf;
    private MyProgressBar download_progress;
    private SharedPreferences.Editor editor;
    @Bind(R.id.gesture_thum)
    ImageView gesture_thum;
    private Handler hRecTime, hRecFlag;
    private boolean isFlagShow;
    private boolean isHold;
    private boolean isProjection;
    private boolean isSwitchCamera;
    private boolean issave;
    /**
     * 解码器
     */
    private AvcDecoder mAvcDecoder;
    private Bitmap mBitmap;
    private float mWidthRatio, mHeightRatio;
    @Bind(R.id.ctrl_progressbar)
    ProgressBar mLoadingView;
    private Mat mMat, mMatGray;
    private BitmapFactory.Options mOptions;
    private Paint mPaint2;
    private RealtimeStream mRealtimeStream;
    private VideoRecord mRecordVideo;
    private RectView mRectView;
    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    private VideoCapture mVideoCapture;
    @Bind(R.id.text_mode)
    TextView modeText;
    @Bind(R.id.text_on)
    TextView onText;
    private boolean online;
    @Bind(R.id.con_palm_follow)
    ImageView palm_follow;
    private int recordStatus;
    @Bind(R.id.record_flag)
    ImageView record_flag;
    private int revstate;
    private boolean rightmode;
    @Bind(R.id.con_roll)
    ImageView rollView;
    private double rotationSpeed;
    private float scaleSelf;
    private Handler sendHandler;
    Song song;
    /**
     * Switch camera
     */
    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;
    @Bind(R.id.con_takephoto)
    ImageView takephoto;
    @Bind(R.id.con_video)
    ImageView takevideo;
    @Bind(R.id.tip_text3)
    TextView tip_text3;
    @Bind(R.id.tvRecTime)
    TextView tvRecTime;
    @Bind(R.id.hd_con_time)
    ImageView tv_time;
    @Bind(R.id.waitting)
    TextView waitting;
    private Handler workHandler;

    private boolean canRecord = true;
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {
        }
    };
    private String savePathOfmpeg = "";
    private String savePathOfMedia = "";
    private int pictureWidth = MainApplication.PICTURE_WIDTH;
    private int pictureHeight = MainApplication.PICTURE_HEIGHT;
    private int videoWidth = 1280;
    private int videoHeight = 720;
    private int dataWidth = 1280;
    private int dataHeight = 720;
    private boolean aWait = false;
    public int MAX_VID_DURATION = 0;
    boolean selectedMusic = false;
    private boolean isKKDete = true;
    private int mCount = 0;
    private int secondCount = 0;
    private final int face_model = 1;
    private final int body_model = 2;
    private final int plam_model = 4;
    private boolean hasFix = false;
    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    private boolean isManual = true;
    private int languageMode = 1;
    private boolean isIJKPlayerOpen = false;
    private int mCameraType = 1;
    private boolean isRecordPrepared = false;
    private boolean recordSrcData = false;
    private boolean isCapturePrepared = false;
    private int i_wifi_code = -1;
    float scaleWidth = 1f, scaleWidthOld = 1f;
    private int filterNumber = 0;
    private int splitNumber = 0;
    private float videoScale = 1f;
    private float videoAngle = 0f;
    private int spotNumber = 0;
    int waitTime = 0;
    final long awaitTime = 500;
    boolean rockerOff = false;
    /**
     * Control loop. It reposts itself on sendHandler every 40 ms, about 25 packets a second, and
     * sends the current stick state each time. It keeps running until its callbacks are removed
     * from sendHandler.
     */
    private Runnable rcRunnable = new Runnable() {
        @Override
        public void run() {
            // Because && binds tighter than ||, protocol version "2" takes this branch even when
            // isQuanzhi is false. Version "-1" takes it only when isQuanzhi is true.
            if (MainApplication.isQuanzhi && MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("-1") ||
                    MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("2")) {
                // The four stick channels are copied from protocol1 to protocolHuiYuan on every
                // tick. Input handlers write only to protocol1, so this copy keeps both packets in
                // step.
                protocolHuiYuan.setChannel1(protocol1.getChannel1());
                protocolHuiYuan.setChannel2(protocol1.getChannel2());
                protocolHuiYuan.setChannel3(protocol1.getChannel3());
                protocolHuiYuan.setChannel4(protocol1.getChannel4());
                // The hex string is built and then dropped; only the packet bytes below are sent.
                Protocol1.toHex(protocolHuiYuan.packaging());
                if (clientGPS != null) {
                    clientGPS.setRockerData(protocolHuiYuan.packaging());
                    clientGPS.setData(protocolHuiYuan.packaging());
                }
            } else {
                String str;
                SettingCmd nc = new SettingCmd();
                nc.setTopic("FLIGHT_CONTROL");
                nc.setOperation("PUT");
                // PROTOCOL_PLANE 5 uses the packageOf8 layout, other values use packaging. The
                // same packet goes to both the UDP client and clientGPS.
                if (MainApplication.PROTOCOL_PLANE == 5) {
                    str = Protocol1.toHex(protocol1.packageOf8());

                    nc.setParams("DRONE_DATA", str);

                    // Over UDP the command is sent only when the device reports control type B and
                    // the command client is connected. Unlike the branch below, this one does not
                    // also check that the UDP client is connected.
                    if (mApplication.getDeviceDesc().getCtl_typeB() && ClientManager.getClient().isConnected()) {
                        UDPClientManager.getClient().tryToPut(nc, sendResponse);
                    }

                    // clientGPS is resumed on every tick. If it does not exist yet, it is created
                    // instead, so the bytes for that tick are not sent to it.
                    if (clientGPS != null) {
                        clientGPS.resume();
                        clientGPS.setRockerData(protocol1.packageOf8());
                        clientGPS.setData(protocol1.packageOf8());
                    } else {
                        startGpsUdp();
                    }
                } else {
                    str = Protocol1.toHex(protocol1.packaging());

                    nc.setParams("DRONE_DATA", str);

                    if (mApplication.getDeviceDesc().getCtl_typeB() && ClientManager.getClient().isConnected() && UDPClientManager.getClient().isConnected()) {
                        UDPClientManager.getClient().tryToPut(nc, sendResponse);
                    }

                    if (clientGPS != null) {
                        clientGPS.resume();
                        clientGPS.setRockerData(protocol1.packaging());
                        clientGPS.setData(protocol1.packaging());
                    } else {
                        startGpsUdp();
                    }
                }
            }

            // A pending roll fires once channel 1 or channel 2 moves more than `channel` (20) away
            // from the centre value 128. For example, 150 - 128 = 22 > 20 triggers it. The & 0xFF
            // reads the signed byte as 0..255.
            if (isRoll && ((AppUtils.getSubtract(protocol1.getChannel1() & 0XFF, 128) > channel ||
                    AppUtils.getSubtract(protocol1.getChannel2() & 0XFF, 128) > channel))) {
                isRoll = false;
                protocol1.roll();

                protocolHuiYuan.roll();
                // Any pending holdRunnable is removed first so only one reset is queued. The roll
                // flags are then cleared 300 ms after the roll is sent.
                mHandler.removeCallbacks(holdRunnable);
                mHandler.postDelayed(holdRunnable, 300);
            }
            // Removing before posting keeps at most one instance of this loop queued, even if
            // run() is also called from elsewhere.
            sendHandler.removeCallbacks(rcRunnable);
            sendHandler.postDelayed(rcRunnable, 40);
        }
    };

    /**
     * Ends a one-shot action. It clears the flag bits on both protocols and puts the roll,
     * calibration and return buttons back to their normal images.
     */
    Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            isRoll = false;
            protocol1.clearFlag1();
            protocol1.clearFlag2();

            protocolHuiYuan.clearFlag1();

            calibration.setImageResource(R.drawable.calibra_nomall);
            rollView.setImageResource(R.mipmap.bg_roll_nomall);

            con_return.setImageResource(R.mipmap.btn_return_nomall);
        }
    };

    /**
     * Hides the gesture thumbnail and frees its bitmap. The bitmap is unset from the view before
     * recycling, so the view never draws a recycled bitmap.
     */
    private Runnable thumRunnable = new Runnable() {
        @Override
        public void run() {
            gesture_thum.setImageBitmap(null);
            gesture_thum.setVisibility(View.GONE);

            if (null != bmp && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
                System.gc();
            }
        }
    };

    private boolean rotationSense = true;
    private boolean scaleSense = false;
    /**
     * Spin effect on mStreamView1. Every 40 ms the angle moves by 2 + 2*rotationSpeed degrees and
     * the scale swings by 0.05 between about 0.1 and 1.3. When the angle passes ±720 (two turns)
     * it stops and resets to 0° and scale 1.
     */
    private Runnable xuanRunnable = new Runnable() {

        @Override
        public void run() {
            if (rotationSense) {
                degreeSelf += (2 + rotationSpeed * 2);
            } else {
                degreeSelf -= (2 + rotationSpeed * 2);
            }
            // The limits are strict, so an angle of exactly 720 or -720 goes to the reset branches
            // below.
            if (-720 < degreeSelf && degreeSelf < 720) {
                // The bounce points are checked before the step, so the scale can go one step past
                // them, for example about 0.05 or 1.35.
                if (scaleSelf < 0.1) {
                    scaleSense = true;
                } else if (scaleSelf > 1.3) {
                    scaleSense = false;
                }
                if (scaleSense) {
                    scaleSelf += 0.05;
                } else {
                    scaleSelf -= 0.05;
                }
                setScaleOfIjk(scaleSelf);

                mStreamView1.setRotation(degreeSelf);
                videoAngle = degreeSelf;
                // The loop reposts itself only while it is inside the range. The reset branches do
                // not repost, which ends the spin.
                mHandler.postDelayed(xuanRunnable, 40);
            } else if (degreeSelf >= 720) {
                mHandler.removeCallbacks(xuanRunnable);

                degreeSelf = 0;
                videoAngle = degreeSelf;

                mStreamView1.setRotation(degreeSelf);
                setScaleOfIjk(1f);
            } else if (degreeSelf <= -720) {
                mHandler.removeCallbacks(xuanRunnable);

                degreeSelf = 0;
                videoAngle = degreeSelf;

                mStreamView1.setRotation(degreeSelf);
                setScaleOfIjk(1f);
            }
        }
    };

    boolean isRegistered = false;

    /**
     * Message handler with ids 1–2562. It is not the mHandler callback built in the constructor,
     * and some ids (10, 11) are handled by both.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    // Case 1 centres all four sticks; -128 as a byte is 0x80, the midpoint 128.
                    // Cases 20–23 and 36 centre a single channel. Every case except 21 leaves the
                    // channels alone while isHold is set.
                    case 1:
                        if (!isHold) {
                            protocol1.setChannel1((byte) -128);
                            protocol1.setChannel2((byte) -128);
                            protocol1.setChannel3((byte) -128);
                            protocol1.setChannel4((byte) -128);
                        }
                        break;
                    case 2:
                        if (mApplication != null) {
                            mApplication.CloseSocket();
                        }
                        break;
                    case 9:
                        if (!ClientManager.getClient().isConnected()) {
                        }
                        break;
                    case 10:
                        updateModeUI(257);
                        break;
                    case 11:
                        finish();
                        break;
                    case 20:
                        if (!isHold) {
                            protocol1.setChannel1((byte) -128);
                        }
                        break;
                    // Channel 2 is centred here without checking isHold, unlike case 36.
                    case 21:
                        protocol1.setChannel2((byte) -128);
                        break;
                    case 22:
                        if (!isHold) {
                            protocol1.setChannel3((byte) -128);
                        }
                        break;
                    case 23:
                        if (!isHold) {
                            protocol1.setChannel4((byte) -128);
                        }
                        break;
                    // Sent by the save thread after it has drained the buffer, so the recorder is
                    // closed only once all queued frames have been written.
                    case 25:
                        if (mRecordVideo != null) {
                            mRecordVideo.close();
                            mRecordVideo = null;
                        }
                        break;
                    case 36:
                        if (!isHold) {
                            protocol1.setChannel2((byte) -128);
                        }
                        break;
                    // Network reconnect, id 241 (MSG_NET_RECONNECT). If still disconnected it
                    // reschedules itself after 1 s, replacing any pending copy. Once connected it
                    // runs initComm 100 ms later.
                    case 241:
                        if (mApplication.connectedWifi) {
                            wifi_scan();
                            if (!ClientManager.getClient().isConnected()) {
                                Dbug.i("123456", "RE-MSG_NET_RECONNECT");
                                Message msgNetRecon = new Message();
                                msgNetRecon.what = MSG_NET_RECONNECT;
                                workHandler.removeMessages(MSG_NET_RECONNECT);
                                workHandler.sendMessageDelayed(msgNetRecon, 1000);
                            } else {
                                workHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initComm();
                                    }
                                }, 100);
                            }
                        }
                        break;
                    case 2562:
                        if (isProjection) {
                            ClientManager.getClient().tryToScreenShotTask(false, 0, 0, 0, sendResponse);
                            isProjection = false;
                            if (!isPlaying()) {
                            }
                        }
                        break;
                    // Saves the cyclic video only while recordStatus is 1, which is the value the
                    // VIDEO_CTRL notification sets while recording.
                    case 2564:
                        if (recordStatus == 1) {
                            ClientManager.getClient().tryToSaveCycVideo(sendResponse);
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };

    private boolean clickButton = false;
    private boolean mDetectionHand = false, mDetectionFace = false;
    private boolean bFirstFrame_video = true;
    private boolean mRefreshData = false;
    int[] m_handleVideoCodec = new int[1];
    int[] out_yuv420Size = new int[1];
    int[] out_width = new int[1];
    int[] out_heigh = new int[1];
    /**
     * 1382400 bytes is one YUV420 frame of 1280×720: 1280*720*1.5.
     */
    byte[] out_yuv420 = new byte[1382400];
    byte[] temp_yuv420 = new byte[1382400];
    View.OnTouchListener onRectTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            rectTouch(v, event);
            return true;
        }
    };
    View.OnTouchListener onRudderLTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            rudderLTouch(v, event);
            return true;
        }
    };
    View.OnTouchListener onRudderRTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            rudderRTouch(v, event);
            return true;
        }
    };
    View.OnTouchListener viewTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            viewTouch(v, event);
            return true;
        }
    };
    private float downX = 0f;
    private float downY = 0f;
    private boolean resetRotaton = false;
    private boolean isCanTouch = false;
    private int point_num = 0;
    private float pivotX = 0, pivotY = 0, pivotoldX = 0;
    private String color = "";

    /**
     * The constructor sets most of the state and builds the listeners, handlers and worker
     * runnables. Nothing here touches views. View-bound fields are used only when these callbacks
     * run later.
     */
    public HDManualCtrlActivity() {
        pivotoldY = 0;
        colorG = "R";
        // Two worker threads shared by face and body detection jobs.
        faceBodyThreadExecutor = Executors.newFixedThreadPool(2);
        lastData = "";
        mGestureInfos = new ArrayList<>();
        mRects = new ArrayList<>();
        mRect = new Rect();
        palmRect = new Rect(0, 0, 0, 0);
        candete = true;
        // Holds at most 25 H.264 frames. add() on a full LinkedBlockingQueue throws
        // IllegalStateException.
        mH264List = new LinkedBlockingQueue<>(25);
        decodecRunning = false;
        isTaking = false;
        stopParam = 0f;
        // 1497600 = 1560 × 960, a screen area in pixels.
        screenMianji = 1497600;
        firstChoose = true;
        firstFollow = true;
        firstCenterW = 0;
        first_init = true;
        // Handles device notifications. Error notifications are handled first and return. Topics
        // that open a stream break out of the switch into the stream setup code at the end; every
        // other topic returns from inside the switch.
        onNotifyListener = new OnNotifyListener() {
            @Override
            public void onNotify(NotifyInfo data) {
                String topic = data.getTopic();
                // Keep-alive notifications, and ones with no topic, are dropped before anything is
                // logged or changed.
                if (TextUtils.isEmpty(topic) || topic.equals("CTP_KEEP_ALIVE")) {
                    return;
                }

                if (data.getErrorType() != 0) {
                    Dbug.e("HDManualCtrlActivityTAG", "NotifyInfo:" + data + ", error:" + Code.getCodeDescription(data.getErrorType()));

                    // On any error, a recordStatus of 0 becomes 2, so a later toggle in case 2560
                    // will start recording. Any pending resolution change is also cancelled.
                    if (recordStatus == 0x00) {
                        recordStatus = 2;
                    }
                    if (isAdjustResolution) {
                        isAdjustResolution = false;
                    }
                    Dbug.i("123456", "onNotify-OnNotifyListener: " + data.toString());
                    switch (data.getErrorType()) {
                        case 6:
                            if (data.getTopic().equals("CLOSE_FIX_RT_STREAM")) {
                                con_fix.setVisibility(View.GONE);
                                hasFix = false;
                            }
                            break;
                        case 15:
                            if (switchCamera != null && switchCamera.getVisibility() != View.GONE) {
                                syncRearCamera();
                            }
                            break;
                        case 16:
                            if (switchCamera != null && switchCamera.getVisibility() != View.GONE) {
                                ToastUtils.show(R.string.no_rearCamera);
                                syncRearCamera();
                            }
                            Dbug.w("HDManualCtrlActivityTAG", "The device does not support rear camera");
                            break;
                        case 17:
                            closeRTS(10);
                            break;
                        default:
                            Dbug.w("HDManualCtrlActivityTAG", "topic=" + data.getTopic() + ", reason : " +
                                    Code.getCodeDescription(data.getErrorType()));
                            break;
                    }
                    return;
                }
                Dbug.e("HDManualCtrlActivityTAG", "topic=" + data);
                // clickButton marks a flip request made by this screen. Only the first FLIGHT_FLIP
                // reply after the click is used, and its "fsd" value sets revstate.
                if (clickButton) {
                    if ("FLIGHT_FLIP".equals(data.getTopic())) {
                        clickButton = false;
                        String value = (String) data.getParams().get("fsd");
                        if (value != null) {
                            // Integer.valueOf throws NumberFormatException if "fsd" is not
                            // numeric.
                            revstate = Integer.valueOf(value);
                            DeviceClientCmd.getInstance().exchangeRev(revstate);
                        }
                    }
                }
                Dbug.e("HDManualCtrlActivityTAG", "value=" + (data.getParams() != null ? (String) data.getParams().get("fsd") : null));
                // 2224 is the front stream port; the pull/rear open case switches to 2225. isFront
                // below is derived from this value.
                int _port = 2224;
                switch (topic) {
                    case "PULL_APP_PHOTO":
                        takePhoto(takephoto);
                        return;
                    case "PULL_APP_VIDEO":
                        takeVideo(takevideo);
                        return;
                    // Falls into the OPEN_FIX case and then breaks, so both reach the stream setup
                    // below, with _port set to 2225.
                    case "OPEN_PULL_RT_STREAM":
                        _port = 2225;
                        Dbug.i("123456", "onNotify-OPEN_REAR_RTS: ");
                        // fall through
                    case "OPEN_FIX_RT_STREAM":
                        Dbug.i("123456", "onNotify-OPEN_FIX_RT_STREAM: ");
                        break;
                    case "OPEN_RT_STREAM":
                        break;
                    // Falls through to the generic close handling. hasFix is set to true before
                    // that runs.
                    case "CLOSE_FIX_RT_STREAM":
                        Dbug.i("123456", "onNotify-CLOSE_FIX_RT_STREAM: ");
                        hasFix = true;
                        // fall through
                    case "CLOSE_PULL_RT_STREAM":
                        Dbug.i("123456", "onNotify-CLOSE_PULL_RT_STREAM: ");
                        // fall through
                    case "CLOSE_RT_STREAM": {
                        Dbug.i("123456", "onNotify-CLOSE_RT_STREAM: " + data.toString());
                        if (data.getParams() == null) {
                            return;
                        }
                        boolean result = "1".equals(data.getParams().get("status"));
                        Dbug.i("HDManualCtrlActivityTAG", "close rt stream result : " + result + ", isRTPlaying : " + (isPlaying()));
                        // A successful close reopens the stream only if the close was part of a
                        // resolution change or camera switch. Both flags are cleared before
                        // openRTS runs.
                        if (result) {
                            if (isAdjustResolution || isSwitchCamera) {
                                if (isAdjustResolution) {
                                    isAdjustResolution = false;
                                }
                                if (isSwitchCamera) {
                                    isSwitchCamera = false;
                                }
                                Dbug.e("HDManualCtrlActivityTAG", "openrts====");
                                openRTS(2);
                            }
                        }
                        return;
                    }
                    case "VIDEO_CTRL":
                        if (data.getParams() == null) {
                            return;
                        }
                        String state = data.getParams().get("status");
                        if (!TextUtils.isEmpty(state)) {
                            boolean recording = "1".equals(state);
                            if (recording) {
                                recordStatus = 1;
                            } else {
                                recordStatus = 2;
                            }
                            Dbug.w("HDManualCtrlActivityTAG", "state=" + state + ", dir=" + data.getParams().get("path"));
                        }
                        return;
                    case "VIDEO_FINISH": {
                        if (data.getParams() == null) {
                            return;
                        }
                        String sta = data.getParams().get("status");
                        boolean recording = "1".equals(sta);
                        if (recording) {
                            recordStatus = 1;
                        } else {
                            recordStatus = 2;
                        }
                        String desc = data.getParams().get("desc");
                        if (!TextUtils.isEmpty(desc)) {
                            // Strips backslash escapes from the JSON text. The regex "\\\\"
                            // matches one backslash.
                            desc = desc.replaceAll("\\\\", "");
                            Dbug.w("HDManualCtrlActivityTAG", "-VIDEO_FINISH- desc = " + desc);
                        }
                        return;
                    }
                    case "PHOTO_CTRL":
                        if (data.getParams() == null) {
                            return;
                        }
                        VideoCapture.downloadSuccess = true;
                        Dbug.i("123456", "-PHOTO_CTRL- photoDesc = " + data.toString());
                        String photoDesc = data.getParams().get("desc");
                        // A photo is downloaded only when takePho is set. Case 2561 in mHandler
                        // clears it, so photos taken that way are not downloaded here.
                        if (!TextUtils.isEmpty(photoDesc) && takePho) {
                            photoDesc = photoDesc.replaceAll("\\\\", "");
                            Dbug.w("HDManualCtrlActivityTAG", "-PHOTO_CTRL- photoDesc = " + photoDesc);
                            // fileInfo is not checked for null before download and toString.
                            FileInfo fileInfo = JSonManager.parseFileInfo(photoDesc);
                            ToastUtils.show(R.string.wait);
                            download(fileInfo);
                            showDownload(10);
                            Dbug.i("123456", "PHOTO_CTRL: " + fileInfo.toString());
                        }
                        return;
                    case "FORWARD_MEDIA_FILES_LIST":
                    case "BEHIND_MEDIA_FILES_LIST": {
                        if (data.getParams() == null) {
                            Dbug.e("HDManualCtrlActivityTAG", "Param is null");
                            return;
                        }
                        String type = data.getParams().get("type");
                        // Type "0" lists and empty paths are ignored. A URL is only built for the
                        // camera that is currently selected.
                        if ("0".equals(type)) {
                            return;
                        }
                        String dir = data.getParams().get("path");
                        if (TextUtils.isEmpty(dir)) {
                            return;
                        }
                        int cameraType = AppUtils.getCameraType(dir);
                        if (cameraType == mApplication.getDeviceSettingInfo()
                                .getCameraType()) {
                            String address = ClientManager.getClient().getAddress();
                            String url = AppUtils.formatUrl(address, 8080, dir);
                            Dbug.w("HDManualCtrlActivityTAG", "url=" + url);
                        }
                        return;
                    }
                    case "THUMBNAILS":
                        Dbug.e("HDManualCtrlActivityTAG", "topic->VIDEO_CONTENT_THUMBNAILS->create");
                        return;
                    case "VIDEO_CYC_SAVEFILE":
                        if (data.getParams() != null) {
                            boolean result = "1".equals(data.getParams().get("status"));
                            Dbug.w("HDManualCtrlActivityTAG", "cyc save video : " + result);
                        }
                        return;
                    case "PULL_VIDEO_STATUS":
                        if (data.getParams() != null && workHandler != null) {
                            // The 100 ms delay lets the device settings update first. When there
                            // is no rear view but the rear camera (type 2) is playing, the stream
                            // is closed and reopened 500 ms later through message 26.
                            workHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mApplication.getDeviceSettingInfo()
                                            .isExistRearView()) {
                                        Dbug.w("HDManualCtrlActivityTAG", "is playing " + isPlaying() + ", mCameraType=" + mCameraType);
                                        if (isPlaying() && mCameraType == 2) {
                                            closeRTS(11);
                                            mHandler.removeMessages(26);
                                            mHandler.sendEmptyMessageDelayed(26, 500);
                                        }
                                    }
                                    syncRearCamera();
                                }
                            }, 100);
                        }
                        return;
                    default:
                        return;
                }

                // A real-time stream was opened: set up the stream and players for it
                Dbug.i("123456", "onNotify-OPEN_FRONT_RTS: " + data.toString());
                // isSentOpenRtsCmd is cleared on every open. A second open without a new command
                // only logs a warning; it is still processed.
                if (!isSentOpenRtsCmd) {
                    Dbug.w("123456", "Please don't do it again.");
                }
                isSentOpenRtsCmd = false;
                openAgain = true;
                Dbug.i("HDManualCtrlActivityTAG", "Open result:" + data);
                if (data.getParams() == null) {
                    return;
                }
                viewInit();
                if (mLoadingView != null) {
                }
                boolean isFront = (_port == 2224);
                final String width = (String) data.getParams().get("w");
                final String height = (String) data.getParams().get("h");
                final String format = (String) data.getParams().get("format");
                int ww = 0, hh = 0, fff = -1;
                // Width and height keep their last values (default 1280×720) unless the params
                // hold digits only. This also prevents division by zero in the ratios below.
                if (!TextUtils.isEmpty(width) && TextUtils.isDigitsOnly(width)) {
                    ww = Integer.valueOf(width);
                    dataWidth = ww;
                    Dbug.i("123456", "onNotify-rtsWidth: " + ww);
                }
                if (!TextUtils.isEmpty(height) && TextUtils.isDigitsOnly(height)) {
                    hh = Integer.valueOf(height);
                    dataHeight = hh;
                    Dbug.i("123456", "onNotify-rtsHeight: " + hh);
                }

                // Screen-to-frame scale. For example, a 1920 px screen with a 1280 px stream gives
                // 1.5.
                mWidthRatio = MainApplication.screenWidth / (dataWidth + 0.0f);
                mHeightRatio = MainApplication.screenHeight / (dataHeight + 0.0f);

                mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
                if (!TextUtils.isEmpty(format) && TextUtils.isDigitsOnly(format)) {
                    fff = Integer.valueOf(format);
                }

                int netMode = mApplication.getDeviceDesc().getNetMode();
                // The stream is created again unless it already exists and the link is not UDP
                // (netMode 1). In UDP mode a new stream is always created.
                if (netMode != 1 && mRealtimeStream != null) {
                    Dbug.i("123456", "createStream111: ");
                } else {
                    if (netMode == 1) {
                        udpMode = true;
                    }
                    createStream(1, _port);
                    Dbug.i("123456", "createStream UDP_MODE - notify 00: ");
                }
                // Format 0 passes the parsed size to the stream. If w or h was missing, ww or hh
                // is still 0.
                if (fff == 0) {
                    mRealtimeStream.setResolution(ww, hh);
                }

                if (isFront) {
                    Dbug.i("123456", "前视 帧率：" + mApplication.getDeviceSettingInfo()
                            .getFrontRate());
                    mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo()
                            .getFrontRate());
                    mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo()
                            .getFrontSampleRate());
                } else {
                    Dbug.i("123456", "后视 帧率：" + mApplication.getDeviceSettingInfo()
                            .getRearRate());
                    mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo()
                            .getRearRate());
                    mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo()
                            .getRearSampleRate());
                }

                Dbug.i("HDManualCtrlActivityTAG", TextUtils.concat("isFront", String.valueOf(isFront)).toString());
                // The two players read the locally forwarded stream on loopback ports 6789 and
                // 6880.
                initPlayer1("tcp://127.0.0.1:" + 6789);
                initPlayer("tcp://127.0.0.1:" + 6880);
                checkCameraType();
            }
        };
        // Receives app broadcasts for projection, emergency video, gesture timers, network loss
        // and reconnect, stream reopen and stop-record.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (context == null || TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case "com.jieli.dv.running2_projection_status":
                        boolean projection = intent.getBooleanExtra("projection_status", false);
                        if (projection != isProjection) {
                            isProjection = projection;
                        }
                        break;
                    case "com.jieli.dv.running2_emergency_video_state": {
                        int state = intent.getIntExtra("video_state", -1);
                        int error = intent.getIntExtra("error_code", -1);
                        // Any error code means the emergency recording ended. The stream is
                        // reopened after 500 ms through message 26, with any earlier request
                        // removed so only one is pending.
                        if (error != -1) {
                            if (mHandler != null) {
                                Dbug.i("123456", "STATE_END - OPENRTS1");
                                mHandler.removeMessages(26);
                                mHandler.sendEmptyMessageDelayed(26, 500);
                            }
                            break;
                        }
                        switch (state) {
                            case 1:
                                if (isPlaying()) {
                                    Dbug.i("HDManualCtrlActivityTAG", "close...");
                                    closeRTS(12);
                                }
                                break;
                            case 3:
                                if (mHandler != null) {
                                    Dbug.i("123456", "STATE_END OPENRTS1");
                                    mHandler.removeMessages(26);
                                    mHandler.sendEmptyMessageDelayed(26, 500);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                    case "time_finish":
                        takePhoto(takephoto);
                        tv_time.setVisibility(View.INVISIBLE);
                        candete = true;
                        break;
                    case "gesture_take":
                        if (!AppUtils.isFastDoubleClick(800)) {
                            mRectView.clean();
                            candete = false;
                            isTaking = true;
                            // The countdown runs 3050 ms with 1 s ticks, slightly over 3 s so the
                            // last tick is shown. Detection is paused (candete false) until
                            // time_finish or time_finish_video turns it back on.
                            MyCountTimer mc = new MyCountTimer(getApplicationContext(), 3050, 1000, tv_time, "", true);
                            mc.start();
                        }
                        break;
                    case "gesture_takevideo":
                        if (canRecord) {
                            if (!AppUtils.isFastDoubleClick(800)) {
                                mRectView.clean();
                                candete = false;
                                isTaking = true;
                                MyCountTimer mc = new MyCountTimer(getApplicationContext(), 3050, 1000, tv_time, "", false);
                                mc.start();
                            }
                        }
                        break;
                    case "time_finish_video":
                        takeVideo(null);
                        tv_time.setVisibility(View.INVISIBLE);
                        candete = true;
                        break;
                    case "net_lost":
                        i_wifi_code = 5;
                        boolean isHeartBeat = intent.getBooleanExtra("Heartbeat", false);
                        connectedS = false;
                        Dbug.i("123456", "net_lost:" + isHeartBeat);
                        // The first loss or connect event after creation only sets isStarted.
                        // Reconnect logic runs only once isStarted is already true.
                        if (isStarted) {
                            // A lost heartbeat schedules a reconnect after 1.5 s. Any other loss
                            // closes the socket and cancels pending reconnects.
                            if (isHeartBeat) {
                                Message msgNetRecon = new Message();
                                msgNetRecon.what = MSG_NET_RECONNECT;
                                workHandler.sendMessageDelayed(msgNetRecon, 1500);
                            } else {
                                if (mApplication != null) {
                                    mApplication.CloseSocket();
                                }
                                workHandler.removeMessages(MSG_NET_RECONNECT);
                            }
                            net_lost();
                        } else {
                            Dbug.i("123456", "net_lost-isStarted:" + isStarted);
                            isStarted = true;
                        }
                        break;
                    case "net_connect":
                        Dbug.i("123456", "net_connect: ");
                        Message msg = new Message();
                        timeR = 0;
                        if (isStarted) {
                            // Reconnect is skipped when i_wifi_code is 0 or 2. i_wifi_code is then
                            // reset to -1 so the next connect event is treated as new.
                            if (i_wifi_code != 0 && i_wifi_code != 2) {
                                msg.what = MSG_NET_RECONNECT;
                                workHandler.sendMessage(msg);
                                i_wifi_code = -1;
                            }
                        } else {
                            isStarted = true;
                        }
                        break;
                    case "openrts":
                        Dbug.i("123456", "openrts from service");
                        timeR = 0;
                        if (!isVr) {
                            mStreamView.setVisibility(View.GONE);
                        } else {
                            mStreamView.setVisibility(View.VISIBLE);
                        }
                        mHandler.removeMessages(26);
                        mHandler.sendEmptyMessageDelayed(26, 500);
                        break;
                    case "stop_record":
                        if (isRecordPrepared) {
                            Dbug.e("HDManualCtrlActivityTAG", "takevideo stop");
                            ClientManager.getClient().tryToRecordVideo(false, sendResponse);
                            stopLocalRecording();
                        }
                        break;
                    case "com.jieli.dv.running2_format_sdcard":
                    default:
                        break;
                }
            }
        };
        isAdjustResolution = false;
        // The reconnect message id. It must match case 241 in handlerCallback.
        MSG_NET_RECONNECT = 241;
        rtsSuccess = false;
        // Main UI handler. Message 26 reopens the stream and is always removed before it is
        // resent, so several requests in a row give one reopen.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg != null) {
                    switch (msg.what) {
                        case 7:
                            init(true);
                            break;
                        case 8:
                            fun_switchCamera();
                            break;
                        case 10:
                            updateModeUI(257);
                            break;
                        case 11:
                            finish();
                            break;
                        case 14:
                            closeRTS(9);
                            break;
                        case 17:
                            waitting.setVisibility(View.GONE);
                            break;
                        case 18:
                            waitting.setVisibility(View.VISIBLE);
                            break;
                        case 24:
                            colorG = "R";
                            initOpencvMode(2);
                            if (online) {
                                mRectView.setVisibility(View.VISIBLE);
                            }
                            con_face.setVisibility(View.VISIBLE);
                            break;
                        // Reopening cancels any pending close (14), and happens only while online.
                        case 26:
                            mHandler.removeMessages(14);
                            if (online) {
                                openRTS(5);
                            }
                            break;
                        case 27:
                            int i = msg.arg1;
                            if (msg.arg1 == 0) {
                                change_fix.setVisibility(View.GONE);
                            } else {
                                change_fix.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 28:
                            // aWait skips one merge request and then resets, so the next message
                            // 28 does run the merge.
                            if (!aWait) {
                                mergeLocationVideo(song);
                            } else {
                                aWait = false;
                            }
                            break;
                        case 29:
                            con_tips.setVisibility(View.GONE);
                            con_tips1.setVisibility(View.GONE);
                            tip_text3.setVisibility(View.GONE);
                            break;
                        case 30:
                            if (!isPlaying()) {
                                closeRTS(13);
                                releasePlayer();
                                openRTS(13);
                            }
                            break;
                        // Ends a panorama step: the yaw channel is centred, then the next step is
                        // allowed 300 ms later once isPanoramaA is set again.
                        case 35:
                            protocol1.setChannel4((byte) -128);
                            mHandler.removeMessages(35);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isPanoramaA = true;
                                }
                            }, 300);
                            break;
                        case 83:
                            switch (msg.arg1) {
                                case 1:
                                    final String downloadPath = (String) msg.obj;
                                    VideoCapture.downloadSuccess = true;
                                    // Post-processing runs on a background thread. The downloaded
                                    // photo is rotated, scaled and shifted to match the current
                                    // on-screen view, then saved as a JPEG at quality 88, and the
                                    // raw download is deleted.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            spotNumber++;
                                            String msgFilename = AppUtils.getLocalPhotoName("dl");
                                            String msgFilepath = AppUtils.getCameraPath() + File.separator + msgFilename;

                                            Bitmap bitmapc = BitmapFactory.decodeFile(downloadPath);
                                            final Bitmap bitmapdsc;
                                            // The front camera uses the configured picture size;
                                            // the other camera uses a fixed 1280×720.
                                            if (isFrontCamera) {
                                                bitmapdsc = BitmapUtil.adjustBitmapSizeByC(bitmapc,
                                                        pictureWidth, pictureHeight,
                                                        -pivotoldX, -pivotoldY,
                                                        (int) videoAngle,
                                                        videoScale, null, false);
                                            } else {
                                                bitmapdsc = BitmapUtil.adjustBitmapSizeByC(bitmapc,
                                                        1280, 720,
                                                        -pivotoldX, -pivotoldY,
                                                        (int) videoAngle,
                                                        videoScale, null, false);
                                            }

                                            boolean isSucc = AppUtils.bitmapToFile(getApplicationContext(), bitmapdsc, msgFilepath, msgFilename, 88);
                                            if (isSucc) {
                                                // Temporary merge and media videos are deleted 3 s
                                                // after the photo has been saved.
                                                workHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (savePathOfmpeg != null && !savePathOfmpeg.isEmpty() && !savePathOfmpeg.equals("")) {
                                                            File f = new File(savePathOfmpeg);
                                                            if (f.exists()) {
                                                                FileUtil.deleteFileWithPath(savePathOfmpeg);
                                                                FileUtil.deleteVideoInAlbum(HDManualCtrlActivity.this, savePathOfmpeg, false);
                                                                savePathOfmpeg = "";
                                                            }
                                                        }
                                                        if (savePathOfMedia != null && !savePathOfMedia.isEmpty() && !savePathOfMedia.equals("")) {
                                                            File ff = new File(savePathOfMedia);
                                                            if (ff.exists()) {

                                                                FileUtil.deleteFileWithPath(savePathOfMedia);
                                                                FileUtil.deleteVideoInAlbum(HDManualCtrlActivity.this, savePathOfMedia, false);
                                                                savePathOfMedia = "";
                                                            }
                                                        }
                                                    }
                                                }, 3000);
                                            }
                                            spotNumber--;
                                            // Speeds up the progress bar: 200 ms per step instead
                                            // of the initial 750 ms.
                                            downloadSpeed = 200;

                                            File file = new File(msgFilepath);
                                            FileUtil.notifyUpdate(HDManualCtrlActivity.this, file, "image/jpeg");
                                            FileUtil.deleteFileWithPath(downloadPath);
                                            if (bitmapc != null && !bitmapc.isRecycled()) {
                                                bitmapc.recycle();
                                            }
                                            if (bitmapdsc != null && !bitmapdsc.isRecycled()) {
                                                bitmapdsc.recycle();
                                            }

                                        }
                                    }).start();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Toggles recording on the device (only with an SD card) and on the phone
                        // (only while the stream plays). The two are toggled independently.
                        case 2560:
                            if (MainApplication.getApplication().isSdcardExist()) {
                                switch (recordStatus) {
                                    case 1:
                                        ClientManager.getClient().tryToRecordVideo(false, sendResponse);
                                        break;
                                    case 2:
                                        ClientManager.getClient().tryToRecordVideo(true, sendResponse);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (isPlaying()) {
                                if (isRecordPrepared) {
                                    Dbug.e("HDManualCtrlActivityTAG", "takevideo stop");
                                    stopLocalRecording();
                                } else {
                                    Dbug.e("HDManualCtrlActivityTAG", "takevideo start");
                                    startLocalRecording();
                                }
                            }
                            break;
                        case 2561:
                            takePho = false;
                            ToastUtils.show("Taking...");
                            if (isPlaying()) {
                                ClientManager.getClient().tryToTakePhoto(new SendResponse() {
                                    @Override
                                    public void onResponse(Integer integer) {
                                        if (integer != 1) {
                                            Dbug.i("123456", "tryToTakePhoto - failed");
                                        } else {
                                            Dbug.i("123456", "tryToTakePhoto - success :" + ClientManager.getClient().isConnected());
                                        }

                                    }
                                });
                                Dbug.i("123456", "handleMessage: tryToTakePhoto");
                                isCapturePrepared = true;
                                initVideoC();
                            } else {
                                // A failed capture during a resolution change returns without the
                                // failure toast.
                                if (isAdjustResolution) {
                                    return false;
                                }
                                Dbug.i("HDManualCtrlActivityTAG", "error");
                                ToastUtils.show(R.string.take_photo_failed);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        chooseFix = false;
        i = 0;
        j = 0;
        isSentOpenRtsCmd = true;
        // Video and audio port pairs for the two cameras.
        vPort = new int[]{6666, 6668};
        aPort = new int[]{1234, 1236};
        b_createSeocket = false;
        // Holds at most 400 frames. add() throws IllegalStateException when it is full, including
        // the onVideo and onSuccess producers.
        mBufList = new LinkedBlockingQueue<>(400);
        type_video = -1;
        Recording = false;
        isNeedZoomImg = false;
        // Writer thread. While recording it writes frames in batches of 30. After recording stops
        // it drains the rest, then posts message 25 to close the recorder.
        runnable_save_video = new Runnable() {
            @Override
            public void run() {
                Recording = true;
                while (Recording) {
                    if (!isRecordPrepared) {
                        // Recording stopped: flush what is left in the buffer, then close
                        while (!mBufList.isEmpty()) {
                            if (mRecordVideo == null) {
                                Recording = false;
                                mBufList.clear();
                                break;
                            }
                            // When only 2 frames are left it waits 150 ms, giving late frames time
                            // to arrive before the final flush.
                            if (mBufList.size() == 2) {
                                SystemClock.sleep(150);
                            }
                            if (!mRecordVideo.write(type_video, mBufList.poll())) {
                                Dbug.e("HDManualCtrlActivityTAG", "Write video failed11");
                            }
                        }
                        Recording = false;
                        workHandler.sendEmptyMessage(25);
                    } else {
                        Dbug.i("123456", "save_: ");
                        // Frames are written only in groups of 30, so up to 29 can wait until the
                        // next batch or the final flush.
                        if (!mBufList.isEmpty() && mBufList.size() >= 30) {
                            // Inside the batch, a null recorder skips the write without polling,
                            // so those frames stay queued.
                            for (int i = 0; i < 30; i++) {
                                if (mRecordVideo != null) {
                                    Dbug.i("123456", "save_video: " + mBufList.size());
                                    if (!mRecordVideo.write(type_video, mBufList.poll())) {
                                        Dbug.e("HDManualCtrlActivityTAG", "Write video failed33");
                                    }
                                }
                            }
                        }
                    }
                    // Sleeps 450 ms when fewer than 30 frames are buffered, so the loop does not
                    // spin while waiting.
                    if (mBufList.size() < 30) {
                        try {
                            SystemClock.sleep(450);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        };
        bitmapOptions = new BitmapFactory.Options();
        // Scaling encoder thread. It decodes each JPEG frame, fits it to videoWidth×videoHeight,
        // and hands an OpenCV Mat to the AVC encoder. After recording stops it drains the buffer
        // and stops the encoder once.
        runnable_scale_video = new Runnable() {
            @Override
            public void run() {
                Recording1 = true;
                mPaint2 = new Paint();
                mPaint2.setFilterBitmap(true);
                mPaint2.setDither(true);
                mPaint2.setAntiAlias(true);
                bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmapOptions.inPurgeable = true;
                while (Recording1) {
                    if (isRecordPrepared) {
                        // While recording with an empty buffer this branch loops without sleeping.
                        if (!mBufList.isEmpty()) {
                            Dbug.i("tteesstt", "runnable_scale_video-mBufList0:" + mBufList.size());
                            Mat rgbMat = new Mat();
                            byte[] data = mBufList.poll();
                            Bitmap bitmap = BitmapUtil.adjustPhotoRotationByC(BitmapFactory.decodeByteArray(data, 0,
                                    data.length, bitmapOptions),
                                    videoWidth, videoHeight, 0f, 0f, -1f, -1f, 0, 1f, mPaint2, false);
                            Utils.bitmapToMat(bitmap, rgbMat);
                            avcCodec.MATQueue.add(rgbMat);
                            bitmap.recycle();
                            System.gc();
                        }
                        continue;
                    }
                    // Recording stopped: encode the remaining frames, then stop the encoder
                    while (!mBufList.isEmpty()) {
                        Dbug.i("tteesstt", "mBufList1:" + mBufList.size());
                        Mat rgbMat = new Mat();
                        byte[] data = mBufList.poll();
                        Bitmap bitmap = BitmapUtil.adjustPhotoRotationByC(BitmapFactory.decodeByteArray(data, 0,
                                data.length, bitmapOptions),
                                videoWidth, videoHeight, 0f, 0f, -1f, -1f, 0, 1f, mPaint2, false);
                        Utils.bitmapToMat(bitmap, rgbMat);
                        avcCodec.MATQueue.add(rgbMat);
                        bitmap.recycle();
                        System.gc();
                    }
                    Recording1 = false;
                    // canStopAvcCodec makes StopThread run at most once per recording.
                    if (canStopAvcCodec) {
                        canStopAvcCodec = false;
                        avcCodec.StopThread();
                    }
                }
            }
        };
        mIActionListener = new IActionListener<StreamInfo>() {
            @Override
            public void onSuccess(StreamInfo result) {
                // Stream data is buffered only while a recorder exists.
                if (result != null && mRecordVideo != null) {
                    mBufList.add(result.getData());
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        };
        mFirst = true;
        timeR = 0;
        udpMode = false;
        openAgain = true;
        stt = 0;
        // Live player callbacks. Each video frame can drive a panorama shot, the view transform,
        // detection decoding, recording and photo capture.
        realtimePlayerListener = new OnRealTimeListener() {
            @Override
            public void onVideo(int t, int channel, byte[] data, long sequence, long timestamp) {
                // A panorama shot waits for a key frame (type 41377) or any JPEG frame. It copies
                // the frame, since the buffer may be reused, and advances yaw; message 35 ends the
                // step 800 ms later.
                if (isPanoramaA && (AppUtils.checkFrameType(data) == 41377 || MainApplication.getApplication().getJPEG())) {
                    isPanoramaA = false;
                    mHandler.sendEmptyMessageDelayed(35, 800);
                    final byte[] arr = new byte[data.length];
                    System.arraycopy(data, 0, arr, 0, data.length);
                    protocol1.setChannel4(panoSpeed, 9.0);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mVideoCapture != null) {
                                mVideoCapture.capture(arr, true);
                            } else {
                                ToastUtils.show(R.string.error);
                            }
                        }
                    }).start();
                }
                if (isRotate) {
                    mStreamView1.setRS(videoAngle, videoScale, 0f, 0f);
                } else {
                    // Without rotation the view is shifted by two thirds of the pinch pivot
                    // offset.
                    mStreamView1.setRS(0f, videoScale, -pivotoldX * 2f / 3f, -pivotoldY * 2f / 3f);
                }
                // On the first JPEG frame the frame size is read to set the screen ratios and the
                // Mat sizes. Stopping early on a decode failure leaves mFirst cleared.
                if (mFirst && MainApplication.getApplication().getJPEG()) {
                    mFirst = false;
                    mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
                    if (mBitmap == null) {
                        return;
                    }
                    int width = mBitmap.getWidth();
                    int height = mBitmap.getHeight();
                    mWidthRatio = MainApplication.screenWidth / (width + 0.0f);
                    mHeightRatio = MainApplication.screenHeight / (height + 0.0f);
                    mMat = new Mat(height, width, CvType.CV_8UC4);
                    mMatGray = new Mat(height, width, CvType.CV_8UC1);
                }
                if (mDetectionHand || mDetectionFace) {
                    if (MainApplication.getApplication().getJPEG()) {
                        mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
                    } else {
                        // A key frame clears the H.264 backlog. With MediaCodec the first key
                        // frame starts the decoder; later key frames flush queued frames so
                        // decoding starts again from the key frame.
                        if (AppUtils.checkFrameType(data) == 41377) {
                            mH264List.clear();
                            if (MainApplication.useMediacodec) {
                                if (bFirstFrame_video) {
                                    bFirstFrame_video = false;
                                    try {
                                        mAvcDecoder.addFrame(data);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    mAvcDecoder.startMediaCodec();
                                } else {
                                    mAvcDecoder.clearFrameList();
                                    try {
                                        mAvcDecoder.addFrame(data);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // The software decode queue is cut back once it has more than 20
                            // frames, below its capacity of 25.
                            if (mH264List.size() > 20) {
                                mH264List.clear();
                            }
                            // Frames before the first key frame are not fed to MediaCodec.
                            if (MainApplication.useMediacodec && !bFirstFrame_video) {
                                try {
                                    mAvcDecoder.addFrame(data);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (!MainApplication.useMediacodec) {
                            mH264List.add(data);
                        }
                    }
                }
                if (isRecordPrepared) {
                    type_video = t;
                    if (recordSrcData) {
                        if (isNeedZoomImg) {
                            StreamInfo info = new StreamInfo();
                            info.setData(data);
                            info.setType(2);
                            addZoomData(info);
                        } else {
                            mBufList.add(data);
                        }
                    }
                }
                // A capture takes one frame only. JPEG frames clear the flag and are saved
                // directly. For H.264 the flag is not cleared here, so every frame is handed to
                // VideoCapture until something else clears it. Fixed-view mode skips capture.
                if (isCapturePrepared) {
                    if (MainApplication.getApplication().getJPEG()) {
                        isCapturePrepared = false;
                        final byte[] arr = new byte[data.length];
                        System.arraycopy(data, 0, arr, 0, data.length);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                savePictureJPEG(arr);
                            }
                        }).start();
                    } else if (!isFix) {
                        // The frame is copied before it is handed to a worker thread.
                        final byte[] arr = new byte[data.length];
                        System.arraycopy(data, 0, arr, 0, data.length);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mVideoCapture != null) {
                                    mVideoCapture.capture(arr, true);
                                }
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onAudio(int t, int channel, byte[] data, long sequence, long timestamp) {
                if (mRecordVideo != null && isRecordPrepared && !mRecordVideo.write(t, data)) {
                    Dbug.e("HDManualCtrlActivityTAG", "Write audio failed");
                }
            }

            @Override
            public void onStateChanged(int state) {
                Dbug.e("HDManualCtrlActivityTAG", "onStateChanged:state=" + state);
                // State 5 stops local recording.
                if (state == 5) {
                    stopLocalRecording();
                }
            }

            @Override
            public void onError(int code, String message) {
                Dbug.i("123456", "Player has a error, message : " + message);
                if (!isOnPause) {
                    // Error code 0 shows a toast. Only the first such error sets
                    // isAdjustResolution, because openAgain is cleared here and reset on the next
                    // stream open.
                    if (code == 0) {
                        ToastUtils.show("Player has a error, message : " + message);
                        if (openAgain) {
                            openAgain = false;
                            isAdjustResolution = true;
                        }
                    }
                    if (udpMode) {
                    }
                }
            }
        };
        // 921600 = 1280×720 luma bytes. The U and V planes are each a quarter of that, as in
        // YUV420.
        w_h = 921600;
        pY = new byte[w_h];
        pU = new byte[w_h / 4];
        pV = new byte[w_h / 4];
        canStopAvcCodec = false;
        // 40 ms per frame, i.e. 25 fps.
        frameRateTime = 40;
        frameTotalEnd = 0;
        frameTotalSave = 0;
        downTIme = 0;
        totalTimeD = 10;
        downloadSpeed = 750;
        // Fake download progress. One step every downloadSpeed ms up to totalTimeD (10) steps,
        // then the thumbnail is cleared. In panorama mode the loop does not repost.
        downloadRunnable = new Runnable() {
            @Override
            public void run() {
                downTIme++;
                if (downTIme >= totalTimeD) {
                    mHandler.removeCallbacks(downloadRunnable);
                    download_progress.setVisibility(View.GONE);
                    if (!isPanorama) {
                        ToastUtils.show(R.string.savesuccess);
                    }
                    mHandler.removeCallbacks(thumRunnable);
                    mHandler.post(thumRunnable);
                } else {
                    download_progress.setProgress(downTIme);
                    if (!isPanorama) {
                        mHandler.postDelayed(downloadRunnable, downloadSpeed);
                    }
                }
            }
        };
        // Player controller stub. Only setEnabled does anything: once playback is enabled it hides
        // the loading view and, after 100 ms, shows one view (normal) or both views (VR).
        iMediaController = new IMediaController() {

            @Override
            public boolean isShowing() {
                return true;
            }

            @Override
            public void hide() {

            }

            @Override
            public void setAnchorView(View view) {

            }

            @Override
            public void show(int timeout) {

            }

            @Override
            public void show() {

            }

            @Override
            public void showOnce(View view) {

            }

            @Override
            public void setMediaPlayer(MediaController.MediaPlayerControl player) {

            }

            @Override
            public void setEnabled(boolean enabled) {
                Dbug.i("HDManualCtrlActivityTAG", "setEnabled : " + enabled);
                if (enabled) {
                    if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    if (mHandler != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isVr) {
                                    mStreamView1.setAspectRatio(3);
                                    mStreamView.setVisibility(View.GONE);
                                    mStreamView.getRenderView().getView().setVisibility(View.GONE);
                                } else {
                                    mStreamView1.setAspectRatio(0);
                                    mStreamView.setVisibility(View.VISIBLE);
                                    mStreamView.getRenderView().getView().setVisibility(View.VISIBLE);
                                }
                                mStreamView.setAspectRatio(0);
                                mStreamView1.invalidate();
                                mStreamView.invalidate();
                            }
                        }, 100);
                    }
                }
            }
        };
        rudderLessX = 0;
        rudderLessY = 0;
        recTimeThread = new Runnable() {
            @Override
            public void run() {
                String strTime = Common.intToTime(secondCount++);
                // elapsed recording time converted to a frame count
                frameTotalEnd = secondCount * 1000 / frameRateTime;
                tvRecTime.setText(strTime);
                hRecTime.postDelayed(recTimeThread, 1000);
            }
        };
        // Blinks the recording dot every 300 ms.
        recFlagThread = new Runnable() {
            @Override
            public void run() {
                if (isFlagShow) {
                    record_flag.setBackgroundResource(0);
                } else {
                    record_flag.setBackgroundResource(R.mipmap.time_stamp);
                }
                isFlagShow = !isFlagShow;
                hRecFlag.postDelayed(recFlagThread, 300);
            }
        };
        isOnPause = false;
        isVr = false;
        isRoll = false;
        followFaceMode = false;
        palmVideo = false;
        followPalm = false;
        isVga = false;
        // Switches between cameras 1 and 2 by closing the stream. When chooseFix is set, the type
        // comes from isFrontCamera instead of toggling. isSwitchCamera makes the CLOSE_RT_STREAM
        // handler reopen the stream, and it also blocks a second switch until then.
        switchCameraRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isSwitchCamera) {
                    closeRTS(6);
                    isSwitchCamera = true;
                    int cameraType = mApplication.getDeviceSettingInfo()
                            .getCameraType();
                    if (cameraType == 1) {
                        cameraType = 2;
                    } else {
                        cameraType = 1;
                    }
                    if (chooseFix) {
                        if (isFrontCamera) {
                            mApplication.getDeviceSettingInfo().setCameraType(1);
                        } else {
                            mApplication.getDeviceSettingInfo().setCameraType(2);
                        }
                    } else {
                        mApplication.getDeviceSettingInfo().setCameraType(cameraType);
                    }
                    chooseFix = false;
                    timeR = 0;
                    palm_follow.setImageResource(R.mipmap.bg_palm);
                    followPalm = false;
                    decodecRunning = false;

                    // Palm following and hand detection are turned off and the decoder is stopped,
                    // since the new stream starts fresh.
                    mAvcDecoder.stopDecode();
                    mDetectionHand = false;
                    modeText.setText(R.string.flight_mode);
                    onText.setText(R.string.off);
                } else {
                    Dbug.w("HDManualCtrlActivityTAG", "switchCameraRunnable: isSwitchCamera is true");
                }
            }
        };
        isRev = true;
        menuShow = false;
        canLand = false;
        flyMode = true;
        isFrontCamera = true;
        isFix = false;
        isRoker = false;
        isRecording = false;
        speed = 0;
        isSpeed = 1;
        // In right-hand mode trims 1 and 2 are swapped, and the stored key is swapped with them so
        // the saved value follows the stick it moves.
        trim1CB = new MicroTrimView.ICallBack() {

            @Override
            public void onClickButton(int pos) {
                if (issave) {
                    if (rightmode) {
                        editor.putInt("trim2", pos);
                    } else {
                        editor.putInt("trim1", pos);
                    }
                    editor.commit();
                }
                if (rightmode) {
                    protocol1.setTrim2(pos);
                    protocolHuiYuan.setTrim2(pos);
                } else {
                    protocol1.setTrim1(pos);
                    protocolHuiYuan.setTrim1(pos);
                }
            }
        };
        trim2CB = new MicroTrimView.ICallBack() {

            @Override
            public void onClickButton(int pos) {
                if (issave) {
                    if (rightmode) {
                        editor.putInt("trim1", pos);
                    } else {
                        editor.putInt("trim2", pos);
                    }
                    editor.commit();
                }
                if (rightmode) {
                    protocol1.setTrim1(pos);
                    protocolHuiYuan.setTrim1(pos);
                } else {
                    protocol1.setTrim2(pos);
                    protocolHuiYuan.setTrim2(pos);
                }
            }
        };
        // trim3CB and trim4CB both write trim 4.
        trim3CB = new MicroTrimView.ICallBack() {

            @Override
            public void onClickButton(int pos) {
                if (issave) {
                    editor.putInt("trim4", pos);
                    editor.commit();
                }
                protocol1.setTrim4(pos);
                protocolHuiYuan.setTrim4(pos);
            }
        };
        trim4CB = new MicroTrimView.ICallBack() {

            @Override
            public void onClickButton(int pos) {
                if (issave) {
                    editor.putInt("trim4", pos);
                    editor.commit();
                }
                protocol1.setTrim4(pos);
                protocolHuiYuan.setTrim4(pos);
            }
        };
        isStarted = true;
        connectedS = true;
        lost_net = false;
        KEY_SERVICE_CMD = "service_command";
        booleanConnect = false;
        longPress = false;
        // Stick range limits around the centre; 20 is the roll trigger distance used in
        // rcRunnable.
        channel1 = -64;
        channel2 = 64;
        channel = 20;
        classicalSend = true;
        selectedList = new ArrayList<>();
        isPanorama = false;
        isPanoramaA = false;
        panoN = 0;
        // 0xFF is 255; it is passed to setChannel4 with 9.0 for each panorama step.
        panoSpeed = 0xFF;
        isRotate = false;
        isHided = false;
        isMVMode = false;
        isShowPtz = false;
        firstRotate = true;
        takePho = false;
        // Remote-control signals. Frames starting 0x5a carry a command in byte 4. Frames starting
        // 0x66 0x3E carry photo and record bits in byte 5. Other 0x66 frames carry a command in
        // byte 2. The record start and stop commands check isRecordPrepared so they do not toggle
        // the wrong way.
        iGpsListener = new IGpsListener() {

            @Override
            public void onGpsResult(byte[] paramArray) {
                Dbug.i("遥控信号", Protocol1.toHex(paramArray));
                // The bytes are read without a length check; arrays shorter than 6 bytes throw
                // ArrayIndexOutOfBoundsException.
                if (paramArray[0] == 0x5a) {
                    if (paramArray[4] == 1) {
                        takePhoto(null);
                    } else if (paramArray[4] == 2) {
                        if (!isRecordPrepared) {
                            takeVideo(null);
                        }
                    } else if (paramArray[4] == 4) {
                        if (isRecordPrepared) {
                            takeVideo(null);
                        }
                    }
                }
                if (paramArray[0] == 0x66) {
                    if (paramArray[1] == 0x3E) {
                        byte param2 = paramArray[2];
                        byte param3 = paramArray[3];
                        byte[] mBit = BufChangeHex.getBooleanArray(paramArray[5]);
                        if (mBit[0] == 1) {//拍照
                            takePhoto(null);
                        }
                        // This bit is a level, not an event: while it is set, recording starts if
                        // stopped, and while it is clear, recording stops if running.
                        if (mBit[1] == 1) {//录像
                            if (!isRecordPrepared) {
                                takeVideo(null);
                            }
                        } else {
                            if (isRecordPrepared) {
                                takeVideo(null);
                            }
                        }
                    } else {
                        if (paramArray[2] == 0x01) {
                            takePhoto(null);
                        } else if (paramArray[2] == 0x02) {
                            takeVideo(null);
                        }
                    }
                }
            }

            @Override
            public void onError(int paramInt, String paramString) {

            }
        };
    }

}
