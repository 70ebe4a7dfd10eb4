package com.raltenia.rxdrone;

import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ZoomImageThread;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.stream.udp.IActionListener;
import com.cyvoro.CyvoRo;
import com.task.IGpsListener;
import com.task.MediaTask;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import com.raltenia.bean.FileInfo;
import com.raltenia.dialog.WaitingDialog;
import com.raltenia.widget.AvcDecoder;
import com.raltenia.widget.AvcEncoder;
import com.raltenia.widget.IjkVideoView;
import com.raltenia.widget.LeftRockerBgView;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.MicroTrimView;
import com.raltenia.widget.MotionView;
import com.raltenia.widget.MyProgressBar;
import com.raltenia.widget.PathView;
import com.raltenia.widget.RectView;
import com.raltenia.widget.RockerBgView;
import com.raltenia.widget.TranRockerBgView;
import com.raltenia.widget.media.IMediaController;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import org.opencv.core.Mat;

/**
 * Interface constants from IConstant and IActions are in scope here unqualified, so a private
 * constant below with the same name hides the inherited one inside this class.
 */
public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    /**
     * The size of a frame buffer; any buffer sized from this must be large enough for the largest
     * frame that is copied into it.
     */
    private static final int MAX_FRAMEBUF = 1382400;
    /**
     * MODE_PREVIEW and MODE_BROWSE must keep distinct values, because code that compares a mode
     * against one of them cannot tell them apart otherwise.
     */
    private static final int MODE_BROWSE = 258;
    private static final int MODE_PREVIEW = 257;
    /**
     * Message codes 80 to 82 and 2560 to 2564 must stay unique among all codes handled by the same
     * Handler, or one message would trigger another's branch.
     */
    private static final int MSG_ADD_TASK = 82;
    private static final int MSG_CYC_SAVE_VIDEO = 2564;
    private static final int MSG_PROJECTION_CONTROL = 2562;
    private static final int MSG_RT_VOICE_CONTROL = 2563;
    private static final int MSG_START_TASK = 80;
    private static final int MSG_STOP_TASK = 81;
    private static final int MSG_TAKE_PHOTO = 2561;
    private static final int MSG_TAKE_VIDEO = 2560;
    /**
     * SCALE_MIN and SCALE_MAX bound the zoom scale. SCALE_MAX is public so other classes can read
     * the same upper limit.
     */
    public static final float SCALE_MAX = 4.0F;
    private static final float SCALE_MIN = 0.2F;
    private static final String TAG = "HDManualCtrlActivityTAG";

    /**
     * ButterKnife fills these fields through reflection-free generated code, so they must not be
     * private. They stay null until the bind call for this activity has run, and each id must
     * exist in the inflated layout.
     */
    @Bind(R.id.classic_right_layout)
    RelativeLayout classicRight;

    @Bind(R.id.righthand_classic_left_layout)
    RelativeLayout rightClassicLeft;

    @Bind(R.id.righthand_classic_right_layout)
    RelativeLayout rightClassicRight;

    @Bind(R.id.right_layout_hide)
    View right_layout_hide;

    @Bind(R.id.video_layout)
    LinearLayout video_layout;

    @Bind(R.id.left_down_img)
    ImageView leftDown;

    @Bind(R.id.left_up_imgr)
    ImageView rightUp;

    @Bind(R.id.left_layout_hide)
    View left_layout_hide;

    @Bind(R.id.trim_1)
    MicroTrimView trim1;

    @Bind(R.id.trim_2)
    MicroTrimView trim2;

    @Bind(R.id.trim_3)
    MicroTrimView trim3;

    @Bind(R.id.trim_4)
    MicroTrimView trim4;

    @Bind(R.id.con_ll_trim)
    LinearLayout ll_trim;

    @Bind(R.id.hd_con_rev)
    ImageView hd_con_rev;

    @Bind(R.id.con_music_select)
    ImageView con_music_select;

    @Bind(R.id.hd_ac)
    RelativeLayout hd_ac;

    @Bind(R.id.tip_text1)
    TextView tip_text1;
    @Bind(R.id.tip_text2)
    TextView tip_text2;
    @Bind(R.id.tip_text3)
    TextView tip_text3;

    @Bind(R.id.hd_con_time)
    ImageView tv_time;
    @Bind(R.id.rl_rec_time)
    RelativeLayout rl_rec_time;
    @Bind(R.id.tvRecTime)
    TextView tvRecTime;

    @Bind(R.id.waitting)
    TextView waitting;

    @Bind(R.id.total_time)
    TextView total_time;

    @Bind(R.id.current_time)
    TextView current_time;

    @Bind(R.id.con_rockercon)
    ImageView con_rockercon;

    @Bind(R.id.scale_num)
    TextView scale_num;

    @Bind(R.id.con_pathview)
    PathView pathview;

    @Bind(R.id.pitch_up_img)
    ImageView leftRUp;//前进

    @Bind(R.id.pitch_down_img)
    ImageView leftRDown;//后退

    @Bind(R.id.roll_left_img)
    ImageView leftRLeft;//左移

    @Bind(R.id.roll_right_img)
    ImageView leftRRight;//右移

    @Bind(R.id.left_up_img)
    ImageView leftUp;//上升

    @Bind(R.id.tip_image2)
    ImageView tip_image2;

    @Bind(R.id.tip_image1)
    ImageView tip_image1;

    @Bind(R.id.pitch_up_imgr)
    ImageView rightLUp;//前进

    @Bind(R.id.pitch_down_imgr)
    ImageView rightLDown;//后退

    @Bind(R.id.roll_left_imgr)
    ImageView rightLLeft;//左移

    @Bind(R.id.roll_right_imgr)
    ImageView rightLRight;//右移

    @Bind(R.id.con_return_control)
    ImageView return_control;

    @Bind(R.id.con_nohead)
    ImageView onhead;

    @Bind(R.id.left_down_imgr)
    ImageView rightDown;//下降

    @Bind(R.id.record_flag)
    ImageView record_flag;

    @Bind(R.id.gesture_thum)
    ImageView gesture_thum;

    @Bind(R.id.classic_left_layout)
    RelativeLayout classicLeft;

    @Bind(R.id.con_takeoff)
    ImageView con_takeoff;

    @Bind(R.id.con_land)
    ImageView con_land;

    @Bind(R.id.con_fix)
    Button con_fix;

    @Bind(R.id.choose_hd)
    ImageView choose_hd;

    @Bind(R.id.con_speed)
    ImageView btn_speed;

    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;

    @Bind(R.id.hd_con_vga2)
    ImageView switchCamera2;

    @Bind(R.id.con_calibration)
    ImageView calibration;

    @Bind(R.id.ptz_layout)
    RelativeLayout ptz_layout;

    @Bind(R.id.ptz_picture)
    ImageView ptz_picture;

    @Bind(R.id.con_return)
    ImageView con_return;

    @Bind(R.id.con_zhongli)
    ImageView zhongliBtn;

    @Bind(R.id.con_face)
    ImageView con_face;

    @Bind(R.id.con_hide)
    ImageView con_hide;

    @Bind(R.id.con_body)
    ImageView con_body;

    @Bind(R.id.con_backc)
    ImageView con_backc;

    @Bind(R.id.text_0)
    TextView text_0;

    @Bind(R.id.text_1)
    TextView text_1;

    @Bind(R.id.con_drawline)
    ImageView con_drawline;
    @Bind(R.id.con_filter)
    ImageView con_filter;

    @Bind(R.id.text_2)
    TextView text_2;

    @Bind(R.id.con_rl_stop)
    RelativeLayout con_stop;

    @Bind(R.id.con_tips)
    RelativeLayout con_tips;

    @Bind(R.id.con_tips1)
    RelativeLayout con_tips1;

    @Bind(R.id.text_3)
    TextView text_3;

    @Bind(R.id.con_takephoto)
    ImageView takephoto;

    @Bind(R.id.con_video)
    ImageView takevideo;

    @Bind(R.id.iv_add_music)
    ImageView ivAddMusic;

    @Bind(R.id.iv_music_del)
    ImageView ivMusicDel;

    @Bind(R.id.con_music)
    ImageView con_music;

    @Bind(R.id.con_rotate)
    ImageView con_rotate;

    @Bind(R.id.con_palm_follow)
    ImageView palm_follow;

    @Bind(R.id.tv_music_name)
    TextView tvMusicName;


    @Bind(R.id.con_menu)
    ImageView con_menu;

    @Bind(R.id.con_vr)
    ImageView vr;

    @Bind(R.id.con_roll)
    ImageView rollView;


    @Bind(R.id.text_mode)
    TextView modeText;

    @Bind(R.id.text_file)
    TextView fileText;

    @Bind(R.id.text_fly)
    TextView flyText;

    @Bind(R.id.con_file)
    ImageView con_file;

    @Bind(R.id.con_file1)
    ImageView con_file1;

    @Bind(R.id.con_panorama)
    ImageView con_panorama;

    @Bind(R.id.text_on)
    TextView onText;

    @Bind(R.id.con_palm)
    ImageView open_palmVideo;

    private TextView tvFPS;

    @Bind(R.id.mode_layout)
    ImageView mode_layout;

    @Bind(R.id.rocker_hide)
    RelativeLayout rocker_hide;

    @Bind(R.id.change_fix)
    Button change_fix;

    @Bind(R.id.motionView)
    MotionView motionView;

    @Bind(R.id.manualView)
    ManualView manualView;

    @Bind(R.id.rl_manualview)
    RelativeLayout rl_manual;

    @Bind(R.id.ctrl_progressbar)
    ProgressBar mLoadingView;

    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;

    @Bind(R.id.tranRudder)
    TranRockerBgView tranRudder;

    RockerBgView leftRudder_hide;
    RockerBgView rightRudder_hide;

    private boolean to1080P = false;
    private boolean canRecord = true;

    /**
     * This response callback does nothing. It only satisfies calls that require a listener and
     * ignores the result they deliver.
     */
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {}
    };

    /**
     * These paths start as empty strings rather than null, so string operations on them work
     * before any path is chosen.
     */
    private String savePathOfmpeg = "";
    private String savePathOfMedia = "";

    String recordDir;
    String oldVideoUrl;
    private String downloadDir;

    private int pictureWidth, pictureHeight, videoWidth, videoHeight, dataWidth, dataHeight;

    private boolean aWait;

    public int MAX_VID_DURATION;

    boolean selectedMusic;
    private boolean isKKDete;
    private int mCount;
    private int secondCount;
    /**
     * Final fields with no initializer here, such as face_model, body_model, plam_model,
     * awaitTime, mH264List, onNotifyListener, mReceiver, MSG_NET_RECONNECT, mHandler and mBufList,
     * must be assigned exactly once in every constructor, or the class will not compile.
     */
    private final int face_model;
    private final int body_model;
    private final int plam_model;
    private boolean hasFix;

    private Protocol1 protocol1;

    private ProtocolOfQuanzhi protocolHuiYuan;
    private boolean isManual;

    private int languageMode;

    private boolean isIJKPlayerOpen;
    private int mCameraType;
    private boolean isRecordPrepared;
    private boolean recordSrcData;
    private boolean isCapturePrepared;

    private int i_wifi_code;
    private MediaTask photoTask;
    float scaleWidth;
    float scaleWidthOld;

    private int filterNumber;
    private int splitNumber;
    private float videoScale;
    private float videoAngle;
    private int spotNumber;
    int waitTime;

    private IMediaController iMediaController;

    final long awaitTime;
    boolean rockerOff;
    private Runnable rcRunnable;
    Runnable holdRunnable;
    private Runnable thumRunnable;

    private boolean rotationSense;
    private boolean scaleSense;

    private Runnable xuanRunnable;

    boolean isRegistered;

    private Handler.Callback handlerCallback;

    private boolean clickButton;

    private boolean bFirstFrame_video;
    private boolean mRefreshData;
    /**
     * These arrays are passed around as one-element out-parameters, so a call can write its
     * results into index 0.
     */
    int[] m_handleVideoCodec;
    int[] out_yuv420Size;
    int[] out_width;
    int[] out_heigh;
    byte[] out_yuv420;
    byte[] temp_yuv420;

    View.OnTouchListener onRectTouch;
    View.OnTouchListener onRudderLTouch;
    View.OnTouchListener onRudderRTouch;
    View.OnTouchListener viewTouch;

    private ExecutorService faceBodyThreadExecutor;

    private String lastData;

    private List<GestureInfo> mGestureInfos;
    private List<Rect> mRects;
    private Rect mRect;
    private Rect palmRect;
    private boolean candete;

    /**
     * LinkedBlockingQueue is thread-safe, so one thread can add encoded byte arrays while a
     * decoding thread takes them. take() blocks while the queue is empty.
     */
    private final LinkedBlockingQueue<byte[]> mH264List;
    private boolean decodecRunning;

    /**
     * sendHandler posts work onto sendThread. The HandlerThread has to be started before a Handler
     * can be built on its Looper, and it keeps running until it is quit.
     */
    private Handler sendHandler;
    private HandlerThread sendThread;


    private Handler workHandler;
    private Handler mUIHandler;
    private Handler rcHandler;
    private Handler hRecFlag;
    private Handler hRecTime;

    private boolean isTaking;

    private float stopParam;
    private int screenMianji;
    private boolean firstChoose;
    private boolean firstFollow;
    private int firstCenterW;
    boolean first_init;

    private final OnNotifyListener onNotifyListener;

    private final BroadcastReceiver mReceiver;

    private boolean isAdjustResolution;

    private final int MSG_NET_RECONNECT;

    boolean rtsSuccess;

    /**
     * A final Handler is built once per activity instance. Messages still queued on it keep a
     * reference to the activity until they are handled or removed.
     */
    private final Handler mHandler;

    private boolean chooseFix;

    private int i;
    private int j;

    /**
     * This field is static and public, so it is shared by every instance of this activity and
     * lives longer than any single one of them.
     */
    public static MainApplication mApplication;

    private boolean isSentOpenRtsCmd;

    int[] vPort;
    int[] aPort;
    boolean b_createSeocket;
    /**
     * A second thread-safe queue of byte arrays, with the same blocking behaviour as mH264List.
     */
    private final LinkedBlockingQueue<byte[]> mBufList;
    int type_video;
    boolean Recording;
    private boolean Recording1;
    private boolean isNeedZoomImg;
    private Runnable runnable_save_video;
    private BitmapFactory.Options bitmapOptions;
    private Runnable runnable_scale_video;
    private IActionListener<StreamInfo> mIActionListener;
    private boolean mFirst;
    private int timeR;
    private boolean udpMode;
    private boolean openAgain;
    long stt;
    private OnRealTimeListener realtimePlayerListener;
    private RealtimeStream mRealtimeStream;

    // YUV plane buffers
    int w_h;
    byte[] pY;
    byte[] pU;
    byte[] pV;
    boolean canStopAvcCodec;
    private AvcEncoder avcCodec;
    private AvcDecoder mAvcDecoder;
    private byte[] aData;
    /**
     * Each entry of textQueue is its own byte array, and those arrays can differ in length.
     */
    byte[][] textQueue;

    private int frameRateTime;
    private int frameTotalEnd;
    private int frameTotalSave;
    private long frameTime;

    int downTIme;
    int totalTimeD;
    private int downloadSpeed;
    Runnable downloadRunnable;
    private MyProgressBar download_progress;

    Song song;

    private boolean mDetectionHand;
    private boolean mDetectionFace;

    private ZHThinkjoyGesture mGesture;
    private float cBodyWidth;
    private float cPalmWidth;

    private double twoPointDistance;
    private double down2CenterDistance;
    private double move2CenterDistance;
    private double rotationSpeed;

    private boolean resetRotaton;
    private boolean isCanTouch;

    private int point_num;
    private float pivotX, pivotY, pivotoldX, pivotoldY;

    private int degreeSelf;
    private float scaleSelf;
    private float initHeight;
    private float initWidth;
    private float mHeightRatio;
    private float mWidthRatio;
    private float pScreenWidth;
    private int mWheelRadius;
    int mStep;

    private String msgContent;
    private String news;

    private List<FileInfo> dataList;
    private List<FileInfo> photoInfoList;

    private float xRightEvent;
    private float yRightEvent;
    private float xLeftEvent;
    private float yLeftEvent;

    private float rudderLessX;
    private float rudderLessY;


    private String color;
    private String colorG;


    private boolean followFaceMode;
    private boolean palmVideo;
    private boolean followPalm;
    private boolean isVga;

    /**
     * A fixed 4-byte buffer. Any index from 0 to 3 is valid, and writing past index 3 throws an
     * ArrayIndexOutOfBoundsException.
     */
    byte[] texts = new byte[4];

    private float downX;
    private float downY;

    private Runnable recTimeThread;
    Runnable recFlagThread;
    private boolean isOnPause;
    private boolean isVr;
    private boolean isRoll;

    private Runnable switchCameraRunnable;
    private boolean isRev;

    private boolean menuShow;
    boolean canLand;
    private boolean flyMode;
    private boolean isFrontCamera;
    private boolean isFix;
    private boolean isRoker;
    private boolean isRecording;
    private int speed, isSpeed;
    private MicroTrimView.ICallBack trim1CB;
    private MicroTrimView.ICallBack trim2CB;
    private MicroTrimView.ICallBack trim3CB;
    private MicroTrimView.ICallBack trim4CB;
    private boolean isStarted;
    private boolean connectedS;
    private boolean lost_net;
    String KEY_SERVICE_CMD;
    private boolean booleanConnect;
    private boolean longPress;
    private byte channel1;
    private byte channel2;
    private int channel;
    private boolean classicalSend;

    private List<FileInfo> selectedList;

    private boolean isPanorama, isPanoramaA;
    int panoN;
    private int panoSpeed;
    private boolean isRotate;

    private boolean isHided;
    private boolean isMVMode;
    private boolean isShowPtz;
    boolean firstRotate;
    boolean takePho;

    private IGpsListener iGpsListener;

    private UDPClientGPS clientGPS;
    /**
     * Bitmaps held in these fields keep their pixel memory alive until the field is cleared or the
     * bitmap is recycled.
     */
    private Bitmap bmp;
    private Bitmap mBitmap;
    private Countdown mCountdown;
    private long mCurTime;
    private long mExitTime;
    private long mLastTime;
    /**
     * OpenCV Mat objects hold native memory that the Java garbage collector does not track, so
     * they are freed with release() rather than by dropping the reference.
     */
    private Mat mMat;
    private Mat mMatGray;
    /**
     * A MediaScannerConnection has to be connected before a scan is requested, and disconnected
     * when it is no longer needed.
     */
    private MediaScannerConnection mMediaScannerConnection;
    private BitmapFactory.Options mOptions;
    private Paint mPaint2;
    private VideoRecord mRecordVideo;
    private RectView mRectView;
    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    private VideoCapture mVideoCapture;
    private ZoomImageThread mZoomImageThread;
    private CyvoRo cyvoRo;
    private DisplayMetrics dm;
    private EditText editText;
    private SharedPreferences.Editor editor;
    private LinearLayout hide_layout;
    private SeekBar musicProgress;
    private WaitingDialog waitingDialog;

    private boolean drawline;
    private int fileOp;
    private boolean flightMode;
    private boolean isBodyFollowShow;
    private boolean isEditMode;
    private boolean isFlagShow;
    private boolean isGestureShow;
    private boolean isHold;
    private boolean isLoading;
    private boolean isMotion;
    private boolean isMusicShow;
    private boolean isPalmFollowShow;
    private boolean isPanoShow;
    private boolean isProjection;
    private boolean isRollShow;
    private boolean isSelectAll;
    private boolean isSwitchCamera;
    private boolean issave;
    private boolean nohead;
    private boolean online;
    private int operationgMode;
    private int playbackMode;
    private int recordStatus;
    private int retryNum;
    private int revstate;
    private boolean rightmode;
}
