/*
 * Runs the manual flight screen for a camera drone: it shows the live camera stream, turns
 * on-screen sticks, buttons, tilt and detected faces or palms into four stick channels, and sends
 * them to the device. Widgets and detection threads write the channels into protocol1; rcRunnable,
 * on the sendData HandlerThread, packs them and sends them as hex with command "0139" every 40 ms,
 * while workHandler messages on the same looper set channels back to the -128 byte after short
 * delays. Device replies arrive as broadcasts in DeviceBroadcastReceiver, which opens or resizes
 * the stream and attaches onRTStreamListener. Frames from that listener are drawn into the
 * MjpegViews and also feed photo, phone-side recording, panorama stitching and the detection
 * threads through the shared mBitmap. onCreate starts the HandlerThread and workHandler, onResume
 * binds sendHandler to the same looper, and onDestroy clears all three before quitting the looper.
 */
package com.raltenia.rxdrone;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolCallback;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.SettingChange;
import com.fh.util.ToastUtils;
import com.fh.util.ZoomImageThread;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;
import com.valtetor.util.CommandManager;
import com.valtetor.view.annotation.ViewInject;
import com.cyvoro.CyvoRo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import com.raltenia.widget.AvcEncoder;
import com.raltenia.widget.LeftRockerBgView;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.MicroTrimView;
import com.raltenia.widget.MjpegView;
import com.raltenia.widget.MotionView;
import com.raltenia.widget.MyProgressBar;
import com.raltenia.widget.PathView;
import com.raltenia.widget.RectView;
import com.raltenia.widget.RockerBgView;
import com.raltenia.widget.TranRockerBgView;
import java.util.concurrent.ExecutorService;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.utils.ObjectDetector;
import android.graphics.Rect;
import com.fh.beans.StreamInfo;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.udp.IActionListener;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import android.graphics.Point;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.jieli.lib.stream.util.Dbug;
import com.libyuv.util.YuvUtil;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import org.opencv.core.CvType;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.util.ZoomJpgThread;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.valtetor.ViewUtils;
import com.nortavel.openCVJni;
import com.raltenia.bean.BaseActivity;
import com.raltenia.service.CommunicationService;
import java.io.File;
import java.util.concurrent.Executors;
import org.opencv.android.Utils;
import org.opencv.imgproc.Imgproc;
import android.content.IntentFilter;
import com.fh.listener.RudderListener;
import com.fh.util.MsgCallback;
import android.content.res.Configuration;
import android.view.KeyEvent;
import com.fh.util.ActivtyUtil;
import com.valtetor.view.annotation.event.OnClick;
import com.raltenia.dialog.MasterHelpDialog;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.os.Environment;
import com.daldanex.activity.AlbumListActivity;
import com.raltenia.dialog.EditDialog;
import android.app.Activity;
import com.fh.hdutil.BitmapUtil;
import com.fh.util.StorageUtil;
import com.fh.util.TimeFormate;
import android.net.Uri;
import com.daldanex.utils.MusicControlUtils;
import java.util.Timer;
import java.util.TimerTask;
import android.os.CountDownTimer;
import com.fh.util.TimeFormate;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.utils.DateUtil;
import com.raltenia.bean.FileInfo;
import com.raltenia.dialog.RenderDialog;
import io.microshow.rxffmpeg.VideoUitls;
import android.content.BroadcastReceiver;
import android.content.Context;
import com.jieli.lib.stream.beans.StateInfo;
import com.valtetor.util.PreferencesHelper;
import com.raltenia.widget.MyCountTimer;

/**
 * Also receives AVIStreamer record callbacks (onCompletion, onError, onStart) and VideoManager
 * merge callbacks (onSuccess, onFailure, onProgress) for the music-video feature; the record
 * callbacks take no action.
 */
public class ManualCtrlActivity extends BaseActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {


	public static long PBStartTime = 0;

	public static long PBStopTime = 0;

	private long aa;
	private long bb;

	/**
	 * Created by startZoomImgThread, fed through addZoomData and released by stopZoomImgThread;
	 * its results come back through mIActionListener, which writes them into mAVIStreamer.
	 */
	private ZoomImageThread mZoomImageThread;

	private LayoutInflater inflater;


	@ViewInject(R.id.con_back)
	private ImageView con_back;


	private DisplayMetrics dm;

	private static final String TAG = "PreviewActivityTAG";


	@ViewInject(R.id.manualView_ma)
	private ManualView manualView;


	/**
	 * Screen size divided by the first decoded frame's size, set once per stream in onVideo.
	 * Detection rectangles in frame pixels are multiplied by these to reach screen pixels, and
	 * rectTouch divides by them to go back; with a 1920-px screen and a 1280-px frame the width
	 * ratio is 1.5.
	 */
	private float mWidthRatio;
	private float mHeightRatio;


	/**
	 * Created in onCreate and listening on its own socket; frames reach onRTStreamListener only
	 * after a 0050 or 0061 reply attaches the listener, and a close reply with no size switch
	 * pending detaches it.
	 */
	private AVPlayer mAVPlayer;

	private AVIStreamer mAVIStreamer;

	private CommandHub mCommandHub;//协议管理对象

	/**
	 * Holds the last status value the device reported for each command number; getDeviceStatus
	 * returns it, and an empty result is treated as "nothing cached" by the callers here.
	 */
	private CommandManager mCommandManager;

	/**
	 * A new encoder is built for each recording in takeVideo; MjpegView pushes rendered Mats into
	 * its MATQueue until StopThread is called.
	 */
	private AvcEncoder avcCodec;

	private ExecutorService mExecutorService;

	private boolean isRecOn = false;

	/**
	 * Time of the latest ACTION_DOWN on the video view; viewTouch copies it to mLastTime first, so
	 * the pair spans two taps and a gap under 300 ms counts as a double tap.
	 */
	private long mCurTime;

	/**
	 * Obtained and initialised in onCreate and used only by the startDetection thread, which
	 * passes it the shared mBitmap.
	 */
	private ZHThinkjoyGesture mGesture;
	/**
	 * Set from the music picker result; its path is played during recording and its duration sets
	 * the countdown, progress bar and merge input.
	 */
	Song song;



	/**
	 * MSG_TAKE_VIDEO is 0xABC0, that is 43968, so the chain gives 43969 for photo, 43970 for
	 * browse and 43971 for the recording UI; mHandler switches on those decimal values.
	 */
	private static final int MSG_TAKE_VIDEO = 0xABC0;
	private static final int MSG_TAKE_PHOTO = MSG_TAKE_VIDEO+1;
	private static final int MSG_BROWSE_FILE = MSG_TAKE_PHOTO+1;
	private static final int MSG_UPDATE_RECORDING_UI = MSG_BROWSE_FILE+1;

	/**
	 * Digit table for toHex: index 0 to 15 gives the uppercase hex character.
	 */
	private static final String HEX = "0123456789ABCDEF";


	//视频分辨率
	private int videoWidth = 1280;
	/**
	 * Size given to the phone-side H.264 encoder when not in the VGA view; onCreate chooses
	 * 1920x1080 only when MainApplication.VIDEO_SIZE is 1080 and 1280x720 otherwise.
	 */
	private int videoHeight = 720;
	/**
	 * showMenu shows con_fix only while this is true and WIFI_Name is not 1.
	 */
	private boolean hasFix = false;

	/**
	 * 录像时间标记计数
	 */
	private int secondCount = 0;

	/**
	 * Distance of the first finger from the screen centre at ACTION_DOWN; in rotate mode the
	 * change from this distance while dragging sets the zoom.
	 */
	private double down2CenterDistance;
	private double move2CenterDistance;

	/**
	 * Speed of the last flick in pixels per millisecond, taken from viewTouch; xuanRunnable turns
	 * the view by 2 + rotationSpeed*3 degrees per step.
	 */
	private double rotationSpeed;


	/**
	 * 闪动标记 录像中
	 */
	@ViewInject(R.id.record_flag)
	private ImageView record_flag;




	@ViewInject(R.id.con_takephoto)
	private ImageView takephoto;

	@ViewInject(R.id.con_takeoff)
	private ImageView con_takeoff;

	@ViewInject(R.id.con_body)
	private ImageView con_body;



	//专家模式
	@ViewInject(R.id.mode_layout)
	private ImageView mode_layout;



	@ViewInject(R.id.con_menu)
	private ImageView con_menu;



	@ViewInject(R.id.tv_music_name)
	private TextView tvMusicName;

	@ViewInject(R.id.iv_music_del)
	private ImageView ivMusicDel;

	@ViewInject(R.id.current_time)
	TextView current_time;
	@ViewInject(R.id.total_time)
	TextView total_time;
	/**
	 * time is raised by one on every timerunnable run; mStep counts motion callbacks reporting no
	 * step while the motion button is held, and every 70th resets channel 2.
	 */
	int time;
	int mStep;//按钮按住的循环步子
	boolean stop;

	@ViewInject(R.id.con_rl_stop)
	private RelativeLayout con_stop;

	/**
	 * 虚拟摇杆
	 */
	@ViewInject(R.id.con_rockercon)
	private ImageView con_rockercon;


	/**
	 * 录像时间
	 */
	@ViewInject(R.id.tvRecTime)
	private TextView tvRecTime ;

	@ViewInject(R.id.gesture_thum)
	private ImageView gesture_thum;





	@ViewInject(R.id.rl_manualview_ma)
	private RelativeLayout rl_manual;


	int mvalue = 0;


	/**
	 * Set true in onCreate and false in onDestroy.
	 */
	private boolean sendFlag;//发送线程标识

	/**
	 * Bound in onResume to the sendData thread's looper; it runs rcRunnable, so the 40 ms send
	 * loop never runs on the UI thread.
	 */
	private Handler sendHandler;




	private ObjectDetector mPalmDetector;



	/**
	 * Found by id in initView; its max is the song length in seconds and Countdown moves it once
	 * per second during a music recording.
	 */
	private SeekBar musicProgress;


	@ViewInject(R.id.con_fix)
	private Button con_fix;


	@ViewInject(R.id.con_ll_trim)
	private LinearLayout ll_trim;

	/**
	 * The four trim controls; setTrim attaches trim1CB to trim4CB and restores saved positions
	 * when "saveparam" is on.
	 */
	@ViewInject(R.id.trim_1)
	private MicroTrimView trim1;
	@ViewInject(R.id.trim_2)
	private MicroTrimView trim2;
	@ViewInject(R.id.trim_3)
	private MicroTrimView trim3;
	@ViewInject(R.id.trim_4)
	private MicroTrimView trim4;



	/**
	 * initHeight is half the screen height, set from the first frame, and is the vertical target
	 * that sendFollowData steers a tracked rectangle's centre toward.
	 */
	private float initWidth;
	private float initHeight;

	/**
	 * maxH and maxW are half the extra pixels a zoom adds to the stream size and bound the PTZ
	 * pan; at scale 2.0 with a 1280-wide stream maxW is (2560-1280)/2 = 640.
	 */
	float maxH;
	/**
	 * 缩放设置
	 */
	float maxW;


	//下载相关
	private MyProgressBar download_progress;


	private int serialHandle = 0;


	private static final long DEFAULT_VIDEO_SIZE = 100 * 1024 * 1024;


	/**
	 * Half the screen width, set from the first frame; sendFollowData treats centres within 80 px
	 * (flight mode) or 70 px (other modes) of it as centred and leaves channel 4 at 128.
	 */
	private float pScreenWidth;


	// Language
	private int languageMode;
	private SettingChange setLanguage;


	//单独处理摇杆数据发送的线程
	/**
	 * action send wifi data protocol thread
	 */
	private HandlerThread sendThread ;


	/**
	 * Cleared by rockercon when the rocker is turned off and in onDestroy.
	 */
	private boolean sendData = true;
	/**
	 * Same bounds that setScaleOfIjk applies with literal values, so changing one pair without the
	 * other lets zoom drift out of step.
	 */
	public static final float SCALE_MAX = 4.0f;
	private static final float SCALE_MIN = 0.2f;




	/**
	 * Editor on the "data" preferences from getEditor; the trim callbacks and setEditor write
	 * through it and commit at once.
	 */
	private SharedPreferences.Editor editor;

	private SharedPreferences sp;

	private PackageInfo info;


	/**
	 * Rocker centre minus the wheel radius, stored on ACTION_DOWN so later move coordinates can be
	 * made relative to where the hidden rocker was laid out.
	 */
	private float xLeftEvent;

	private float yLeftEvent;

	private float xRightEvent; //右摇杆动画初始点

	private float yRightEvent; //右摇杆动画初始点

	private static final int DEFAULT_INTERVAL_TIME = 600;


	// Flight mode
	private boolean flightMode = true;

	private int mTransMode = 1;

	/**
	 * Both protocol objects live as long as the activity. The stick values are written to
	 * protocol1, and rcRunnable copies them into protocolHuiYuan before each send.
	 * Channel values written here by sendFollowData are held only briefly; delayed workHandler
	 * messages restore them.
	 */
	private Protocol1 protocol1 = new Protocol1(); //摇杆数据对象
	private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();

	ProtocolCallback pcb = new ProtocolCallback();


	/**
	 * DCIM/Camera under external storage, created by initFile; merged and converted MP4 files are
	 * written here.
	 */
	String recordDir;


	@ViewInject(R.id.tvBitRate)
	private TextView tvBitRate;

	private TextView tvFPS;



	/**
	 * Cycles 0, 1, 2 on each speed click; after 2 it is set to -1 so the next increment returns to
	 * 0.
	 */
	private int speed;

	//视频流
	/**
	 * 播放控件示例
	 */
	@ViewInject(R.id.jpegview)
	private MjpegView mjpegView;//显示视频的View
	@ViewInject(R.id.jpegview1)
	private MjpegView mjpegView1;


	@ViewInject(R.id.con_music)
	private ImageView con_music;




	@ViewInject(R.id.con_hide)
	private ImageView con_hide;


	@ViewInject(R.id.con_rev)
	private ImageView con_rev;

	@ViewInject(R.id.con_panorama)
	ImageView con_panorama;



	@ViewInject(R.id.con_music_select)
	private ImageView con_music_select;


	@ViewInject(R.id.con_tips)
	RelativeLayout con_tips;

	@ViewInject(R.id.con_tips1)
	RelativeLayout con_tips1;

	@ViewInject(R.id.tip_image1)
	ImageView tip_image1;
	@ViewInject(R.id.tip_image2)
	ImageView tip_image2;
	@ViewInject(R.id.tip_text1)
	TextView tip_text1;
	@ViewInject(R.id.tip_text2)
	TextView tip_text2;
	@ViewInject(R.id.tip_text3)
	TextView tip_text3;



	@ViewInject(R.id.con_speed)
	private ImageView btn_speed;


	@ViewInject(R.id.ptz_picture)
	private ImageView ptz_picture;

	@ViewInject(R.id.ptz_layout)
	private RelativeLayout ptz_layout;



	/**
	 * Panorama stitcher, created on the first saveMergePicture call and released after each
	 * stitch, whether it succeeds or fails.
	 */
	private CyvoRo cyvoRo;


	@ViewInject(R.id.con_drawline)
	private ImageView con_drawline;


	/**
	 * 旋转下拉菜单
	 */
	@ViewInject(R.id.con_rotate)
	private ImageView con_rotate;


	@ViewInject(R.id.con_land)
	private ImageView con_land;


	/*-------------------缩放--------------------*/
	/**
	 * 归位按钮
	 */
	@ViewInject(R.id.con_return_control)
	private ImageView return_control;


	/**
	 * Width a tracked body should have on screen: 4/13 of the screen width, so 590 px on a 1920-px
	 * screen; sendFollowData drives forward or back toward it.
	 */
	private float cBodyWidth;

	@ViewInject(R.id.con_calibration)
	private ImageView calibration;


	@ViewInject(R.id.con_palm)
	private ImageView open_palmVideo;

	@ViewInject(R.id.con_palm_follow)
	private ImageView palm_follow;



    boolean shace = true;


	private PackageManager manager;

	/**
	 * Current spin angle in whole degrees for xuanRunnable; it stops and resets to 0 once the
	 * angle leaves the range -720 to 720, that is after two full turns either way.
	 */
	private int degreeSelf;

	/**
	 * Pulse scale used while spinning; it moves 0.07 per step and changes direction once it drops
	 * below 0.1 or rises above 1.3.
	 */
	private float scaleSelf;

	/**
	 * Value written to channel 4 while a panorama step turns: the dialog value plus 150, so the
	 * default 30 gives 180 and the range 0 to 100 gives 150 to 250.
	 */
	private int panoSpeed;
	/**
	 * Number of panorama frames captured so far; the tenth triggers stitching and the count is
	 * reset to 0 once stitching ends, while panoImage refuses to start while it is above 0.
	 */
	private int panoN;


	private boolean arm;
	/**
	 * Toggled by vga(); while set, master mode and panorama are refused and the next stream is
	 * opened with size position 0.
	 */
	private boolean isVga;


	/**
	 * Target on-screen width of a palm or face, a tenth of the screen width (192 px on a 1920-px
	 * screen).
	 */
	private float cPalmWidth;

	/**
	 * ARGB_4444 copy of the last photo shown as a thumbnail; thumRunnable and onDestroy recycle it
	 * and set it to null.
	 */
	private Bitmap bmp;


	//录像
	@ViewInject(R.id.con_video)
	private ImageView takevideo;

	@ViewInject(R.id.rocker_hide)
	private RelativeLayout rocker_hide; //摇杆图片隐藏区

	/**
	 * True from panorama confirmation until stitching ends; while set, downloadRunnable does not
	 * repost itself, and each captured frame advances the bar instead.
	 */
	private boolean isPanorama;

	/**
	 * Armed by message 35 and cleared by the next onVideo frame, so exactly one frame is captured
	 * per panorama step.
	 */
	private boolean isPanoramaA;

    private boolean isFlagShow = false;

	private boolean menuShow;//menu标识

	/**
	 * Read from the "hold_mode" intent extra; while set, the workHandler messages leave the
	 * channels untouched and channel 3 starts at 0 instead of the -128 byte.
	 */
	private boolean isHold; //定高状态标记

	/**
	 * Main-thread handler created in onResume; holdRunnable is posted on it one second after each
	 * one-shot command.
	 */
	private Handler holdHandler;

	private RockerBgView rightRudder_hide; //右摇杆图片
	private RockerBgView leftRudder_hide; //左摇杆图片

	@ViewInject(R.id.topRudder_ma)
	private LeftRockerBgView topRudder;

	@ViewInject(R.id.tranRudder)
	private TranRockerBgView tranRudder;

	@ViewInject(R.id.con_return)
	private ImageView con_return;
	@ViewInject(R.id.right_layout_hide)
	private View right_layout_hide; //右摇杆判断区范围

	@ViewInject(R.id.left_layout_hide)
	private View left_layout_hide; //左摇杆判断区范围

	@ViewInject(R.id.con_zhongli)
	private ImageView   motionBtn;


	@ViewInject(R.id.motionView)
	private MotionView   motionView;


	public MainApplication mApplication;


	private boolean isViewMode = false;

	@ViewInject(R.id.con_pathview)
	private PathView pathview;




	/**
	 * Read from the "online" intent extra; when false most buttons do nothing and rcRunnable keeps
	 * rescheduling itself without sending.
	 */
	private boolean online;//WIFI是否连接


	@ViewInject(R.id.h_ac)
	RelativeLayout h_ac;


	//on/off文字
	/**
	 * 控制文本框
	 */
	@ViewInject(R.id.text_on)
	private TextView onText;
	//模式文字（飞行模式/专家模式）
	/**
	 * 模式文本框
	 */
	@ViewInject(R.id.text_mode)
	private TextView modeText;

	/**
	 * 飞行文本框
	 */
	@ViewInject(R.id.text_fly)
	private TextView flyText;

	/**
	 * 拍照文本框
	 */
	@ViewInject(R.id.text_file)
	private TextView fileText;



	@ViewInject(R.id.con_filter)
	private ImageView con_filter;


	@ViewInject(R.id.con_nohead)
	private ImageView onhead;




	@ViewInject(R.id.left_down_img_ma)
	private ImageView leftDown;

	@ViewInject(R.id.left_up_img_ma)
	private ImageView leftUp;


	@ViewInject(R.id.roll_left_img_ma)
	private ImageView leftRLeft;

	@ViewInject(R.id.roll_right_img_ma)
	private ImageView leftRRight;

	@ViewInject(R.id.pitch_up_img_ma)
	private ImageView leftRUp;

	@ViewInject(R.id.pitch_down_img_ma)
	private ImageView leftRDown;

	@ViewInject(R.id.classic_left_layout_ma)
	private RelativeLayout classicLeft;

	@ViewInject(R.id.classic_right_layout_ma)
	private RelativeLayout classicRight;

	@ViewInject(R.id.righthand_classic_left_layout_ma)
	private RelativeLayout rightClassicLeft;

	@ViewInject(R.id.righthand_classic_right_layout_ma)
	private RelativeLayout rightClassicRight;



	/*右手*/
	@ViewInject(R.id.roll_left_imgr_ma)
	private ImageView rightLLeft;

	@ViewInject(R.id.roll_right_imgr_ma)
	private ImageView rightLRight;

	@ViewInject(R.id.pitch_up_imgr_ma)
	private ImageView rightLUp;

	@ViewInject(R.id.pitch_down_imgr_ma)
	private ImageView rightLDown;

	@ViewInject(R.id.left_up_imgr_ma)
	private ImageView rightUp;

	@ViewInject(R.id.left_down_imgr_ma)
	private ImageView rightDown;
	//右手模式幅度设置
	@ViewInject(R.id.motion_right_ma)
	private Button rightmotion;
	//左手模式幅度设置
	@ViewInject(R.id.motion_left_ma)
	private Button leftmotion;
	@ViewInject(R.id.waitting)
	TextView waitting;

	@ViewInject(R.id.con_file_ma)
	private ImageView con_file;
	@ViewInject(R.id.con_file1)
	private ImageView con_file1;

	@ViewInject(R.id.con_vr)
	private ImageView vr;

	//视角开关
	@ViewInject(R.id.con_vga)
	private ImageView switchCamera;
	@ViewInject(R.id.con_vga2)
	private ImageView switchCamera2;
	@ViewInject(R.id.con_time)
	private ImageView tv_time;

    @ViewInject(R.id.rl_rec_time)
    private RelativeLayout rl_rec_time;

    /**
     * Set to "G" once the face detector reports a G rectangle; after that, rectangles of other
     * colours are not drawn and only schedule a channel reset. Mode changes put it back to "R".
     */
    String colorG = "R";
	//是重力还是触屏模式
	private boolean isManual = true; //操作方式 支持重力控制

	// Control mode
	private int operationgMode;//操作模式


	/**
	 * True while trail drawing is on; setMode, rockercon and toMVmode refuse to act while it is
	 * set.
	 */
	private boolean drawline = false;
	private boolean nohead = false;
	@ViewInject(R.id.con_face)
	private ImageView con_face;

	//视角调整按钮
	@ViewInject(R.id.con_roll)
	private ImageView rollView;

	//绘制矩形框
	private RectView mRectView;

	private View view;

	/**
	 * Current progress step; the bar is done once it reaches totalTimeD (10), and panorama sets it
	 * from panoN before each step.
	 */
	int downTIme = 0;

	int totalTimeD = 10;

	/**
	 * Milliseconds between progress steps when the bar advances on its own.
	 */
	private int downloadSpeed = 750;

	/**
	 * Countdown for music recordings, created by startTimer and discarded by cancelTimer, so each
	 * recording gets a fresh timer.
	 */
	private Countdown mCountdown;
	/**
	 * True while gravity control is on; motion values move channels 1 and 2 only while it is set
	 * and the motion button is held.
	 */
	private boolean grayFlag = false;

	/**
	 * Runs on the sendData thread with handlerCallback; follow and rocker code post delayed what
	 * values 1 and 20 to 23 to it to set channels back to -128.
	 */
	private Handler workHandler;

	/**
	 * 闪动标记 录像中--处理类
	 */
	private Handler hRecFlag;
	/**
	 * 录像时间--处理类
	 */
	private Handler hRecTime;

	/**
	 * Set by vga(); when the following stream-close reply succeeds, a set flag reopens the stream
	 * at currentSizePosition and a clear flag detaches the frame listener instead.
	 */
	private boolean isSelectRTSLevel = false;




	/**
	 * While set, two-finger zoom is ignored, the second MjpegView is shown, and PTZ, panorama and
	 * MV mode are refused.
	 */
	private boolean isVr = false; // vr模式




	/**
	 * Container shown with the hidden rockers in operation mode 3; found by id in initView.
	 */
	private LinearLayout hide_layout;

	/**
	 * Name of the last JPEG given to startZoomJpegThread; a repeat of the same name is skipped.
	 */
	private String lastFileName;

	private boolean isRev = false;

	/**
	 * Path of the last encoder output; mergeLocationVideo mixes music into it and onSuccess
	 * deletes it once the merged copy exists.
	 */
	String oldVideoUrl;


	//左右手模式
	//左右手切换标识
	private boolean rightmode; //摇杆操作模式

	/**
	 * issave is the "saveparam" preference: trims are stored and restored only when it is true.
	 * yuvtest makes onVideo run one NV12 conversion and log how many milliseconds it took.
	 */
	private boolean issave;
	private boolean yuvtest;
	// 照片相关
	private String savePhotoName;
	/**
	 * Folder and file name of the photo being saved; startZoomJpegThread's success toast shows
	 * savePhotoName.
	 */
	private String savePhotoPath;


	/**
	 * Zoom label shown during a two-finger pinch and hidden when a finger lifts.
	 */
	@ViewInject(R.id.scale_num)
	TextView scale_num;

	private boolean isFill = true; //专/固显示


	/**
	 * 录像码流的宽度
	 * Size of the live stream as last reported by a 0050 reply (params 3 and 4). A 0061 reply also
	 * overwrites dataHeight.
	 */
	private int dataWidth = 1280;
	/**
	 * 录像码流的高度
	 */
	private int dataHeight = 720;
	/**
	 * Size chosen for saved recordings on each 0050 reply from the stream size and
	 * currentSizePosition.
	 */
	private int videoSaveWidth = 1280;
	private int videoSaveHeight = 720;

	//实时流帧率
	private int frameRate = 15;
	// 无卡录像最大录制时长
	private int noCardRecordMax = 30;
	private int deviceVideoTime = 0;

	// 无卡录像，无卡设置
	/**
	 * 无卡录像
	 */
	private boolean noCardRecording = false;
	/**
	 * Set by startNoCardTaking and cleared by 0001 and sdcard-online broadcasts; while set,
	 * takePhoto shows a wait toast instead of grabbing a frame.
	 */
	private boolean noCardTaking = false;


	// 记录上一次闪光灯是否打开
	private boolean isOpenFlash = false;
	/**
	 * Guards the 0050 open command so it is sent once until a reply clears the flag; a failed 0050
	 * reply also clears it.
	 */
	private boolean isCmdSend = false;

	//前后视
	private boolean cameraType = true;

	/**
	 * Stream light level. Only values 0..16 from a 0057 reply replace it; a 0050 reply sets it
	 * from param 5 with no range check.
	 */
	// light controller params.
	private int light = 0;

	//动态 开启关闭状态
	private boolean isVideoTask = false;

	//抓拍
	private boolean isPhotoTask = false;

	private boolean isInitData = false;
	//前视实时流相关
	private boolean is720PFirst = false;
	/**
	 * Once a frame interval other than 66666 has been reported, later 66666 replies no longer
	 * change frameRate.
	 */
	private boolean is25RFirst = false;

	private int currentSizePosition = 1;//0代表视频640窗口   1代表视频1080P窗口




    private final int MSG_NET_RECONNECT = 0xf1;
	/**
	 * First parameter of the last 3100 reply; rev() sends 1 when it is 0 and 0 otherwise.
	 */
	private int mState;

    /**
     * Runs on the sendData thread. what 1 sets all four channels to the -128 byte, the same bit
     * pattern as the 0x80 written on button release; 20 to 23 do the same for channel 1, 2, 3 or 4
     * alone. Hold mode skips all of these so altitude values stay. what 2 closes the socket and 11
     * finishes the activity.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        if (!isHold) {
                            protocol1.setChannel1((byte) -128);
                            protocol1.setChannel2((byte) -128);
                            protocol1.setChannel3((byte) -128);
                            protocol1.setChannel4((byte) -128);
                        }
                        break;
                    case 2:
                        Dbug.i("123456", "SERVICE_CMD_DISCONNECT_CTP-HD");
                        if (mApplication != null) {
                            mApplication.CloseSocket();
                        }
                        break;
                    case 9:
                        if (!ClientManager.getClient().isConnected()) {
                        }
                        break;
                    case 11:
                        finish();
                        break;
                    case 20:
                        if (!isHold)
                            protocol1.setChannel1((byte) -128);
                        break;
                    case 21:
                        if (!isHold)
                            protocol1.setChannel2((byte) -128);
                        break;
                    case 22:
                        if (!isHold)
                            protocol1.setChannel3((byte) -128);
                        break;
                    case 23:
                        if (!isHold)
                            protocol1.setChannel4((byte) -128);
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };

    /**
     * 抓拍
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                // mHandler runs on the main looper, since the activity is built on the main
                // thread. 17 hides the wait label, 28 starts the music merge, 29 hides the tips,
                // 35 arms a panorama step, 43968 runs the video command chain and 43969 the photo
                // chain.
                if (mCommandHub == null) {
                    mCommandHub = CommandHub.getInstance();
                }

                switch (msg.what) {
                    case 17:
                        waitting.setVisibility(View.GONE);
                        break;
                    case 28:
                        mergeLocationVideo(song);
                        break;
                    case 29:
                        con_tips.setVisibility(View.GONE);
                        con_tips1.setVisibility(View.GONE);
                        tip_text3.setVisibility(View.GONE);
                        break;

                    // Ends a panorama turn: channel 4 back to centre, any queued duplicate
                    // removed, then a 300 ms sleep on the UI thread before the next frame is
                    // allowed to capture.
                    case 35:
                        protocol1.setChannel4((byte) -128);
                        mHandler.removeMessages(35);
                        SystemClock.sleep(300);
                        isPanoramaA = true;
                        break;
                    // 录像：必要时先切换到录像模式
                    case 43968: {
                        // Video needs device mode "0" (status 0001). With it, status 0027 decides:
                        // "0" sends 0014 with 1, any other known value sends 0015 with 1, and an
                        // empty or "-1" value asks for 0027 again. Otherwise the mode is switched
                        // to "0" and isVideoTask lets the 0001 reply resend this message.
                        String devMode = mCommandManager.getDeviceStatus("0001");
                        Dbug.w("PreviewActivityTAG", "TEST : MSG_TAKE_VIDEO >> devMode = " + devMode);
                        if ("0".equals(devMode)) {
                            String devState = mCommandManager.getDeviceStatus("0027");
                            Dbug.w("PreviewActivityTAG", "TEST : MSG_TAKE_VIDEO >> devState = " + devState);
                            if ("0".equals(devState)) { //0 未启动录像  1 正在录像
                                mCommandHub.sendCommand("1", "0014", "1");
                            } else if (!TextUtils.isEmpty(devState) && !"-1".equals(devState)) {
                                mCommandHub.sendCommand("1", "0015", "1");
                            } else {
                                mCommandHub.requestStatus("1", "0027");
                            }
                        } else {
                            mCommandHub.sendCommand("1", "0001", "0");
                            isVideoTask = true;
                        }
                        break;
                    }
                    // 拍照：必要时先切换到拍照模式
                    case 43969: {
                        // Photo needs device mode "1". With it, status 0009 "0" sends 0013 with 1,
                        // "1" does nothing, and anything else asks for 0009 again. In mode "0"
                        // while 0027 reads "1" nothing is sent; otherwise the mode is switched to
                        // "1" and isPhotoTask lets the 0001 reply resend this message.
                        String devMode1 = mCommandManager.getDeviceStatus("0001");
                        Dbug.w("PreviewActivityTAG", "TEST :MSG_TAKE_PHOTO >> devMode = " + devMode1);
                        if ("1".equals(devMode1)) {
                            String devState = mCommandManager.getDeviceStatus("0009");
                            Dbug.w("PreviewActivityTAG", "TEST :MSG_TAKE_PHOTO >> devState = " + devState);
                            if ("0".equals(devState)) {
                                mCommandHub.sendCommand("1", "0013", "1");
                            } else if (!"1".equals(devState)) {
                                mCommandHub.requestStatus("1", "0009");
                            }
                            break;
                        } else if ("0".equals(devMode1)) {
                            String devState = mCommandManager.getDeviceStatus("0027");
                            if ("1".equals(devState)) {
                                break;
                            }
                        }
                        mCommandHub.sendCommand("1", "0001", "1");
                        isPhotoTask = true;
                        break;
                    }
                    case 43971:
                        ((Integer) msg.obj).intValue();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    });


	private MatOfRect mObject;


	/**
	 * mMat and mMatGray are sized from the first frame in onVideo; the face thread waits while
	 * mMat is null and converts mBitmap into them each pass.
	 */
	private Mat mMat;
	// 图像的灰度图
	private Mat mMatGray;


	/**
	 * Latest decoded frame, shared with the detection threads; onVideo replaces it every frame
	 * only while a detector runs.
	 */
	private Bitmap mBitmap;

	/**
	 * Decode options set to ARGB_8888 in onCreate so bitmapToMat gets the four-channel layout mMat
	 * expects.
	 */
	private BitmapFactory.Options mOptions;


	private double twoPointDistance;

	private long mLastTime;


	/**
	 * Created once by registerBroadcastReceiver and registered on the Application context;
	 * onDestroy unregisters it there.
	 */
	private DeviceBroadcastReceiver mReceiver;


	// sends the current stick channels to the device every 40 ms
	Runnable rcRunnable = new Runnable() {

		@Override
		public void run() {
			// Offline runs only reschedule, so the loop keeps its 40 ms rhythm and starts sending
			// once online is true.
			if (online) {
				// protocol1's own packet is sent unless the device is Quanzhi or reports protocol
				// version "2"; in those cases only the four stick channels are copied across, and
				// protocolHuiYuan keeps the flags, trims and speed set on it directly.
				if (!MainApplication.isQuanzhi && !MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("2")) {
					mCommandHub.sendCommand("3", "0139", toHex(protocol1.packaging()));
				} else {
					protocolHuiYuan.setChannel1(protocol1.getChannel1());
					protocolHuiYuan.setChannel2(protocol1.getChannel2());
					protocolHuiYuan.setChannel3(protocol1.getChannel3());
					protocolHuiYuan.setChannel4(protocol1.getChannel4());
					mCommandHub.sendCommand("3", "0139", toHex(protocolHuiYuan.packaging()));
				}
			}
			// Reschedules on sendHandler; setMode and rockercon remove pending runs before posting
			// again so only one loop is live, and onDestroy clears sendHandler to end it.
			sendHandler.postDelayed(rcRunnable, 40);
		}
	};

	/**
	 * Blocks for one second on whatever thread runs it, then sets shace back to true.
	 */
	Runnable followRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			shace = true;
		}
	};

	// advances the download progress bar until totalTimeD steps have passed
	Runnable downloadRunnable = new Runnable() {

		@Override
		public void run() {
			downTIme++;
			// Once totalTimeD steps are reached the bar is hidden, a saved toast is shown and any
			// thumbnail is cleared at once. During a panorama the bar is not reposted and
			// saveMergePicture posts it per frame: the ninth frame sets downTIme to 8 and this
			// makes 9, and the tenth sets 9 and this makes 10, which finishes.
			if (downTIme >= totalTimeD) {
				mHandler.removeCallbacks(downloadRunnable);
				download_progress.setVisibility(View.GONE);
				ToastUtils.show(R.string.savesuccess);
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


	/**
	 * Clears the one-shot flags and restores the button images; posted one second after takeoff,
	 * land, stop, roll, calibration, return home or arm, so with the send loop running each flag
	 * rides in about 25 packets at 40 ms.
	 */
	Runnable holdRunnable = new Runnable() {

		@Override
		public void run() {

			protocol1.clearFlag1();
			protocol1.clearFlag2();
			protocolHuiYuan.clearFlag1();

			calibration.setImageResource(R.drawable.calibra_nomall);
			rollView.setImageResource(R.mipmap.bg_roll_nomall);
			con_return.setImageResource(R.mipmap.btn_return_nomall);
		}
	};

	// Switches to face detection once master mode has been entered
	private Runnable masterRunnable = new Runnable() {

		@Override
		public void run() {
			// Switches the detector model and shows the rectangle overlay 1.5 s after master mode
			// is entered; leaving master mode removes it if it has not run.
			colorG = "R";
			initOpencvMode(2);
			mRectView.setVisibility(View.VISIBLE);
			con_face.setVisibility(View.VISIBLE);
		}
	};


	private long mExitTime;
	/**
	 * While true onAudio passes stream audio to mjpegView.
	 */
	private boolean isRTSVoiceOpen = false;



	/**
	 * 拍照风格
	 */
	private boolean isPhotoStyle = false;

	/**
	 * Size index sent with the 0050 open command; the 0050 handler sets it from the reported
	 * stream size.
	 */
	private String deviceRTSize = "0";
	//实时流清晰度
	private String deviceDefinition = "5";




	/**
	 * Spin direction for xuanRunnable: true adds degrees and false subtracts them. viewTouch sets
	 * it from which half of the screen the flick started on and whether it went up or down.
	 */
	private boolean rotationSense = true; //自转方向


	/**
	 * True while the pulse scale is growing in xuanRunnable.
	 */
	private boolean scaleSense = false;

	// spins and pulses the preview until it has turned two full circles
	private Runnable xuanRunnable = new Runnable() {

		@Override
		public void run() {

			// Each 60 ms step turns by 2 + rotationSpeed*3 degrees, truncated to whole degrees; a
			// 4 px/ms flick gives 14 degrees per step, so two turns from 0 take about 52 steps,
			// roughly 3 s.
			if(rotationSense)
				degreeSelf += 2 + rotationSpeed*3;
			else
				degreeSelf -= 2 + rotationSpeed*3;

			if(degreeSelf>-720 && degreeSelf<720) {

				// Scale bounces between about 0.1 and 1.3; setScaleOfIjk still clamps the low end
				// to 0.2.
				if (scaleSelf<0.1)
					scaleSense = true;
				else if(scaleSelf>1.3)
					scaleSense = false;

				if(scaleSense)
					scaleSelf += 0.07;
				else
					scaleSelf -= 0.07;

				setScaleOfIjk(scaleSelf);
				mjpegView.setRotation(degreeSelf);
				mHandler.postDelayed(xuanRunnable, 60);
			}else if(degreeSelf>=720) {
				mHandler.removeCallbacks(xuanRunnable);
				degreeSelf = 0;
				mjpegView.setRotation(degreeSelf);
				setScaleOfIjk(1.0f);
			}else if(degreeSelf<=-720) {
				mHandler.removeCallbacks(xuanRunnable);
				degreeSelf = 0;
				mjpegView.setRotation(degreeSelf);
				setScaleOfIjk(1.0f);
			}

		}

	};

	/**
	 * Hides and recycles the photo thumbnail; posted 1.8 s after a saved photo and when the
	 * progress bar finishes.
	 */
	private Runnable thumRunnable = new Runnable() {

		@Override
		public void run() {


			gesture_thum.setImageBitmap(null);
			gesture_thum.setVisibility(View.GONE);


			if (bmp != null) {
				bmp.recycle();
				bmp = null;
			}
		}
	};

	/**
	 * Size the saved photo is scaled to; every 0050 reply with full size information finally sets
	 * it from MainApplication.PICTURE_WIDTH and PICTURE_HEIGHT.
	 */
	private int photoSaveWidth = 1280;
	private int photoSaveHeight = 720;

    //录像线程是否启动
    private boolean Recording = false;
    /**
     * Base scale at the start of a pinch or rotate drag; moves add to it, and setScaleOfIjk stores
     * the clamped result in oldScaleWidth.
     */
    float scaleWidth = 1.0F;                       //影像宽度的缩放比例
    /**
     * When true, frames are rescaled through ZoomImageThread before AVIStreamer gets them; every
     * 0050 branch sets it false.
     */
    private boolean isNeedZoomImg = false;
    /**
     * Receives frames from ZoomImageThread. A success adds the rescaled frame as video data (type
     * 2) to AVIStreamer and counts it; a failed add is logged and dropped. Error code 1580 while
     * recording stops the recording.
     */
    private IActionListener<StreamInfo> mIActionListener = new IActionListener<StreamInfo>() {
        @Override
        public void onSuccess(StreamInfo result) {
            if (result != null) {
                if (mAVIStreamer != null) {
                    if (!mAVIStreamer.addData(2, result.getData(), result.getData().length)) {
                        Dbug.i("PreviewActivityTAG", "zoom add data failed : " + frameCount + ", type : "
                                + result.getType() + ", data size : " + result.getData().length);
                        return;
                    }
                    frameCount++;
                    ToastUtils.show(R.string.wait);
                    zoomRecording = true;
                }
                Dbug.i("PreviewActivityTAG", "zoom image success.seq : " + frameCount + ", type : "
                        + result.getType() + ", data size : " + result.getData().length);
            } else {
                Dbug.i("52gggg", "stopRecording: ");
            }
        }

        @Override
        public void onError(int code, String msg) {
            Dbug.e("PreviewActivityTAG", "zoom image failed. code : " + code + ", message : " + msg);
            if (code == 1580 && mAVIStreamer != null && mAVIStreamer.isRecording()) {
                ToastUtils.show(R.string.savesuccess);
                Dbug.e("PreviewActivityTAG", "\u505c\u6b62\u5f55\u50cf");
                zoomRecording = false;
                mAVIStreamer.stopRecording();
            }
        }
    };

    private int mCount = 0;
    /**
     * Lets one gesture start a countdown; set false when a broadcast goes out and back to true
     * when a time_finish action arrives.
     */
    private boolean candete = true;

    /**
     * 无卡 缩放情况下 图像帧数
     */
    private int frameCount = 0;
    /**
     * addFrameCount counts frames ZoomImageThread accepted and frameCount those written to the AVI
     * file; startZoomImgThread resets both.
     */
    private int addFrameCount = 0;
    /**
     * True while zoomed frames are reaching AVIStreamer; set false on error code 1580.
     */
    private boolean zoomRecording = false;

    /**
     * 滤镜数值
     */
    private int filterNumber = 0;

    /**
     * 操作无卡录像的线程 用来存储 和 写入码流文件
     */
    private final LinkedBlockingQueue<byte[]> mBufList = new LinkedBlockingQueue<>(1000);
    /**
     * Writer loop for phone-side AVI recording, fed through mBufList. While noCardRecording is
     * true it writes batches of 30 once 30 frames are queued; after it turns false it writes what
     * is left, clears Recording so the outer loop ends, and stops AVIStreamer. Whenever fewer than
     * 30 frames wait it sleeps 450 ms.
     */
    private Runnable runnable_save_video = new Runnable() {
        @Override
        public void run() {
            Recording = true;
            while (Recording) {
                if (!noCardRecording) {
                    while (!mBufList.isEmpty()) {
                        if (mAVIStreamer != null) {
                            Recording = false;
                            if (isNeedZoomImg) {
                                StreamInfo info = new StreamInfo();
                                info.setData(mBufList.poll());
                                info.setType(2);
                                addZoomData(info);
                            } else {
                                byte[] frame = mBufList.poll();
                                if (!mAVIStreamer.addData(2, frame, frame.length)) {
                                    com.fh.util.Dbug.e("PreviewActivityTAG", "Write video failed");
                                }
                            }
                        } else {
                            mBufList.clear();
                            break;
                        }
                    }
                    if (mAVIStreamer != null) {
                        mAVIStreamer.stopRecording();
                    }
                } else {
                    // Partial batches are left in the queue until 30 have built up, so at most 29
                    // frames wait between writes.
                    if (!mBufList.isEmpty() && mBufList.size() >= 30) {
                        for (int i = 0; i < 30; i++) {
                            if (isNeedZoomImg) {
                                StreamInfo info = new StreamInfo();
                                info.setData(mBufList.poll());
                                info.setType(2);
                                addZoomData(info);
                            } else {
                                if (mAVIStreamer != null) {
                                    byte[] frame = mBufList.poll();
                                    mAVIStreamer.addData(2, frame, frame.length);
                                }
                            }
                        }
                    }
                }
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

    private final OnRTStreamListener onRTStreamListener = new OnRTStreamListener() {
        @Override
        public void onVideo(final byte[] videoData, int resolutionType, int rtsChannel) {
            // First-frame setup, redone after vga() sets mFirst again. A 1920x1080 screen and a
            // 1280x720 frame give ratios 1.5 and 1.5, initHeight 540, cBodyWidth 7680/13 = 590,
            // cPalmWidth 192 and pScreenWidth 960. If the frame does not decode, the method
            // returns here with mFirst already false.
            if (mFirst) {
                mFirst = false;
                mBitmap = BitmapFactory.decodeByteArray(videoData, 0, videoData.length, mOptions);
                Display display = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                if (mBitmap == null) return;
                int iWidth = mBitmap.getWidth();
                int iHeight = mBitmap.getHeight();
                MainApplication.screenHeight = point.y;
                MainApplication.screenWidth = point.x;
                mWidthRatio = point.x / (iWidth + 0.0F);
                mHeightRatio = point.y / (iHeight + 0.0F);
                initHeight = MainApplication.screenHeight / 2.0F;
                cBodyWidth = ((point.x) * 4 / 13);//身体
                cPalmWidth = ((point.x) / 10);    //手掌
                pScreenWidth = ((point.x) / 2);
                // Mats sized to the frame for the face thread; CV_8UC4 matches the ARGB_8888
                // bitmaps and CV_8UC1 receives the grey copy.
                mMat = new Mat(iHeight, iWidth, CvType.CV_8UC4);
                mMatGray = new Mat(iHeight, iWidth, CvType.CV_8UC1);
                mjpegView.setJpegWidthAndHeightAndLevel(iWidth, iHeight, light);
            }

            // Runs once each time yuvtest is set, logging how long the conversion took.
            if (yuvtest) {
                yuvtest = false;
                long time = System.currentTimeMillis();
                byte[] nv21_data = new byte[dataWidth * dataWidth * 3 / 2];
                YuvUtil.ARGBToNV12(videoData, nv21_data, dataWidth, dataWidth, dataHeight);
                Dbug.i("yuv耗时测试", "onVideo: " + (System.currentTimeMillis() - time));
            }

            // A panorama step takes one frame: it drives channel 4 at panoSpeed and queues message
            // 35 one second later, which sets it back to -128 and allows the next step. The frame
            // is copied before it is decoded and passed to saveMergePicture.
            if (isPanoramaA) {
                isPanoramaA = false;
                mHandler.sendEmptyMessageDelayed(35, 1000);
                protocol1.setChannel4((byte) panoSpeed);
                byte[] array = new byte[videoData.length];
                System.arraycopy(videoData, 0, array, 0, videoData.length);
                Bitmap panoBmp = BitmapFactory.decodeByteArray(array, 0, array.length, mOptions);
                saveMergePicture(panoBmp);
            }
            // Detection threads read mBitmap, so it is decoded on every frame only while a
            // detector runs; otherwise it keeps the first frame.
            if (mDetectionHand || mDetectionFace) {
                mBitmap = BitmapFactory.decodeByteArray(videoData, 0, videoData.length, mOptions);
            }

            // After a photo arrives, the next video frame only reapplies the stream size to both
            // views on the UI thread; that frame is neither drawn nor recorded.
            if (isPhotoStyle) {
                isPhotoStyle = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mjpegView.setVisibility(View.GONE);
                        mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                        mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                        mjpegView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // The recorder and the zoom thread each get a copy of the frame, never videoData
                // itself.
                if (noCardRecording) {
                    byte[] video = new byte[videoData.length];
                    System.arraycopy(videoData, 0, video, 0, videoData.length);
                    if (isNeedZoomImg) {
                        StreamInfo info = new StreamInfo(2, dataWidth, dataHeight, video);
                        addZoomData(info);
                    } else {
                        if (mAVIStreamer != null && videoData != null) {
                            mAVIStreamer.addData(2, video, video.length);
                        }
                    }
                }

                // Front-channel frames are drawn only while the front stream plays. Types 2 and 5
                // draw into both views and type 4 into the main view only; types 4 and 5 also flip
                // cameraType and hide and show the main view once on each change.
                if (mAVPlayer.isFrontStreamPlaying() && (rtsChannel == 1)) {
                    switch (resolutionType) {
                        case 2:
                            if (mjpegView != null) {
                                mjpegView.drawBitmap(videoData, true);
                                mjpegView1.drawBitmap(videoData, true);
                            }

                            break;
                        case 4:
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!cameraType) {
                                        cameraType = true;
                                        mjpegView.setVisibility(View.GONE);
                                        mjpegView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                            if (mjpegView != null) {
                                mjpegView.drawBitmap(videoData, true);
                            }
                            break;
                        case 5:
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (cameraType) {
                                        cameraType = false;
                                        mjpegView.setVisibility(View.GONE);
                                        mjpegView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            if (mjpegView != null) {
                                mjpegView.drawBitmap(videoData, true);
                                mjpegView1.drawBitmap(videoData, true);
                            }
                            break;
                        default:
                            break;
                    }
                } else if ((2 == rtsChannel) && mAVPlayer.isRearStreamPlaying()) {
                    switch (resolutionType) {
                        case 6:
                            if (mjpegView != null) {
                                mjpegView.drawBitmap(videoData, true);
                                mjpegView1.drawBitmap(videoData, true);
                            }
                            break;
                        case 7:
                            if (mjpegView != null) {
                                mjpegView.drawBitmap(videoData, true);
                                mjpegView1.drawBitmap(videoData, true);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }


        }

        @Override
        public void onAudio(byte[] audioData) {
            // Audio goes into the AVI file as type 1, next to video type 2, only during phone-side
            // recording.
            if (noCardRecording && mAVIStreamer != null) {
                //更新音频数据流
                mAVIStreamer.addData(1, audioData, audioData.length);
            }
            if (isRTSVoiceOpen) {
                if (mjpegView != null) {
                    //Recorder Voice
                    mjpegView.writeAudioData(audioData);
                }
            }
        }

        @Override
        public void onPhoto(byte[] photoData) {
            // Marks that a photo arrived so the next onVideo frame reapplies the stream size.
            if (!isPhotoStyle) {
                isPhotoStyle = true;
            }
            if (mjpegView != null) {
                mjpegView.drawThumbnail(photoData);
            }
        }

    };

    /**
     * 录像时间标记--线程
     * 录像时间刷新线程
     */
    Runnable recTimeThread = new Runnable() {
        @Override
        public void run() {
            // Shows secondCount through Common.intToTime and then raises it; reposted every second
            // until hideVideoUI removes it and resets the count.
            String hms = Common.intToTime(secondCount++);
            tvRecTime.setText(hms);
            hRecTime.postDelayed(recTimeThread, 1000);
        }
    };
    /**
     * 闪动标记 录像中--线程
     * 录像flag闪烁线程
     */
    Runnable recFlagThread = new Runnable() {
        @Override
        public void run() {
            // Toggles the recording dot every 300 ms until hideVideoUI removes the callback.
            if (isFlagShow) {
                record_flag.setBackgroundResource(0);
            } else {
                record_flag.setBackgroundResource(R.mipmap.time_stamp);
            }
            isFlagShow = !isFlagShow;
            hRecFlag.postDelayed(recFlagThread, 300);
        }
    };
    private Handler timeHandler = new Handler();
    /**
     * Each run adds one to time and reposts itself with a 1 ms delay on timeHandler; onDestroy
     * clears timeHandler.
     */
    Runnable timerunnable = new Runnable() {
        @Override
        public void run() {
            time = time + 1;
            timeHandler.postDelayed(timerunnable, 1);
        }
    };

    /**
     * Colour code of the last parsed face record, passed with the rectangles to mRectView.
     */
    String color = "";
    /**
     * True while a classic control button is held; the hold thread keeps writing its channel until
     * this or classicalSend turns false.
     */
    private boolean longPress = false;

    /**
     * Set by a double tap so the following ACTION_UP puts the view back to scale 1.0 and to angle
     * 0 or 180.
     */
    private boolean resetRotaton = false;
    /**
     * Radius of the hidden rockers in pixels; 636 until onWindowFocusChanged measures the views.
     */
    private int mWheelRadius = 636;
    private boolean booleanConnect = false;
    /**
     * Number of fingers viewTouch believes are down: 1 on ACTION_DOWN, raised by pointer-down and
     * lowered by pointer-up, and 0 after ACTION_UP.
     */
    private int point_num = 0;

    private float downX = 0.0F;
    private float downY = 0.0F;

    /**
     * X轴移动的坐标位置
     */
    private float pivotX = 0.0F;
    /**
     * Y轴移动的坐标位置
     */
    private float pivotY = 0.0F;

    /**
     * 拖动停止后X轴坐标位置
     */
    private float pivotoldX = 0.0F;
    /**
     * 拖动停止后Y轴坐标位置
     */
    private float pivotoldY = 0.0F;

    /**
     * 是否已起飞
     */
    boolean canLand = false;
    /**
     * Loop flags for the palm and face threads; clearing one ends its thread after the current
     * pass, and the thread then clears the overlay.
     */
    private boolean mDetectionHand = false;
    private boolean mDetectionFace = false;

    Lock lock_Gesture = new ReentrantLock();
    /**
     * Reused by each gestureDetect call; it is cleared first so only the current frame's results
     * remain.
     */
    List<GestureInfo> mGestureInfos = new ArrayList<>();
    /**
     * Replaced by a new list on each face pass; the UI receives the list reference taken at that
     * moment, so the next pass does not change what is drawn.
     */
    List<Rect> mRects = new ArrayList<>();
    /**
     * Shared rectangle for palm results and for clearing the overlay; written on detection threads
     * and read on the UI thread through runOnUiThread.
     */
    Rect mRect = new Rect();

    private final int face_model = 1;
    private final int body_model = 2;
    private final int unknow_model = -1;
    private final int plam_model = 4;
    private final int v_plam_model = 5;
    /**
     * Copy of the palm rectangle handed to sendFollowData.
     */
    Rect palmRect = new Rect(0, 0, 0, 0);

    /**
     * 航带模式
     */
    private boolean flyMode = false;
    private int isTracker = 0;
    /**
     * 跟随模式
     */
    private boolean followPalm = false;
    /**
     * Rocker on/off state toggled by rockercon; while on, pinch zoom is ignored.
     */
    private boolean isRoker = false;
    /*-------------------------ptz--------------------*/
    /**
     * Rudder左右坐标
     */
    private float rudderLessX = 0;
    /**
     * Rudder上下坐标
     */
    private float rudderLessY = 0;
    /**
     * 是否显示滤镜菜单
     */
    private boolean isFilter = false;
    /**
     * 是否旋转
     */
    private boolean isRotate = false;
    /**
     * 是否是第一次旋转
     */
    boolean firstRotate = true;
    /**
     * Speed level 0 to 2 used to scale tilt values and passed to the hidden rockers.
     */
    private int isSpeed = 0;

    boolean isfull = true;
    /**
     * palmVideo: palm gestures start photo or video countdowns. followFaceMode: the face model is
     * chosen and sendFollowData uses the palm target width.
     */
    private boolean palmVideo = false;
    private boolean followFaceMode = false;
    /**
     * isRecording is true between the start and stop taps. canRecord is false from the stop tap
     * until saving or merging reports back, and blocks new recordings, the album and MV mode
     * meanwhile.
     */
    private boolean isRecording = false;
    private boolean canRecord = true;

    /**
     * Persists only when issave is on. In right-hand mode this control edits trim 2 and the
     * "trim2" key, otherwise trim 1; both protocol objects get the value so whichever packet is
     * sent carries it.
     */
    private MicroTrimView.ICallBack trim1CB = new MicroTrimView.ICallBack() {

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
    /**
     * Mirror of trim1CB: trim 2 normally, trim 1 in right-hand mode, with the preference key
     * swapped the same way.
     */
    private MicroTrimView.ICallBack trim2CB = new MicroTrimView.ICallBack() {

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
    /**
     * Writes trim 4 and the "trim4" key whatever the hand mode.
     */
    private MicroTrimView.ICallBack trim3CB = new MicroTrimView.ICallBack() {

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
    /**
     * Writes trim 4 and the "trim4" key, the same target as trim3CB.
     */
    private MicroTrimView.ICallBack trim4CB = new MicroTrimView.ICallBack() {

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

    /**
     * Byte values the classic buttons write while held; read as unsigned, -91 is 165, 37 above the
     * 128 centre, and 85 is 43 below it.
     */
    private byte channel1 = -91;
    private byte channel2 = 85;

    /**
     * Loop flag shared by all hold threads from LongTouchSendCmd; hideFlyMode and onDestroy clear
     * it so running threads end.
     */
    private boolean classicalSend = true;

    /**
     * Song length in milliseconds, copied from the picked song; Countdown runs for this long and
     * the recording is stopped when it ends.
     */
    public int MAX_VID_DURATION = 0;
    /**
     * True while a song is attached; recordings then play the song, count down instead of up, and
     * are merged with it after saving.
     */
    boolean selectedMusic = false;
    /**
     * 分屏数值
     */
    private int splitNumber = 0;
    /**
     * mv模式
     */
    private boolean isMVMode = false;

    /**
     * True until the first frame of a stream has set the ratios and Mats; vga() sets it again so a
     * new stream size is measured.
     */
    private boolean mFirst = true;
    private boolean mRefreshData = false;
    private boolean bFirstFrame_video = true;

    /**
     * Last scale actually applied after clamping; new gestures start from it, and the PTZ limits
     * are derived from it.
     */
    float oldScaleWidth = 1.0F;
    float oldAngleWidth = 0.0F;

    /**
     * True while a motion button (command 6) is held; only then do tilt values write channels 1
     * and 2.
     */
    private boolean motionPress = false;

    /**
     * 是否显示ptz
     */
    private boolean isShowPtz = false;// PTZ隐藏

    /**
     * Returning true consumes the down event, which Android needs before it delivers the following
     * move and up events to this listener.
     * Detection rectangle touch listener
     */
    View.OnTouchListener onRectTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            rectTouch(v, event);
            return true;
        }
    };
    /**
     * Same pattern for the two rocker areas: the event is always consumed so moves and ups keep
     * arriving.
     */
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

    /**
     * Consuming every event here keeps the down, move, pointer and up events of a gesture coming
     * to viewTouch.
     */
    View.OnTouchListener viewTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            viewTouch(v, event);
            return true;
        }
    };
    /**
     * Time of the last sendFollowData call, logged to show how often follow data is produced.
     */
    private long lastSendTime;

	/**
	 * Resets the bar to 0 of totalTimeD and schedules the first step; if a panorama is running,
	 * that step does not reschedule and later steps come from saveMergePicture.
	 */
	private void showDownload() {
		downTIme = 0;
		download_progress.setVisibility(View.VISIBLE);
		download_progress.setMax(totalTimeD);
		download_progress.setProgress(0);
		downloadSpeed = 750;
		mHandler.postDelayed(downloadRunnable, downloadSpeed);
	}

	/**
	 * "1" marks the card present and shows a toast, "0" marks it absent, and any other state is
	 * left as it is.
	 */
	public void onMountState(String mountState, String msg) {
		switch (mountState) {
			case "1":
				mApplication.setSdcardExist(true);
				ToastUtils.show(mApplication.getString(R.string.sdcard_online));
				break;
			case "0":
				mApplication.setSdcardExist(false);
				break;
			case "-1":
				if (!TextUtils.isEmpty(msg)) {
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 保存播放状态
	 */
	private void savePlayState() {
		// Saved states let syncDeviceStatus ask only about the stream that was playing when the
		// screen comes back.
		if (mAVPlayer != null) {
			mApplication.setFrontLastState(mAVPlayer.isFrontStreamPlaying());
			mApplication.setRearLastState(mAVPlayer.isRearStreamPlaying());
		}
	}

	/**
	 * The pool of five threads is created on first use. An empty name or the same name as the last
	 * call returns without work; a success reports the file to the media scanner and shows the
	 * photo name from the UI thread.
	 */
	private void startZoomJpegThread(byte[] data, String savePath, String filename, int jpegWith, int jpegHeight) {
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(5);
		}
		if (TextUtils.isEmpty(filename)) {
			return;
		}
		if (filename.equals(lastFileName)) {
			return;
		}
		lastFileName = filename;
		if (!mExecutorService.isShutdown()) {
			mExecutorService.submit(new ZoomJpgThread(data, savePath, filename, jpegWith, jpegHeight, new IActionListener<String>() {
				@Override
				public void onSuccess(String result) {
					Dbug.w("PreviewActivityTAG", "zoom jpeg ok. save file path : " + result);
					FileUtil.notifyUpdate(ManualCtrlActivity.this, new File(result), "image/jpeg");
					if (mHandler != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), savePhotoName, Toast.LENGTH_LONG).show();
							}
						});
					}
					try {
						if (!TextUtils.isEmpty(result)) {
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int code, String msg) {
					Dbug.e("PreviewActivityTAG", "zoom jpeg failed. code : " + code + ", message : " + msg);
				}
			}));
		}
	}

	/**
	 * stopZoomImgThread runs first, so the null check always passes and a fresh thread starts with
	 * both frame counters at 0.
	 */
	private void startZoomImgThread(int videoWidth, int videoHeight) {
		stopZoomImgThread();
		if (mZoomImageThread == null) {
			mZoomImageThread = new ZoomImageThread(videoWidth, videoHeight, mIActionListener);
			frameCount = 0;
			addFrameCount = 0;
			mZoomImageThread.start();
		}
	}

	/**
	 * Null data or no running thread drops the frame; addFrameCount grows only when the thread
	 * accepted it.
	 */
	private void addZoomData(StreamInfo info) {
		if (info == null || info.getData() == null || mZoomImageThread == null) {
			return;
		}
		if (mZoomImageThread.addData(info)) {
			addFrameCount++;
		}
		Dbug.w("PreviewActivityTAG", "zoom addZoomData : addFrameCount =" + addFrameCount);
	}

	private void stopZoomImgThread() {
		if (mZoomImageThread != null) {
			mZoomImageThread.stopThread();
			mZoomImageThread = null;
		}
	}

	/**
	 * 保存视频
	 */
	public void saveVideo() {
		// Starts the writer thread only when none is running; the thread itself sets Recording
		// true.
		if (!Recording) {
			new Thread(runnable_save_video).start();
		}
	}

	/**
	 * 开始动作识别
	 */
	private void startDetection() {
		// The flag guards against a second palm thread; setting it false stops the thread after
		// the current pass.
		if (!mDetectionHand) {
			mDetectionHand = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (mDetectionHand) {
						if (mBitmap != null) {
							mGestureInfos.clear();
							// Runs on the latest shared frame; each hit in the list is logged, but
							// only the first result decides what happens.
							mGesture.gestureDetect(mBitmap, mGestureInfos);
							if (mGestureInfos.size() > 0) {
								GestureInfo info = mGestureInfos.get(0);
								for (int i = 0; i < mGestureInfos.size(); i++) {
									GestureInfo info_ = mGestureInfos.get(i);
									Dbug.i("akakak", mGestureInfos.size() + "=" + i + ",type:" + info_.type +
											",xy:" + info_.gestureRectangle[0].x + " " + info_.gestureRectangle[0].y);
									if (info_.type == 1 || info_.type == 3) {
										Dbug.i("akakak", "gogo--" + i);
									}
								}
								switch (info.type) {
									case 0:
										mRect.set(0, 0, 0, 0);
										break;
									// Type 1 draws the palm box, scaling corner points 0 and 1
									// from frame to screen pixels (x 100 becomes 150 at ratio
									// 1.5). In palm-video mode it broadcasts "gesture_takevideo"
									// at most once per second while candete is true; while
									// following, it cancels the pending full reset and steers.
									case 1:
										mRect.set((int) (info.gestureRectangle[0].x * mWidthRatio), (int) (info.gestureRectangle[0].y * mHeightRatio),
												(int) (info.gestureRectangle[1].x * mWidthRatio), (int) (info.gestureRectangle[1].y * mHeightRatio));

										if (palmVideo) {
											if (candete) {
												if (!AppUtils.isFastDoubleClick(1000)) {
													candete = false;
													Intent intent = new Intent();
													intent.setAction("gesture_takevideo");
													sendBroadcast(intent);
												}
											}
										}
										if (followPalm) {
											workHandler.removeMessages(1);
											palmRect.set(mRect);
											sendFollowData(palmRect);
										}
										break;
									// Type 2 only draws and steers while palm follow is on.
									case 2://跟随
										if (followPalm) {
											mRect.set((int) (info.gestureRectangle[0].x * mWidthRatio), (int) (info.gestureRectangle[0].y * mHeightRatio),
													(int) (info.gestureRectangle[1].x * mWidthRatio), (int) (info.gestureRectangle[1].y * mHeightRatio));
											palmRect.set(mRect);
											sendFollowData(palmRect);
										}
										break;
									// Type 3 draws unless following and, in palm-video mode,
									// broadcasts "gesture_take" under the same once-per-second and
									// candete rule.
									case 3://拍照
										if (!followPalm) {
											mRect.set((int) (info.gestureRectangle[0].x * mWidthRatio), (int) (info.gestureRectangle[0].y * mHeightRatio),
													(int) (info.gestureRectangle[1].x * mWidthRatio), (int) (info.gestureRectangle[1].y * mHeightRatio));
										}
										if (palmVideo) {
											if (candete) {
												if (!AppUtils.isFastDoubleClick(1000)) {
													candete = false;
													Intent intent = new Intent();
													intent.setAction("gesture_take");
													sendBroadcast(intent);
												}
											}
										}
										break;
									case 4:
										mRect.set(0, 0, 0, 0);
										break;
									default:
										mRect.set(0, 0, 0, 0);
										break;
								}
							} else {
								mRect.set(0, 0, 0, 0);
							}

							// The rectangle is drawn on the UI thread; the loop does not wait for
							// it, so the next pass may already be writing mRect.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mRectView.setValue(mRect);
								}
							});
						}
					}
					mRect.set(0, 0, 0, 0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mRectView.setValue(mRect);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Face and body detection thread, started once while mDetectionFace is false. Each pass
	 * converts mBitmap to grey, gets a text result from the native detector, turns each record
	 * into a screen rectangle, steers toward G rectangles and draws the list on the UI thread. It
	 * waits 10 ms when no frame or Mat exists yet and 2 s when the device camera type is not 1.
	 */
	private void startDetectionFace() {
		if (!mDetectionFace) {
			mDetectionFace = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (mDetectionFace) {
						if (mBitmap == null) {
							SystemClock.sleep(10);
							continue;
						}
						if (mApplication.getDeviceSettingInfo().getCameraType() != 1) {
							SystemClock.sleep(2000);
							continue;
						}
						if (mMat == null) {
							SystemClock.sleep(10);
							continue;
						}
						Utils.bitmapToMat(mBitmap, mMat);
						Imgproc.cvtColor(mMat, mMatGray, Imgproc.COLOR_RGBA2GRAY);
						// The native result is text: records separated by "---", each record
						// x:y:w:h:colour in frame pixels. null skips the pass, an empty string
						// means nothing was found.
						String __data = openCVJni.DeteFaceAndPlam(mMatGray.nativeObj);

						if (__data != null) {
							mRects = new ArrayList<>();
							if (!__data.isEmpty()) {
								Dbug.i("Rects", "Rects-" + __data);
								String[] lines = __data.split("---");
								for (int i = 0; i < lines.length; i++) {
									String[] point = lines[i].split(":");
									Rect rect = new Rect();
									// Corners are x..x+w and y..y+h scaled to the screen;
									// "100:50:40:60:G" at ratio 1.5 gives left 150, top 75, right
									// 210, bottom 165.
									rect.set((int) (Integer.parseInt(point[0]) * mWidthRatio), (int) (Integer.parseInt(point[1]) * mHeightRatio),
											(int) ((Integer.parseInt(point[0]) + Integer.parseInt(point[2])) * mWidthRatio),
											(int) ((Integer.parseInt(point[1]) + Integer.parseInt(point[3])) * mHeightRatio));
									Dbug.i("Rects", "Rects--" + rect.toString());
									color = point[4];
									// A G record fixes colorG to "G", is drawn and steered toward;
									// other colours are drawn only until a G has been seen, and
									// after that they schedule a full channel reset in 10 ms.
									if (color.equals("G")) {
										colorG = "G";
										mRects.add(rect);
										sendFollowData(rect);
									} else {
										if (!colorG.equals("G")) {
											mRects.add(rect);
										} else {
											workHandler.sendEmptyMessageDelayed(1, 10);
										}
									}
								}
							} else {
								// Nothing found schedules a full reset after 180 ms and draws an
								// empty rectangle.
								workHandler.sendEmptyMessageDelayed(1, 180);
								mRects.add(new Rect(0, 0, 0, 0));
							}
							final List<Rect> rects = mRects;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mRectView.setValue(rects, color);
								}
							});
						}
					}
					mRect.set(0, 0, 0, 0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mRectView.setValue(mRect);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Asks the service for command 1 only when the hub's socket is not already active.
	 */
	public void initSocket() {
		boolean isSocketActive = CommandHub.getInstance().isActive();
		if (!isSocketActive) {
			sendCommandToService(1);
		}
	}

	/**
	 * Sends the command number to CommunicationService as the "service_command" extra.
	 */
	public void sendCommandToService(int cmd) {
		Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
		intent.putExtra("service_command", cmd);
		MainApplication.sendToService(getApplicationContext(), intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title and fullscreen flags are set before super.onCreate and setContentView so they take
		// effect on the window being built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
				.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_ctrl);
		MainApplication.getApplication().pushActivity(this);
		ViewUtils.inject(this);
		// Preferences are read first: rightmode, operationgMode, issave and flyMode drive setTrim,
		// visibleTip and initFlyMode below.
		getEditor();
		online = getIntent().getBooleanExtra("online", false);
		isHold = getIntent().getBooleanExtra("hold_mode", false);
		if (online) {
			initSocket();
		}
		mApplication = (MainApplication) getApplication();
		mAVPlayer = new AVPlayer();
		Dbug.openOrCloseDebug(false);
		// On failure only a toast is shown and the player never listens, so no frames arrive.
		boolean isSuccess = mAVPlayer.createSocket(2224, -1, "", 2);
		if (isSuccess) {
			mAVPlayer.setQueueMax(1, 30, 256);
			try {
				mAVPlayer.startListening();
			} catch (AVPlayerException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "初始化play失败", Toast.LENGTH_LONG).show();
		}

		manager = getPackageManager();
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mCommandHub = CommandHub.getInstance();
		tvFPS = (TextView) findViewById(R.id.text_view);
		initComm();
		playInit();
		sendFlag = true;
		initView();
		visibleView();
		setTrim();
		// the screen starts at speed 0 (the 30 % image): push that level as speed() does
		manualView.setSpeed(speed);
		protocol1.setSpeed(speed);
		protocolHuiYuan.setSpeed(speed);
		topRudder.setSpeed(speed);
		AppUtils.isPad(this);

		// The "sendData" HandlerThread owns the looper for workHandler here and for sendHandler
		// created in onResume; onDestroy quits it.
		sendThread = new HandlerThread("sendData");
		sendThread.start();
		workHandler = new Handler(sendThread.getLooper(), handlerCallback);

		// The gesture detector is set up before any detection thread can start, since those start
		// only from later clicks or showMode.
		mGesture = ZHThinkjoyGesture.getInstance(this);
		mGesture.init();
		mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		ToastUtils.show(R.string.cali);
		initFile();
		visibleTip();
		tranRudderInit();
		// Encoder size follows the app's VIDEO_SIZE setting: 1080 gives 1920x1080 and every other
		// value 1280x720.
		if (MainApplication.VIDEO_SIZE == 2048) {
			videoWidth = 1280;
			videoHeight = 720;
		} else if (MainApplication.VIDEO_SIZE == 1080) {
			videoWidth = 1920;
			videoHeight = 1080;
		} else {
			videoWidth = 1280;
			videoHeight = 720;
		}
		mjpegView.setVr(false);
		initFlyMode();
	}

	/**
	 * 修改opencv检测模型
	 */
	public void initOpencvMode(int model) {
		// Passes the model number straight to the native detector; callers here use -1, 1 and 2.
		openCVJni.SetModel(model);
	}

	/**
	 * 触点触发
	 */
	public boolean rectTouch(View v, MotionEvent event) {
		// In master mode a tap on the overlay gives the native tracker a start point in frame
		// pixels: the screen position is divided by the ratios, so x 300 at ratio 1.5 becomes 200.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!flyMode) {
					openCVJni.SetInixy((int) (event.getX() * 1.0 / mWidthRatio), (int) (event.getY() * 1.0 / mHeightRatio));
					Dbug.i("PreviewActivityTAG", "myTouch_one====: x:" + (int) (event.getX() * 1.0 / mWidthRatio) + ",y:" + (int) (event.getY() * 1.0 / mHeightRatio));
				}
				break;
			case MotionEvent.ACTION_UP:
				Dbug.d("ACTION_UP", "结束位置one：(" + event.getX() + "," + event.getY());
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Left hidden rocker for operation mode 3 in flight mode. A down far enough from the screen
	 * edges lays the rocker out around the finger and stores offsets for later moves; on release
	 * the channels it drives are queued back to centre and it is hidden.
	 */
	public boolean rudderLTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				Dbug.i("PreviewActivityTAG", "rudderLTouch_D: x:" + event.getX() + ",y:" + event.getY());
				if (flyMode && operationgMode == 3) {
					Dbug.i("PreviewActivityTAG", "rudderLTouch_D11: x:" + event.getX() + ",y:" + event.getY());
					// The margin is mWheelRadius*2/3 in integer pixels, 424 with the default 636,
					// so the full rocker stays on screen.
					if (event.getY() > mWheelRadius * 2 / 3 &&
							event.getY() < MainApplication.screenHeight - mWheelRadius * 2 / 3
							&& event.getX() > mWheelRadius * 2 / 3
							&& event.getX() > mWheelRadius * 2 / 3) {
						Dbug.i("PreviewActivityTAG", "rudderLTouch_D111: x:" + event.getX() + ",y:" + event.getY());

						setLeftWheelPosition(event.getX(), event.getY());
						// Move coordinates minus these offsets give positions inside the rocker
						// view.
						xLeftEvent = event.getX() - mWheelRadius;
						yLeftEvent = event.getY() - mWheelRadius;
					}
				}
				break;

			// A second finger landing is treated as a move of the rocker.
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_POINTER_DOWN:
				Dbug.i("PreviewActivityTAG", "实时位置L：(" + event.getX() + "," + event.getY());
				leftRudder_hide.onTouchHide(event.getX() - xLeftEvent, event.getY() - yLeftEvent);
				break;

			case MotionEvent.ACTION_UP:
				Dbug.d("ACTION_UP", "rudderLTouch_U：(" + event.getX() + "," + event.getY());
				// In right-hand mode the left rocker drives channels 1 and 2, so those are reset;
				// otherwise channels 3 and 4.
				if (rightmode) {
					workHandler.sendEmptyMessage(20);
					workHandler.sendEmptyMessage(21);
				} else {
					workHandler.sendEmptyMessage(22);
					workHandler.sendEmptyMessage(23);
				}
				leftRudder_hide.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
		}
		return true;
	}

    /**
     * Right hidden rocker, the same scheme as rudderLTouch for its own screen area; the release
     * also queues a full reset before the per-channel ones.
     */
    public boolean rudderRTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Dbug.i("PreviewActivityTAG", "rudderRTouch_D: x:" + event.getX() + ",y:" + event.getY());
                if (flyMode && operationgMode == 3 && event.getY()>mWheelRadius*2/3&& event.getY()<MainApplication.screenHeight-mWheelRadius*2/3&&event.getX()<MainApplication.screenWidth-mWheelRadius*2/3&&event.getX()>mWheelRadius*2/3){
                    xRightEvent = event.getX()-mWheelRadius;
                    yRightEvent = event.getY()-mWheelRadius;
                    // The touch x is shifted by half the screen width before the rocker is laid
                    // out.
                    setRightWheelPosition(event.getX()+MainApplication.screenWidth/2.0F,event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Dbug.i("PreviewActivityTAG", "实时位置R：(" + event.getX() +","+event.getY());
                rightRudder_hide.onTouchHide(event.getX()-xRightEvent, event.getY()-yRightEvent);
                break;
            case MotionEvent.ACTION_UP:
                Dbug.d("ACTION_UP", "rudderRTouch_U：(" + event.getX() +","+event.getY());
                workHandler.sendEmptyMessage(1);
                if (rightmode) {
                    workHandler.sendEmptyMessage(22);
                    workHandler.sendEmptyMessage(23);
                } else {
                    workHandler.sendEmptyMessage(20);
                    workHandler.sendEmptyMessage(21);
                }
                rightRudder_hide.setVisibility(View.INVISIBLE);
                break;
            default:
        }
        return true;
    }

    /**
     * Touch handling for the video view: a double tap resets size and angle, a fast long vertical
     * flick in rotate mode starts a spin, a one-finger drag in rotate mode zooms by distance from
     * the centre and turns toward the finger, and a pinch outside rotate, rocker and VR modes
     * zooms from 1x to 4x.
     */
    public boolean viewTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                // Any new touch stops a running spin first.
                mHandler.removeCallbacks(xuanRunnable);
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                mLastTime = mCurTime;
                down2CenterDistance = AppUtils.spacingCenter(event);
                mCurTime = System.currentTimeMillis();
                resetRotaton = false;
                // a second tap within 300 ms resets size and rotation
                if ((mCurTime - mLastTime) < 300 && point_num == 1){
                    resetRotaton = true;
                    mjpegView.setSize(1.0f, 1.0f);
                    mjpegView.setRotation(0);
                    mHandler.removeCallbacks(xuanRunnable);
                    return true;
                }
                Dbug.i("PreviewActivityTAG", "rudderLTouch_D: x:" + event.getX() + ",y:" + event.getY());
                break;

            case MotionEvent.ACTION_POINTER_UP:
                point_num--;
                scale_num.setVisibility(View.GONE);
                break;
            case MotionEvent.ACTION_UP:
                // Flick speed is vertical distance over elapsed time since ACTION_DOWN, in px/ms;
                // 600 px in 150 ms gives 4.
                long speedTime = System.currentTimeMillis() - mCurTime;
                double distance = AppUtils.getDistance(event.getY(), downY);
                double speedYRock = distance/speedTime;
                // A spin needs rotate mode, under 200 ms and more than a third of the screen
                // height; a downward flick on the right half or an upward one on the left half
                // turns with increasing angle.
                if (isRotate && speedTime < 200 && distance > MainApplication.screenHeight/3.0F){
                    if (event.getY()>downY){
                        if (downX>MainApplication.screenWidth/2.0F){
                            rotationSense = true;
                        }else {
                            rotationSense = false;
                        }
                    }else {
                        if (downX>MainApplication.screenWidth/2.0F){
                            rotationSense = false;
                        }else {
                            rotationSense = true;
                        }
                    }
                    scaleWidth = oldScaleWidth;
                    rotationSpeed = speedYRock;
                    Dbug.i("rrrrr", "viewTouch: " + rotationSpeed);
                    degreeSelf = AppUtils.computeCurrentAngle(event.getX(),event.getY(),MainApplication.screenWidth/2.0F,MainApplication.screenHeight/2.0F);
                    mHandler.removeCallbacks(xuanRunnable);
                    mHandler.post(xuanRunnable);
                }else if (resetRotaton){
                    if (downX>=MainApplication.screenWidth/2.0F){
                        mjpegView.setRotation(0);
                    }else {
                        mjpegView.setRotation(180);
                    }
                    mjpegView.setSize(1.0f, 1.0f);
                    scaleWidth = 1.0f;
					mHandler.removeCallbacks(xuanRunnable);
                }
                point_num = 0;
                downX = 0;
                downY = 0;
                break;

            // Records finger spacing and base scale for the pinch, then falls through so the same
            // event is handled as a move.
            case MotionEvent.ACTION_POINTER_DOWN://主要用于取得缩放比例
                twoPointDistance = AppUtils.spacing(event);
                scaleWidth = oldScaleWidth;
                point_num++;
                // falls through to ACTION_MOVE
            case MotionEvent.ACTION_MOVE:
                Dbug.i("PreviewActivityTAG", "实时位置L：(" + event.getX() +","+event.getY());
                if (point_num == 1) {
                    if (isRotate){
                        double moveDistance = AppUtils.spacingCenter(event);
                        // Zoom changes by 6 times the change in distance from centre over the
                        // screen width: on a 1920-px screen moving 320 px further out adds 1.0.
                        float scale = (float) (scaleWidth+(moveDistance-down2CenterDistance)*6/MainApplication.screenWidth);
                        setScaleOfIjk(scale);
                        oldAngleWidth = AppUtils.computeCurrentAngle(event.getX(),event.getY(),MainApplication.screenWidth/2.0F,MainApplication.screenHeight/2.0F);
                        mjpegView.setRotation(oldAngleWidth);
                    }
                } else if (point_num == 2) {
                    // In VR the two-finger event is not consumed and nothing is zoomed.
                    if(isVr){
                        return false;
                    }
                    if (!isRotate && !isRoker){
                        scale_num.setVisibility(View.VISIBLE);
                        double Distance = AppUtils.spacing(event);
                        double space = (Distance - twoPointDistance);
                        double d = scaleWidth;
                        // Pinch zoom adds 3 times the spacing change over the screen width:
                        // spreading 640 px on 1920 px adds 1.0. Values below 1 are ignored, so a
                        // pinch cannot shrink the image below 1x.
                        float f = (float) (d + space * 3 / MainApplication.screenWidth);
                        if (f >= 1) {
                            // The label shows the scale cut to one decimal and capped at 4.0: 1.37
                            // shows "1.3x".
                            int num = (int) (f*10);
                            if (num >= 40) {
                                num = 40;
                            }
                            float floatNum =  num / 10f;
                            scale_num.setText(floatNum+"x");
                            setScaleOfIjk(f);
                            mjpegView.setTranslate(0,0);
                        }
                    }
                }
                break;
            default:
        }
        return true;
    }

    /**
     * Clamps to 0.2 to 4.0 before applying and stores the result as oldScaleWidth. The last branch
     * runs only for NaN, where every comparison fails; it shows 1.0 but stores NaN.
     */
    private void setScaleOfIjk(float f) {
        if (f >= 0.2f && f <= 4.0f) {
            mjpegView.setSize(f,f);
        }else if (f <0.2f){
            f = 0.2f;
            mjpegView.setSize(0.2f,0.2f);
        }else if (f > 4.0f){
            f = 4.0f;
            mjpegView.setSize(f,f);
        }else {
            // Reached only when f is NaN.
            mjpegView.setSize(1.0f,1.0f);
        }
        oldScaleWidth = f;
    }

    /** 摇杆图片显示位置设置 */
    public void setLeftWheelPosition(float mLocationX, float mLocationY) {
        // Lays the rocker out as a square of side 2*radius centred on the point; (800,500) with
        // radius 200 gives 600, 300, 1000, 700.
        int left = (int) mLocationX - mWheelRadius;
        int top = (int) mLocationY - mWheelRadius;
        int right = (int) mLocationX + mWheelRadius;
        int bottom = (int) mLocationY + mWheelRadius;
        leftRudder_hide.setVisibility(View.VISIBLE);
        Dbug.i("PreviewActivityTAG", "setLeftWheelPosition: " + leftRudder_hide.isShown());
        leftRudder_hide.layout(left, top, right, bottom);
        rocker_hide.invalidate();
    }

    /** 摇杆图片显示位置设置 */
    public void setRightWheelPosition(float mLocationX, float mLocationY) {
        // Same layout as the left rocker, for the right one.
        int left = (int) mLocationX - mWheelRadius;
        int top = (int) mLocationY - mWheelRadius;
        int right = (int) mLocationX + mWheelRadius;
        int bottom = (int) mLocationY + mWheelRadius;
        rightRudder_hide.setVisibility(View.VISIBLE);
        Dbug.i("PreviewActivityTAG", "setLeftWheelPosition: " + rightRudder_hide.isShown());
        rightRudder_hide.layout(left, top, right, bottom);
        rocker_hide.invalidate();
    }

    /**
     * Straight-line spacing of the first two pointers; the event must hold at least two.
     */
    private double distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onStart(){
        super.onStart();

    }

    @Override
    protected void onPostResume(){
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hRecTime == null) {
            hRecTime = new Handler();
        }
        if (hRecFlag == null) {
            hRecFlag = new Handler();
        }
        if (holdHandler == null) {
            holdHandler = new Handler();
        }

        // sendHandler is created here, after onCreate has started the thread, so its looper
        // already exists; it is created only once across resumes.
        if (sendHandler == null) {
            sendHandler = new Handler(sendThread.getLooper(), null);
        }

        // Resyncing on every resume asks again for any status the cache does not hold.
        syncDeviceStatus();

        if (!isMVMode) {
            showMode();
        } else {
            showMode();
            visibleMusic(true);
        }
        manualView.setHold(isHold);
        // In hold mode channel 3 starts at 0, otherwise at 0x80, the centre.
        if (isHold){
            protocol1.setChannel3 ((byte)0);
        }else {
            protocol1.setChannel3 ((byte)0x80);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Rocker sizes are only known after layout; the second line wins, so the radius is half
        // the left rocker's width.
        mWheelRadius = rightRudder_hide.getWidth() / 2;
        mWheelRadius = leftRudder_hide.getWidth() / 2;
        Dbug.i("PreviewActivityTAG", "showFlyMode: " + rightRudder_hide.getWidth()+" "+leftRudder_hide.getWidth());
    }

    private void initComm() {
        mCommandManager = CommandManager.getInstance();

        // Initial status requests; their replies arrive later as broadcasts, which is why the
        // receiver is registered at the end of this method.
        mCommandHub.requestStatus("1", "0056");
        mCommandHub.requestStatus("1", "0057");
        mCommandHub.requestStatus("1", "0052");
        mCommandHub.requestStatus("1", "0027");
        mCommandHub.requestStatus("1", "0009");
        mCommandHub.requestStatus("3", "0136");
        mCommandHub.requestStatus("1", "3100");
        // Created once and reused; this activity receives its record callbacks.
        if (mAVIStreamer == null) {
            mAVIStreamer = new AVIStreamer();
            mAVIStreamer.setOnRecordListener(this);
        }
        registerBroadcastReceiver();
    }

    /**
     * One filter covers device broadcasts and the app's own gesture and countdown actions.
     * Registering on the Application context means the unregister in onDestroy must use the same
     * context.
     */
    private void registerBroadcastReceiver() {
        if (mReceiver == null) {
            mReceiver = new DeviceBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("com.jieli.dvflying_special_data");
        intentFilter.addAction("com.jieli.dvflying_device_language_changed");
        intentFilter.addAction("com.jieli.dvflying_init_ctp_socket_success");
        intentFilter.addAction("com.jieli.dvflying_sdcard_online");
        intentFilter.addAction("com.jieli.dvflying_sdcard_state");
        intentFilter.addAction("com.jieli.dvflying_generic_data");
        intentFilter.addAction("com.jieli.dvflying_modify_flash_setting");
        intentFilter.addAction("com.jieli.dvflying_device_connection_error");
        intentFilter.addAction("com.jieli.dvflying_flying_data");
        intentFilter.addAction("gesture_take");
        intentFilter.addAction("gesture_takevideo");
        intentFilter.addAction("time_finish");
        intentFilter.addAction("time_finish_video");
        getApplication().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Asks the device only for what the cache lacks. An empty status becomes "-403", meaning
     * nothing stored. Mode "0" checks 0027, mode "1" checks 0009, and an unknown or "-1" mode asks
     * for 0001; 0012 and 0054 follow the same rule and 0031 is always requested.
     */
    private void syncDeviceStatus() {
        String status;
        Dbug.i("PreviewActivityTAG", "syncDeviceStatus is start!");
        status = mCommandManager.getDeviceStatus("0001");
        if (TextUtils.isEmpty(status)) {
            status = "-403";
        }
        switch (status) {
            case "0":
                status = mCommandManager.getDeviceStatus("0027");
                if (TextUtils.isEmpty(status)) {
                    status = "-403";
                }
                switch (status) {
                    case "-403"://如果当前mCommandManager中未存储任何设备状态
                        mCommandHub.requestStatus("1", "0027");
                        break;
                    case "0":
                    case "1":
                    default:
                        break;
                }
                break;
            case "1":
                status = mCommandManager.getDeviceStatus("0009");
                if (TextUtils.isEmpty(status)) {
                    status = "-403";
                }
                switch (status) {
                    case "-403":
                        mCommandHub.requestStatus("1", "0009");
                        break;
                    case "0":
                    case "1":
                    default:
                        break;
                }
                break;
            case "-403":
            case "-1":
                mCommandHub.requestStatus("1", "0001");
                break;

            default:
                break;
        }
        status = mCommandManager.getDeviceStatus("0012");
        if (TextUtils.isEmpty(status)) {
            status = "-403";
        }
        switch (status) {
            case "-403":
            case "-1":
                mCommandHub.requestStatus("1", "0012");
                break;
            default:
                break;
        }

        status = mCommandManager.getDeviceStatus("0054");
        if (TextUtils.isEmpty(status)) {
            status = "-403";
        }
        switch (status) {
            case "-403":
            case "-1":
                mCommandHub.requestStatus("1", "0054");
                break;
            default:
                break;
        }
        mCommandHub.requestStatus("1", "0031");
        boolean isFront = mApplication.getFrontLastState();
        boolean isRear = mApplication.getRearLastState();
        Dbug.w("PreviewActivityTAG","-syncDeviceStatus- isFront : "+isFront+" , isRear : "+isRear+"");
        // Stream status is requested for whichever stream played last, and for both when neither
        // was saved as playing.
        if (isRear){
            mCommandHub.requestStatus("1", "0061");
        }
        if (isFront){
            mCommandHub.requestStatus("1", "0050");
        }
        if (!isFront && !isRear){
            mCommandHub.requestStatus("1", "0061");
            mCommandHub.requestStatus("1", "0050");
        }
    }

    /////////////////////////////////////////////////////////////////视频播放

    public void playInit() {
        setVideoShowRect(isFill);
    }

    public void viewInit() {
        rl_rec_time.setVisibility(View.GONE);
        manualViewInit();
    }

    /**
     * Switches to touch control: ManualView shown, MotionView hidden, right stick centred at
     * (128,128), and a callback for what 131078.
     */
    public void manualViewInit() {
        isManual = true;
        manualView.setVisibility(View.VISIBLE);
        motionView.setVisibility(View.GONE);
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                switch (msg.what) {
                    case 131078:
                        Bundle bundle = msg.getData();
                        protocol1.setChannel1(bundle.getByte("Channel1"));
                        protocol1.setChannel2(bundle.getByte("Channel2"));
                        // The bundle's Channel4 and Channel3 values go into channels 3 and 4
                        // crosswise.
                        protocol1.setChannel3(bundle.getByte("Channel4"));
                        protocol1.setChannel4(bundle.getByte("Channel3"));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onReset(Message msg) {

            }
        });
    }

    /**
     * Wires the hidden rockers used in operation mode 3. Positions are sent only while a rocker is
     * visible, and right-hand mode swaps which rocker drives channels 1 and 2 and which drives 3
     * and 4.
     */
    public void hideRockerInit() {
        left_layout_hide.setOnTouchListener(onRudderLTouch);
        right_layout_hide.setOnTouchListener(onRudderRTouch);
        leftRudder_hide.setSpeed(isSpeed);
        rightRudder_hide.setSpeed(isSpeed);
        leftRudder_hide.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                Dbug.i("ddggpp", "thread28:" + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + ",main:" + getMainLooper().getThread().getName() + " " + getMainLooper().getThread().getId());
                if (leftRudder_hide.getVisibility() == View.VISIBLE) {
                    if (rightmode) {
                        protocol1.setChannel2((byte) rockerPosition.y);
                        protocol1.setChannel1((byte) rockerPosition.x);
                    } else {
                        protocol1.setChannel3((byte) rockerPosition.y);
                        protocol1.setChannel4((byte) rockerPosition.x);
                    }
                }
            }

            @Override
            public void onTouch(boolean istouch) {
            }
        });

        rightRudder_hide.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                Dbug.i("ddggpp", "thread29:" + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + ",main:" + getMainLooper().getThread().getName() + " " + getMainLooper().getThread().getId());
                if (rightRudder_hide.getVisibility() == View.VISIBLE) {
                    if (rightmode) {
                        protocol1.setChannel3((byte) rockerPosition.y);
                        protocol1.setChannel4((byte) rockerPosition.x);
                    } else {
                        protocol1.setChannel2((byte) rockerPosition.y);
                        protocol1.setChannel1((byte) rockerPosition.x);
                    }
                }
            }

            @Override
            public void onTouch(boolean istouch) {

            }
        });
    }

    /**
     * Only the horizontal position of the top rocker is used, as channel 4, and only while it is
     * visible.
     */
    private void topRudderInit() {
        topRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                System.out.println("toproker的位置" + rockerPosition.x + "y的值" + rockerPosition.y);
                Dbug.i("ddggpp", "thread30:" + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + ",main:" + getMainLooper().getThread().getName() + " " + getMainLooper().getThread().getId());
                if (topRudder.getVisibility() == View.VISIBLE) {

                    protocol1.setChannel4((byte) rockerPosition.x);
                }
            }

            @Override
            public void onTouch(boolean istouch) {

            }
        });
    }

    @OnClick(R.id.con_zhongli)
    private void manualBtnClick(View view) {
        setZhongli();
    }

    /**
     * Switches between tilt and touch control. MotionView receives the value of isManual from
     * before the flip. Going back to touch centres the stick that tilt was moving and rebuilds the
     * ManualView callback.
     */
    private void setZhongli() {
        if (isManual) {
            motionBtn.setImageResource(R.mipmap.bg_motion_press);
            grayFlag = true;
            motionView.setGrayFlagr(isManual);
            isManual = false;
        } else {
            grayFlag = false;
            motionView.setGrayFlagr(isManual);
            isManual = true;
            if (rightmode) {
                manualView.setLeftRudderPoint(new Point(128, 128));
            } else {
                manualView.setRightRudderPoint(new Point(128, 128));
            }
            motionBtn.setImageResource(R.mipmap.bg_motion_press);
            manualViewInit();
        }
    }

    @OnClick(R.id.con_arm)
    private void setArm(View view) {
        // arm goes out through the lock flag, cleared one second later by holdRunnable.
        protocol1.setLock(arm);
        holdHandler.postDelayed(holdRunnable, 1000);
    }

    @OnClick(R.id.stop)
    private void stop(View view) {
        // Sends stop on both protocols, shows takeoff again, and clears the flags after one
        // second.
        protocol1.stop();
        protocolHuiYuan.stop();
        con_takeoff.setVisibility(View.VISIBLE);
        flyText.setText(R.string.take_off);
        con_land.setVisibility(View.GONE);
        holdHandler.postDelayed(holdRunnable, 1000);
    }

    @OnClick(R.id.con_roll)
    private void roll(View view) {
        // Roll flag on both protocols for one second, with the pressed image until then.
        if (online) {
            protocol1.roll();
            protocolHuiYuan.roll();
            rollView.setImageResource(R.mipmap.bg_roll_press);
            holdHandler.postDelayed(holdRunnable, 1000);
        }
    }

    @OnClick(R.id.up_or_down)
    private void land(View view) {
        // One-key landing on both protocols; canLand false makes visibleMusic show takeoff next
        // time.
        if (online) {
            canLand = false;
            protocol1.setOneKeyDown(true);
            protocolHuiYuan.setOneKeyDown(true);
            con_takeoff.setVisibility(View.VISIBLE);
            con_land.setVisibility(View.GONE);
            flyText.setText("起飞");
            holdHandler.postDelayed(holdRunnable, 1000);
        }
    }

    @OnClick(R.id.mode_layout)
    private void setMode(View v) {
        // Switches between flight and master mode. Command 0129 goes out on every tap, even when a
        // guard below refuses.
        Dbug.i("PreviewActivityTAG", "setLeftWheelPosition: " + mode_layout.isShown());
        mCommandHub.sendCommand("3", "0129", "1");
        if (isVga) {
            ToastUtils.show(R.string.isrear);
        } else if (isVr) {
            ToastUtils.show(R.string.VRMode);
        } else if (drawline) {
            ToastUtils.show(R.string.huaxian);
        } else {
            // Requires a connection and ignores repeats within one second; the send loop is
            // restarted one second later either way.
            if (online && !AppUtils.isFastDoubleClick(1000)) {
                flyMode = !flyMode;
                sendHandler.removeCallbacks(rcRunnable);
                sendHandler.postDelayed(rcRunnable, 1000);
                colorG = "R";
                if (flyMode) {
                    mRectView.setVisibility(View.GONE);
                    btn_speed.setVisibility(View.VISIBLE);
                    con_music.setVisibility(View.VISIBLE);
                    initOpencvMode(-1);
                    mDetectionFace = false;
                    mDetectionHand = false;
                    followPalm = false;
                    palmVideo = false;
                    showFlyMode();
                    mRectView.setLines(true);
                    mode_layout.setImageResource(R.mipmap.btn_flight_mode);
                    modeText.setText(R.string.flight_mode);
                    onText.setText(R.string.on);
                    colorG = "R";
                    mHandler.removeCallbacks(masterRunnable);
                } else {
                    // Master mode needs dialog confirmation. A confirm turns off rocker, palm
                    // follow and palm video through their own toggles and starts face detection,
                    // and masterRunnable completes the switch 1.5 s later; a cancel puts flyMode
                    // back to true.
                    new MasterHelpDialog(ManualCtrlActivity.this, new MasterHelpDialog.DeleteDialogListener() {

                        @Override
                        public void on_delete_dialog_listener(boolean isdelete) {
                            if (isdelete) {
                                if (isShowPtz) {
                                    showPtz();
                                }
                                btn_speed.setVisibility(View.INVISIBLE);
                                initOpencvMode(2);
                                mRectView.setLines(false);
                                hideFlyMode();
                                if (isRoker) {
                                    rockercon(null);
                                }
                                if (followPalm) {
                                    setPalmFollow(null);
                                }
                                if (palmVideo) {
                                    openPalmVideo(null);
                                }
                                hideMenu();
                                menuShow = false;
                                mDetectionHand = false;
                                followFaceMode = false;
                                palmVideo = false;
                                startDetectionFace();
                                mode_layout.setImageResource(R.mipmap.btn_master_mode);
                                modeText.setText(R.string.master_mode);
                                onText.setText(R.string.off);
                                con_menu.setVisibility(View.INVISIBLE);
                                return_control.setVisibility(View.VISIBLE);
                                con_music.setVisibility(View.GONE);
                                initOpencvMode(1);
                                mHandler.postDelayed(masterRunnable, 1500);
                            } else {
                                flyMode = true;
                            }
                        }
                    }).show();
                }
            }
        }
    }

    @OnClick(R.id.con_calibration)
    private void calibration(View view) {
        // Also sends one packet at once, besides the loop; the format here follows isQuanzhi only.
        if (online) {
            protocol1.calibration();
            protocolHuiYuan.calibration();
            calibration.setImageResource(R.drawable.calibra_nomall_pre);
            if (MainApplication.isQuanzhi) {
                mCommandHub.sendCommand("3", "0139", toHex(protocolHuiYuan.packaging()));
            } else {
                mCommandHub.sendCommand("3", "0139", toHex(protocol1.packaging()));
            }
            holdHandler.postDelayed(holdRunnable, 1000);
        }
    }

    @OnClick(R.id.con_menu)
    private void mMenu(View view) {
        // Menu toggles only in flight mode; in master mode it just stays closed.
        if (!flyMode) {
            menuShow = false;
        } else {
            menuShow = !menuShow;
            if (menuShow) {
                showMenu();
            } else {
                hideMenu();
            }
        }
    }

    @OnClick(R.id.con_palm_follow)
    private void setPalmFollow(View view) {
        if (online) {
            // Refused on camera type 2. Turns palm video off and toggles following; turning on
            // starts the palm thread if it is not running, and turning off clears its flag so the
            // thread ends.
            if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
                ToastUtils.show(R.string.isrear);
            } else {
                open_palmVideo.setImageResource(R.mipmap.bg_palm1);
                palmVideo = false;
                followPalm = !followPalm;
                if (followPalm) {
                    modeText.setText(R.string.hand_mode);
                    mRectView.setLines(false);
                    palm_follow.setImageResource(R.mipmap.bg_palm_pre);
                    mRectView.setVisibility(View.VISIBLE);
                    if (!mDetectionHand) {
                        startDetection();
                    }

                    if (isShowPtz) {
                        showPtz();
                    }
                } else {
                    mRectView.setLines(true);
                    modeText.setText(R.string.flight_mode);
                    mRectView.setVisibility(View.GONE);
                    palm_follow.setImageResource(R.mipmap.bg_palm);
                    mDetectionHand = false;
                }
            }
        }
    }

    @OnClick(R.id.rl_rec)
    private void rev(View view) {
        if (isVga) {
            Toast.makeText(getApplicationContext(), R.string.rear_cmarea, Toast.LENGTH_SHORT).show();
        } else {
            // The fresh 3100 reply arrives later, so this toggle uses mState from the previous
            // reply.
            mCommandHub.requestStatus("1", "3100");
            if (mState == 0) {
                mCommandHub.sendCommand("1", "3100", "1");
            } else {
                mCommandHub.sendCommand("1", "3100", "0");
            }
        }
    }

    @OnClick(R.id.con_rockercon)
    private void rockercon(View view) {
        // Ignored while drawing. Turning on sends 068 and 0129 with 1 and restarts the send loop
        // after one second; if face detection is on, returnControl then leaves master and MV mode.
        if (!drawline) {
            isRoker = !isRoker;
            if (isRoker) {
                mCommandHub.sendCommand("3", "068", "1");
                mCommandHub.sendCommand("3", "0129", "1");
                sendData = true;
                sendHandler.removeCallbacks(rcRunnable);
                sendHandler.postDelayed(rcRunnable, 1000);
                rokerOn();
            } else {
                sendData = false;
                rokerOff();
            }
            if (mDetectionFace) {
                returnControl(null);
            }
        }
    }

    public void rokerOn() {
        onText.setText(R.string.on);
        con_stop.setVisibility(View.VISIBLE);
        // Trim controls are shown only when WIFI_Name is 3.
        if (MainApplication.WIFI_Name == 3) {
            ll_trim.setVisibility(View.VISIBLE);
            trim1.setVisibility(View.VISIBLE);
            trim2.setVisibility(View.VISIBLE);
            trim3.setVisibility(View.VISIBLE);
        }
        showFlyMode();
        con_rockercon.setImageResource(R.mipmap.off);
        con_hide.setBackgroundResource(R.drawable.mv_game_pre);
        manualView.setHold(isHold);
        // Hold mode puts channel 3 at 0, otherwise at the -128 byte.
        if (isHold)
            protocol1.setChannel3((byte) 0);
        else
            protocol1.setChannel3((byte) -128);
    }

    public void rokerOff() {
        onText.setText(R.string.off);
        con_stop.setVisibility(View.INVISIBLE);
        trim3.setVisibility(View.GONE);
        ll_trim.setVisibility(View.GONE);
        hideFlyMode();
        con_rockercon.setImageResource(R.mipmap.on);
        con_hide.setBackgroundResource(R.drawable.mv_game);
    }

    /**
     * Tilt control for operation mode 1: channel values come from MotionView, are scaled by speed
     * level and written while the motion button is held; a step gesture sets channel 2 from bands
     * and sends 140 packets at once.
     */
    public void motionViewInit() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        motionView.startSensor();
        motionView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                if (msg.what == 131077) {
                    Bundle bu = msg.getData();
                    // Unsigned 0 to 255 value of the bundle byte.
                    int x = bu.getByte("Channel1") & 255;
                    // Parsed as (255 - byte) & 255, which is 255 minus the unsigned value: a byte
                    // of -56 (200) gives 55.
                    int y = 255 - bu.getByte("Channel2") & 255;
                    int vx = 128;
                    int vy = 128;

                    int degree = bu.getInt("degreeCurrent");
                    boolean b = bu.getBoolean("step");
                    protocol1.setData(degree);
                    protocolHuiYuan.setData(degree);
                    if (manualView.getMotionPress() && grayFlag) {
                        vx = AppUtils.changeXonSpeed(x, isSpeed);
                        vy = AppUtils.changeXonSpeed(y, isSpeed);
                        if (rightmode) {
                            if (motionPress) {
                                protocol1.setChannel1((byte) vx);
                                protocol1.setChannel2((byte) vy);
                                manualView.setLeftRudderPoint(new Point(x, 255 - y));
                            }
                        } else {
                            if (motionPress) {
                                protocol1.setChannel1((byte) vx);
                                protocol1.setChannel2((byte) vy);
                                manualView.setRightRudderPoint(new Point(x, 255 - y));
                            }
                        }
                    }
                    Dbug.i("PreviewActivityTAG", "motionView,x: " + x + ",y:" + y + ",vx:" + vx + ",vy:" + vy);

                    // Without a step, holding the motion button forces channel 1 to -128 on every
                    // callback and channel 2 every 70th.
                    if (!b) {
                        if (manualView.getMotionPress()) {// 按下,设置水平摇杆的值到底
                            protocol1.setChannel1((byte) -128);
                            mStep++;
                            if (mStep == 70) {
                                mStep = 0;
                                protocol1.setChannel2((byte) -128);// 油门均衡
                                System.out.println("跟随中值");
                            }
                        }
                    }
                    if (b) {
                        mStep = 0;
                        System.out.println("跟随的值===================" + y);
                        // Step bands: 191 to 255 gives -56, 171 to 190 gives -86, 0 to 50 gives
                        // 80, anything else -128.
                        if (y > 190 && y <= 255) {
                            protocol1.setChannel2((byte) -56);
                        } else if (y > 170 && y <= 190) {
                            protocol1.setChannel2((byte) -86);
                        } else if (y >= 0 && y <= 50) {
                            protocol1.setChannel2((byte) 80);
                        } else {
                            System.out.println("+++跟随的值===================" + y);
                            protocol1.setChannel2((byte) -128);// 油门均衡
                        }

                        // Sends 140 packets one after another on the callback's thread, apart from
                        // the 40 ms loop.
                        for (int i = 0; i < 140; i++) {
                            System.out.println("跟随循环");
                            if (MainApplication.isQuanzhi) {
                                mCommandHub.sendCommand("3", "0139", toHex(protocolHuiYuan.packaging()));
                            } else {
                                mCommandHub.sendCommand("3", "0139", toHex(protocol1.packaging()));
                            }
                        }
                    }
                }
            }

            @Override
            public void onReset(Message msg) {
            }
        });
    }

    public void setVideoShowRect(boolean clear) {
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = getWindowManager().getDefaultDisplay().getWidth();
        rect.top = 0;
        rect.bottom = getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setVideoShowRect(isFill);
    }

    /**
     * Timestamp with year, month, day, then hour, minute, second.
     */
    public String getCurSysDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sDateFormat.format(new Date());
        return date;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown;
        // The first back press shows a toast; a second within 2 s goes to the default handling,
        // and a press after 3 s is treated as a first press again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (System.currentTimeMillis() - mExitTime > 2000)) {
            ActivtyUtil.openToast(getApplicationContext(), (String) getText(R.string.id_doubleClickToExit));
            mExitTime = System.currentTimeMillis();
            isDown = true;
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    @Override
    protected void onPause() {
        // Ongoing recordings are stopped through takeVideo, so saving starts before the screen
        // pauses.
        if (noCardRecording || isRecording) {
            takeVideo(null);
        }
        if (!flyMode) {

        }
        // Filter and rotation go back to defaults on every pause.
        con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
        mjpegView.setFilterMode(false);
        mjpegView.setFilter(0);
        filterNumber = 0;
        mHandler.removeCallbacks(xuanRunnable);
        mjpegView.setRotation(0.0F);
        mjpegView.setRotateMode(false);
        con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
        isRotate = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Queues a full channel reset and stops palm detection and following.
        workHandler.sendEmptyMessage(1);
        open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        mDetectionHand = false;
        followPalm = false;
        palmVideo = false;
        palm_follow.setImageResource(R.mipmap.bg_palm);
        onText.setText(R.string.off);
        modeText.setText(R.string.flight_mode);
    }

    @Override
    protected void onDestroy() {
        // Streams are closed before the player is destroyed, loop flags are cleared so threads
        // end, handlers are emptied before the looper quits, and the receiver is removed from the
        // Application context it was registered on.
        if (!isManual) {
            motionView.finishSensor();
        }
        tryToStop();
        try {
            mAVPlayer.destroy();
        } catch (AVPlayerException e) {
            e.printStackTrace();
        }
        classicalSend = false;
        Recording = false;
        sendFlag = false;
        sendData = false;
        mDetectionHand = false;
        mDetectionFace = false;
        classicalSend = false;
        getApplication().unregisterReceiver(mReceiver);
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
        }
        if (holdHandler != null) {
            holdHandler.removeCallbacksAndMessages(null);
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }

        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        // Quitting the looper is last, after every handler bound to it has been emptied.
        sendThread.getLooper().quit();
        sendThread.quit();
        super.onDestroy();
    }

    @OnClick(R.id.con_nohead)
    private void onHead(View view) {
        if (!online) {

        } else {
            // Both the current and the older headless flag are set on protocol1, and the current
            // one on protocolHuiYuan.
            nohead = !nohead;
            if (nohead) {
                onhead.setImageResource(R.mipmap.btn_headless_mode_pre);
                protocol1.noHead(nohead);
                protocol1.noHead_old(nohead);
                protocolHuiYuan.noHead(nohead);
            } else {
                onhead.setImageResource(R.mipmap.btn_headless_mode);
                protocol1.noHead(nohead);
                protocol1.noHead_old(nohead);
                protocolHuiYuan.noHead(nohead);
            }
        }
    }

    @OnClick(R.id.con_return)
    private void retrun(View view) {
        if (!online) {

        } else {
            // Return-home goes to protocol1 only; any earlier holdRunnable is removed so the
            // one-second window starts again.
            protocol1.rth();
            con_return.setImageResource(R.mipmap.btn_return_home);
            holdHandler.removeCallbacks(holdRunnable);
            holdHandler.postDelayed(holdRunnable, 1000);
        }
    }

    @OnClick(R.id.con_drawline)
    private void drawline(View view) {
        // Drawing shows ManualView with the right stick in line-drawing mode; turning it off
        // restores the flight layout and queues a full channel reset.
        drawline = !drawline;
        if (drawline) {
            hideFlyMode();
            manualView.setRight(rightmode);
            rocker_hide.setVisibility(View.GONE);
            manualViewInit();
            if (operationgMode == 1) {
                topRudder.setVisibility(View.VISIBLE);
            }
            manualView.setVisibility(View.VISIBLE);
            rl_manual.setVisibility(View.VISIBLE);
            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.drawable.bg_trail_pre);
            manualView.setPosi();
        } else {
            showFlyMode();
            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.drawable.bg_trail);
            workHandler.sendEmptyMessage(1);
        }

    }

    @OnClick(R.id.con_speed)
    private void speed(View view) {
        // From the start value 0 the first click shows 60, the second 100 and sets -1, and the
        // third returns to 30 with level 0.
        speed++;
        if (speed == 0) {
            btn_speed.setImageResource(R.drawable.btn_speed_30);
            manualView.setSpeed(0);
            protocol1.setSpeed(0);
            protocolHuiYuan.setSpeed(0);
            topRudder.setSpeed(0);
            isSpeed = 0;
        } else if (speed == 1) {
            btn_speed.setImageResource(R.drawable.btn_speed_60);
            manualView.setSpeed(1);
            protocol1.setSpeed(1);
            protocolHuiYuan.setSpeed(1);
            topRudder.setSpeed(1);
            isSpeed = 1;
        } else if (speed == 2) {
            btn_speed.setImageResource(R.drawable.btn_speed_100);
            manualView.setSpeed(2);
            protocol1.setSpeed(2);
            protocolHuiYuan.setSpeed(2);
            topRudder.setSpeed(2);
            isSpeed = 2;
            speed = -1;
        }
    }

    @OnClick(R.id.back)
    private void back(View view) {
        finish();
    }

    @OnClick(R.id.con_palm)
    private void openPalmVideo(View view) {
        if (!online) {

        } else {
            if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
                ToastUtils.show(R.string.isrear);
            } else {
                // Refused on camera type 2; turns palm following off and toggles palm video,
                // starting or stopping the palm thread.
                palmVideo = !palmVideo;
                palm_follow.setImageResource(R.mipmap.bg_palm);
                followPalm = false;
                modeText.setText(R.string.flight_mode);
                if (palmVideo) {
                    mRectView.setLines(true);
                    open_palmVideo.setImageResource(R.mipmap.bg_palm1_press);
                    mRectView.setVisibility(View.VISIBLE);
                    if (!mDetectionHand) {
                        startDetection();
                    }
                } else {
                    mRectView.setVisibility(View.GONE);
                    open_palmVideo.setImageResource(R.mipmap.bg_palm1);
                    mDetectionHand = false;
                }
            }
        }
    }

    @OnClick(R.id.con_face)
    private void chooseMode(View view) {
        if (!online) {

        } else {
            // Picks the face or body model; colorG is reset now and again 500 ms later on the send
            // thread, so a G seen during the switch is dropped.
            followFaceMode = !followFaceMode;
            mDetectionHand = false;
            if (followFaceMode) {
                con_face.setImageResource(R.mipmap.bg_face);
                isTracker = 0;
                initOpencvMode(1);
            } else {
                isTracker = 0;
                initOpencvMode(2);
                con_face.setImageResource(R.mipmap.bg_body);
            }
            colorG = "R";
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    colorG = "R";
                }
            }, 500);
        }
    }

    @OnClick(R.id.iv_album)
    private void openAlbum(View view) {
        // Blocked while a recording is still saving or merging.
        if (!canRecord) {
            ToastUtils.show(R.string.wait);
            return;
        }
        AlbumListActivity.start(this, true);
    }

    @OnClick(R.id.con_720)
    private void vga2(View view) {
        vga(view);
    }

    @OnClick(R.id.con_vga)
    private void vga(View view) {
        // Allowed only in flight mode. Flips the size position, marks the next frame as first, and
        // closes the playing stream; the close reply reopens it at the new position because
        // isSelectRTSLevel is set.
        Dbug.i("PreviewActivityTAG", "isFrontStreamPlaying: " + mAVPlayer.isFrontStreamPlaying() + ",isRearStreamPlaying:" + mAVPlayer.isRearStreamPlaying());
        if (online) {
            if (!flyMode) {
                ToastUtils.show(R.string.ismastermode);
                return;
            }
            isSelectRTSLevel = true;
            isVga = !isVga;
            if (isVga) {
                currentSizePosition = 0;
            } else {
                currentSizePosition = 1;
            }
            mFirst = true;
            CommunicationService.isVga = isVga;
            tryToStop();
            mjpegView.setVisibility(View.GONE);
        }
    }

    private void tryToStop() {
        // Sends the close command for each stream that is playing and asks for its status.
        if (mAVPlayer.isFrontStreamPlaying()){
            System.out.println("关闭流");
            mCommandHub.sendCommand("1", "0051", "1");
            mCommandHub.requestStatus("1", "0050");
        }

        if (mAVPlayer.isRearStreamPlaying()){
            System.out.println("关闭流1");
            mCommandHub.sendCommand("1", "0062", "1");
            mCommandHub.requestStatus("1", "0061");
        }

    }

    @OnClick(R.id.con_vr)
    private void vr(View view) {
        if (!online) {

        } else {
            // VR shows both views with translation, canvas, backgrounds and zoom reset, and closes
            // PTZ; turning VR off hides the second view.
            isVr = !isVr;
            if (isVr) {
                mjpegView1.setVisibility(View.VISIBLE);
                mjpegView.setTranslate(0, 0);
                mjpegView1.setTranslate(0, 0);
                mjpegView1.setVr(true);
                mjpegView.setVr(true);
                mjpegView.clearCanvas();
                mjpegView1.clearCanvas();

                mjpegView.setBackground(null);
                mjpegView1.setBackground(null);

                h_ac.setBackground(null);

                if (isShowPtz) {
                    showPtz();
                }
                mjpegView.setSize(1, 1);
                mjpegView1.setSize(1, 1);
            } else {
                mjpegView.setVr(false);
                mjpegView1.setVr(false);
                mjpegView1.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.con_takeoff)
    private void takeoff(View view) {
        if (!online) {

        } else {
            // One-key takeoff on both protocols; canLand true makes visibleMusic show the land
            // button.
            canLand = true;
            protocol1.setOneKeyFly(true);
            protocolHuiYuan.setOneKeyFly(true);
            con_takeoff.setVisibility(View.GONE);
            con_land.setVisibility(View.VISIBLE);
            flyText.setText(R.string.con_land);
            holdHandler.postDelayed(holdRunnable, 1000);
        }
    }

    //將 byte[] 轉為 16進字串
    public static String toHex(byte[] buf) {
        // Two uppercase hex digits per byte; null gives "". {0x12, -1} gives "12FF".
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The mask keeps the high nibble in 0 to 15 even though bytes are signed: -1 >> 4 is -1,
        // and & 0x0f makes 15, "F".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    @OnClick(R.id.iv_video)
    private void takeVideo(View view) {
        // Recording toggle. Ignored while a save or merge is pending or within 1.5 s of the last
        // tap.
        if (!online) {

        } else {
            if (!canRecord) {
                ToastUtils.show(R.string.wait);
                return;
            }
            if (AppUtils.isFastDoubleClick(1500)) {
                return;
            }
            // Stopping leaves canRecord false. It only turns true again in onSuccess once saving
            // has finished, or in onFailed, which also keeps the album and a new recording blocked
            // meanwhile.
            if (isRecording) {
                isRecording = false;
                avcCodec.StopThread();
                mjpegView.stopRecord();
                hideVideoUI();
                canRecord = false;
            } else {
                isRecording = true;
                Dbug.i("PreviewActivityTAG", "mjpegView-startRecord frameRate: " + frameRate);
                // The VGA view records 1280x720 at 25 fps, otherwise the size from onCreate at 15
                // fps; both ask for 9000000 bit/s.
                if (!isVga) {
                    mjpegView.setRecordSize(videoWidth, videoHeight);
                    avcCodec = new AvcEncoder(videoWidth, videoHeight, 15, 9000000);
                } else {
                    mjpegView.setRecordSize(1280, 720);
                    avcCodec = new AvcEncoder(1280, 720, 25, 9000000);
                }
                // MjpegView hands each rendered frame to the encoder queue while recording.
                mjpegView.setVideoCallback(new IActionListener<Mat>() {
                    @Override
                    public void onSuccess(Mat mat) {
                        avcCodec.MATQueue.add(mat);
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });
                avcCodec.setJpeg(true);
                avcCodec.setH264CallBack(new AvcEncoder.H264CallBack() {
                    @Override
                    public void onFrame(byte[] keyframe) {

                    }

                    @Override
                    public void onRate() {

                    }

                    // When a song with a path is attached, the merge is started by message 28
                    // after 100 ms and canRecord stays false until the merge reports back;
                    // otherwise the file is added to the record list and recording is allowed
                    // again.
                    @Override
                    public void onSuccess(String result) {
                        oldVideoUrl = result;
                        Dbug.i("rxffmpeg", "onSuccess: " + result);
                        if (!selectedMusic) {
                            ToastUtils.show(R.string.savesuccess);
                        }
                        mHandler.sendEmptyMessage(17);
                        if (selectedMusic) {
                            if (song != null && song.getPath() != null) {
                                canRecord = false;
                                mHandler.sendEmptyMessageDelayed(28, 100);
                            } else {
                                pushData(true, result);
                                canRecord = true;
                            }
                        } else {
                            pushData(true, result);
                            canRecord = true;
                        }
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.show("Save failed");
                        canRecord = true;
                    }
                });
                mjpegView.startRecord();
                if (avcCodec.StartThread()) {
                }

                showVideoUI();
            }
            // A sound plays on both start and stop.
            mApplication.playSound();
        }

    }

    @OnClick(R.id.know_it1)
    private void knowIt1(View view) {
        // Drops the pending delayed hide and hides the tips now.
        mHandler.removeMessages(29);
        mHandler.sendEmptyMessage(29);
    }

    @OnClick(R.id.rl_know_it)
    private void knowIt(View view) {

        mHandler.removeMessages(29);
        mHandler.sendEmptyMessage(29);
    }

    @OnClick(R.id.con_panoimage)
    private void panoImage(View view) {
        if (!online) {

        } else {
            // Ignored within 1.2 s of the last tap, in VR, in VGA, and while a panorama is under
            // way.
            if (AppUtils.isFastDoubleClick(1200)) {
                return;
            }
            if (isVr) {
                return;
            }
            if (isVga) {
                return;
            }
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
                public void onYesClick(String edit) {
                    isPanorama = true;
                    if (isPanorama) {

                        String es = "";
                        // An empty entry means 30; panoSpeed is the entry plus 150, so 30 gives
                        // 180.
                        if (edit.isEmpty()) {
                            es = "30";
                        } else {
                            es = edit;
                        }
                        panoSpeed = Integer.parseInt(es);
                        panoSpeed = panoSpeed + 150;
                        // Message 35 starts the first step; each later step is queued by onVideo
                        // when it captures a frame.
                        mHandler.sendEmptyMessage(35);

                        ToastUtils.show("无人机沿水平方向自动转向，请不要操控无人机");

                        showDownload();
                    } else {
                        cyvoRo.stitchImageRelease();
                    }
                    com.fh.util.Dbug.i("ggppptime", "onYesClick" + panoSpeed);
                }
            });
            editDialog.setTitle("全景拍照");
            editDialog.setMessage("选择速度范围 0 - 100");
            editDialog.setDefaultNum("30");
            editDialog.setRange(0, 100);
            editDialog.show();
        }
    }

    /**
     * Called from onVideo once per panorama step. Each call advances the progress bar; frames one
     * to nine go into the stitcher and the tenth ends the run on a new thread, with the tenth
     * frame as its last input.
     */
    private void saveMergePicture(final Bitmap mBitmap1) {
        if (cyvoRo == null) {
            cyvoRo = new CyvoRo();
        }
        // downTIme is set to the frame count before the increment, so the posted step shows one
        // more.
        downTIme = panoN;
        panoN++;
        com.fh.util.Dbug.i("ggppptime", "全景图片数量" + panoN);
        mHandler.post(downloadRunnable);
        // The tenth frame removes the step onVideo just queued, hides the wait label and queues a
        // full channel reset.
        if (panoN >= 10) {
            mHandler.removeMessages(35);
            mHandler.sendEmptyMessage(17);
            workHandler.sendEmptyMessage(1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime", "线程-MergePicture: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    String name = AppUtils.getQJPhotoName();
                    String outPath_ = AppUtils.getCameraPath() + File.separator + name;
                    int s = -1;
                    try {
                        Dbug.i("ggppptime", "MergePicture-pro: ");
                        // If stitching throws, s stays -1 and the failure path runs.
                        s = cyvoRo.finishStitcher(mBitmap1, outPath_, name,getApplicationContext());
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(17);
                    }
                    // Success and failure both release the stitcher and reset isPanorama and panoN
                    // so a new panorama can start.
                    if (s == 0) {
                        Dbug.i("ggppptime", "MergePicture-拍照保存成功: ");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("全景拍照保存成功");
                            }
                        });
                        cyvoRo.stitchImageRelease();
                        isPanorama = false;
                        panoN = 0;
                    } else {
                        com.fh.util.Dbug.i("ggppptime", "MergePicture-拍照合成失败: ");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("合成失败");
                            }
                        });
                        cyvoRo.stitchImageRelease();
                        isPanorama = false;
                        panoN = 0;
                    }
                    mHandler.sendEmptyMessage(17);
                }
            }).start();
        } else {
            cyvoRo.setImage(mBitmap1);
        }
    }

    /**
     * Stops the zoom thread when frames went through it, otherwise the AVI writer.
     */
    private void stopNoCardRecording() {
        noCardRecording = false;
        if (mAVIStreamer != null) {
            if (mAVIStreamer.isRecording()) {
                if (isNeedZoomImg) {
                    stopZoomImgThread();
                } else {
                    mAVIStreamer.stopRecording();
                }
            }
        } else {
            Dbug.i("PreviewActivityTAG", "stopNoCardRecording Already stop recording=");
        }
    }

    /**
     * Needs a device UUID. A missing folder is created, and if that fails an IllegalAccessError is
     * thrown before the streamer is configured.
     */
    private void initAVIStreamer(int frameRate, int videoWidth, int videoHeight, int intervalTime) {
        Dbug.i("PreviewActivityTAG", "initAVIStreamer frameRate=" + frameRate);
        if (TextUtils.isEmpty(mApplication.getDeviceUUID())) {
            Dbug.e("PreviewActivityTAG", "initAVIStreamer UUID is null");
            return;
        }
        Environment.getExternalStorageDirectory();
        String recordDir = AppUtils.getCameraPath() + File.separator;
        if (TextUtils.isEmpty(recordDir)) {
            Dbug.e("PreviewActivityTAG", "Record dir is null");
            return;
        }
        File fileDir = new File(recordDir);
        if (!fileDir.exists() && !fileDir.mkdir()) {
            throw new IllegalAccessError("Create " + recordDir + " failure.");
        }
        Dbug.i("PreviewActivityTAG", "initAVIStreamer dirPath = " + recordDir);
        if (mAVIStreamer != null) {
            mAVIStreamer.configureAudio(8000, 16, 1);
            mAVIStreamer.configureVideo(frameRate, videoWidth, videoHeight);
            mAVIStreamer.setFilePath(recordDir);
            mAVIStreamer.setDuration(intervalTime);
        }
    }

    /**
     * Start no-card-recording
     */
    private void startNoCardRecording() {

        // Needs more than 50 MiB free. If space is below noCardRecordMax hundred-MiB blocks, the
        // cap becomes four fifths of the free bytes in 100 MiB units: 1 GiB free gives 858993456 /
        // 104857600 = 8.
        if (mAVIStreamer == null || mAVIStreamer.isRecording()) {
            Dbug.i("PreviewActivityTAG", "startNoCardRecording Already start recording=");
            return;
        }
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            long availableMemory = StorageUtil.getSdCardFreeBytes();
            if (availableMemory > 50 * 1024 * 1024) {// 存储空间大于50M才可以录制
                if (availableMemory < noCardRecordMax * 100L * 1024 * 1024) {
                    noCardRecordMax = (int) ((availableMemory / 5) * 4 / (100 * 1024 * 1024));
                }
                Dbug.e("PreviewActivityTAG", "startNoCardRecording startRecording=");
                // Avi recording
                mAVIStreamer.startRecording();
                Dbug.i("52gggg", "startNoCardRecording22: ");
                noCardRecording = true;
                showVideoUI();
            }
        }
    }

    /**
     * Take photo
     *
     * @param v
     */
    @OnClick(R.id.takePhoto_button_ma)
    private void takePhoto(View v) {
        // The device photo command is sent only when its card is present, and the phone saves its
        // own copy of the current frame as well.
        mApplication.playSound1();
        if (online) {
            if (mApplication.isSdcardExist()) {
                if (mHandler != null)
                    mHandler.sendEmptyMessage(43969);
            }
            if (noCardTaking) {
                Toast.makeText(getApplicationContext(), R.string.wait, Toast.LENGTH_SHORT).show();
            } else {
                mjpegView.setPhotoCallback(new IActionListener<Bitmap>() {

                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String outPath = AppUtils.getCameraPath();
                                if (TextUtils.isEmpty(outPath)) {
                                    Dbug.e("PreviewActivityTAG", "Record dir is null");
                                    return;
                                }
                                // The ARGB_4444 copy is kept only for the thumbnail; the file is
                                // written from the original bitmap scaled to the photo save size.
                                bmp = bitmap.copy(Bitmap.Config.ARGB_4444, true);
                                savePhotoPath = outPath;
                                savePhotoName = "JPG_" + TimeFormate.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";
                                final String savePath = savePhotoPath + File.separator + savePhotoName;

                                // On success the thumbnail shows for 1.8 s, the path is shown as a
                                // toast, and the media scanner is told about the file.
                                if (AppUtils.bitmapToFile(getApplicationContext(),
                                        BitmapUtil.getBitmapSizeByC(bitmap, photoSaveWidth, photoSaveHeight),
                                        savePhotoPath, savePhotoName, 90)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (bmp != null) {
                                                gesture_thum.setVisibility(View.VISIBLE);
                                                gesture_thum.setImageBitmap(bmp);
                                                mHandler.removeCallbacks(thumRunnable);
                                                mHandler.postDelayed(thumRunnable, 1800);
                                                ToastUtils.show(savePath);
                                            }
                                        }
                                    });
                                    FileUtil.notifyUpdate(ManualCtrlActivity.this, new File(savePath),
                                            "image/jpeg");
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onError(int paramInt, String paramString) {
                    }
                });
                mjpegView.startShot();
            }
        }
    }

    /**
     * Took no-card pictures
     */
    private void startNoCardTaking() {
        // Needs mounted storage with more than 50 MiB free; sets the target name and marks taking
        // as under way.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (StorageUtil.getSdCardFreeBytes() <= 50 * 1024 * 1024) {
                Toast.makeText(getApplicationContext(), R.string.phone_space_inefficient, Toast.LENGTH_LONG).show();
            } else {
                Environment.getExternalStorageDirectory();
                String outPath = AppUtils.getCameraPath() + File.separator;
                if (TextUtils.isEmpty(outPath)) {
                    Dbug.e("PreviewActivityTAG", "Record dir is null");
                    return;
                }
                File folder = new File(outPath);
                if (!folder.exists()) {
                    if (!folder.mkdir()) {
                        throw new IllegalAccessError("Create " + outPath
                                + " failure.");
                    }

                }

                savePhotoPath = outPath;
                savePhotoName = "JPG_" + TimeFormate.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";
                Dbug.i("52gggg", "savePhotoPath: " + savePhotoPath);
                Dbug.w("PreviewActivityTAG", "-startNoCardTaking- isOpenFlash = " + isOpenFlash);

                if (isOpenFlash) {
                }
                noCardTaking = true;
            }
        } else {
            Toast.makeText(getApplicationContext(), "no sdcard", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCompletion(String TAG, boolean success, boolean isTemp) {
    }

    @Override
    public void onError(int errorcode, String errorMsg) {

    }

    @Override
    public void onStart(String TAG) {

    }

    /**
     * Each button sets its pressed image and routes to LongTouchSendCmd with an index: 0 and 1 for
     * up and down, 2 and 3 for left and right, 4 and 5 for the other pair, 6 for the motion
     * buttons. Left and right hand sets share the same indexes.
     */
    private void initClassicalBtn() {
        leftmotion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int cmd = 6;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;

            }
        });
        rightmotion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int cmd = 6;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;
            }

        });
        leftUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftUp.setBackgroundResource(R.drawable.btn_on1_pre);
                int cmd = 0;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;
            }

        });
        leftDown.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftDown
                        .setBackgroundResource(R.drawable.btn_under_the1_pre);
                int cmd = 1;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;
            }
        });
        leftRLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftRLeft.setBackgroundResource(R.drawable.btn_left_pre);
                int cmd = 2;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;
            }
        });
        leftRRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftRRight.setBackgroundResource(R.drawable.btn_right_pre);
                int cmd = 3;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;
            }
        });
        leftRUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftRUp.setBackgroundResource(R.drawable.btn_on2_pre);
                int cmd = 4;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;
            }
        });
        leftRDown.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftRDown
                        .setBackgroundResource(R.drawable.btn_under_the_pre);
                int cmd = 5;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;
            }

        });

        rightUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightUp.setBackgroundResource(R.drawable.btn_on1_pre);
                int cmd = 0;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;
            }

        });
        rightDown.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightDown
                        .setBackgroundResource(R.drawable.btn_under_the1_pre);
                int cmd = 1;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;
            }
        });
        rightLLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightLLeft.setBackgroundResource(R.drawable.btn_left_pre);
                int cmd = 2;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;
            }
        });
        rightLRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightLRight.setBackgroundResource(R.drawable.btn_right_pre);
                int cmd = 3;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;
            }
        });
        rightLUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightLUp.setBackgroundResource(R.drawable.btn_on2_pre);
                int cmd = 4;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;
            }
        });
        rightLDown.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightLDown
                        .setBackgroundResource(R.drawable.btn_under_the_pre);
                int cmd = 5;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                return true;
            }

        });

    }

    /**
     * 手动飞行控制
     *
     * @param command
     * @param motionEvent
     */
    private void LongTouchSendCmd(final Activity activity, final int command, MotionEvent motionEvent) {
        // A press starts a thread that rewrites one channel every 100 ms until release; the
        // release clears the flags and centres the channels. The thread reference is local to this
        // call.
        Dbug.i("ddggpp", "thread38:" + Thread.currentThread().getName() + " "
                + Thread.currentThread().getId() + ",main:"
                + getMainLooper().getThread().getName() + " "
                + getMainLooper().getThread().getId());
        Thread thread = null;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPress = true;
                classicalSend = true;
                thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        while(classicalSend){
                            if (longPress) {
                                // Mapping: 0 and 1 set channel 3, 2 and 3 channel 1, 4 and 5
                                // channel 2, using channel1 (-91) or channel2 (85); 6 only marks
                                // the motion button held.
                                switch (command) {
                                    case 0:// 发送0
                                        Dbug.i("PreviewActivityTAG", "发送0");
                                        protocol1.setChannel3(channel1);
                                        break;
                                    case 1:// 发送1
                                        Dbug.i("PreviewActivityTAG", "发送1");
                                        protocol1.setChannel3(channel2);
                                        break;
                                    case 2:// 发送2
                                        Dbug.i("PreviewActivityTAG", "发送2");
                                        protocol1.setChannel1(channel2);
                                        break;
                                    case 3:// 发送3
                                        Dbug.i("PreviewActivityTAG", "发送3");
                                        protocol1.setChannel1(channel1);
                                        break;
                                    case 4:// 发送4
                                        Dbug.i("PreviewActivityTAG", "发送4");
                                        protocol1.setChannel2(channel1);
                                        break;
                                    case 5:// 发送5
                                        Dbug.i("PreviewActivityTAG", "发送5");
                                        protocol1.setChannel2(channel2);
                                        break;
                                    case 6:// 发送6
                                        Dbug.i("PreviewActivityTAG", "发送6");
                                        motionPress = true;
                                        break;
                                    case 7:// 发送7
                                        Dbug.i("PreviewActivityTAG", "发送7");
                                        break;
                                }
                                SystemClock.sleep(100);
                            } else {
                                motionPress = false;
                                if (rightmode) {
                                    manualView.setLeftRudderPoint(new Point(
                                            128, 128));
                                } else {
                                    manualView.setRightRudderPoint(new Point(
                                            128, 128));
                                }
                                break;
                            }
                        }

                    }

                };
                thread.start();
                break;
            // ACTION_UP and ACTION_CANCEL recenter the channels. Any other action falls to
            // default and changes nothing.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel clear both flags so the thread stops at its next check.
                motionPress = false;
                longPress = false;
                if (thread != null)
                    thread.interrupt();
                // Indexes 0 and 1 centre channel 3; every other index centres channels 1 and 2.
                switch (command) {
                    case 0:
                    case 1:
                        protocol1.setChannel3((byte) 0x80);
                        break;
                    default:
                        protocol1.setChannel1((byte) 0x80);
                        protocol1.setChannel2((byte) 0x80);
                        break;
                }
                if (rightmode) {
                    manualView.setLeftRudderPoint(new Point(128, 128));
                } else {
                    manualView.setRightRudderPoint(new Point(128, 128));
                }
                leftUp.setBackgroundResource(R.drawable.btn_on1);
                leftDown.setBackgroundResource(R.drawable.btn_under_the1);
                leftRLeft.setBackgroundResource(R.drawable.btn_left);
                leftRRight.setBackgroundResource(R.drawable.btn_right);
                leftRUp.setBackgroundResource(R.drawable.btn_on2);
                leftRDown.setBackgroundResource(R.drawable.btn_under_the);

                rightUp.setBackgroundResource(R.drawable.btn_on1);
                rightDown.setBackgroundResource(R.drawable.btn_under_the1);
                rightLLeft.setBackgroundResource(R.drawable.btn_left);
                rightLRight.setBackgroundResource(R.drawable.btn_right);
                rightLUp.setBackgroundResource(R.drawable.btn_on2);
                rightLDown.setBackgroundResource(R.drawable.btn_under_the);

                break;
            default:
                break;
        }

    }

    /**
     * 修改配置
     */
    private void setEditor(boolean Checked) {
        // Stores the flight flag in the "data" preferences right away.
        editor.putBoolean("flight", Checked);
        editor.commit();
    }

    /**
     * 读取配置
     */
    private void getEditor() {
        // Reads "data": hand side, operation mode (default 2), language (default from the app's
        // country), saveparam and flight flag; the flight flag also becomes the starting flyMode.
        setLanguage = new SettingChange(this);
        SharedPreferences share = getSharedPreferences("data", 0);
        editor = share.edit();
        rightmode = share.getBoolean("right", false);
        // Handle group mode
        operationgMode = share.getInt("operateMode", 2);
        // shift language mode
        languageMode = share.getInt("languageMode", (MainApplication
                .getApplication().getCountry() ? 0 : 1));
        // save parameter
        issave = share.getBoolean("saveparam", false);
        MainApplication.getApplication().shiftLanguage(languageMode);
        flightMode = share.getBoolean("flight", true);
        flyMode = flightMode;

    }

    /**
     *Set tips
     */
    private void visibleTip() {
        // Operation mode picks the tip image and text, and message 29 hides the tips after 4 s.
        con_tips.setVisibility(View.VISIBLE);
        if (operationgMode == 0) {
            tip_image1.setImageResource(R.mipmap.tips_top);
            tip_text1.setText(R.string.tips1);
        } else if (operationgMode == 1) {
            tip_image1.setImageResource(R.mipmap.tips_top);
            tip_text1.setText(R.string.tips1);
            tip_text3.setVisibility(View.VISIBLE);
        } else if (operationgMode == 2) {
            tip_text1.setVisibility(View.GONE);
            tip_image1.setVisibility(View.GONE);
        } else if (operationgMode == 3) {
            tip_image1.setImageResource(R.mipmap.tips_top3);
            tip_text1.setText(R.string.tips4);
        }
        mHandler.sendEmptyMessageDelayed(29, 4000);
    }

    /**
     * Callbacks are attached whether or not saved trims exist. trim3 and trim4 both load "trim4",
     * the same key both their callbacks write.
     */
    private void setTrim() {
        trim1.onClickEvent(trim1CB);
        trim2.onClickEvent(trim2CB);
        trim3.onClickEvent(trim3CB);
        trim4.onClickEvent(trim4CB);
        // Saved trim positions are used only when "saveparam" is on, as on the HD screen.
        SharedPreferences share = getSharedPreferences("data", Context.MODE_PRIVATE);
        if (issave) {
            trim1.setPosition(share.getInt("trim1", 128));
            trim2.setPosition(share.getInt("trim2", 128));
            trim3.setPosition(share.getInt("trim4", 128));
            trim4.setPosition(share.getInt("trim4", 128));
        }
    }

    /**
     * WIFI_Name 3 leaves out palm follow, body, camera switch and fix, and shows the mode switch
     * icon hidden.
     */
    private void showMenu() {
        if (MainApplication.WIFI_Name != 3) {
            palm_follow.setVisibility(View.VISIBLE);
            mode_layout.setVisibility(View.GONE);
            con_body.setVisibility(View.VISIBLE);
            switchCamera.setVisibility(View.VISIBLE);
            if (MainApplication.WIFI_Name != 1 && hasFix) {
                con_fix.setVisibility(View.VISIBLE);
            }
        }
        open_palmVideo.setVisibility(View.VISIBLE);
        vr.setVisibility(View.VISIBLE);
        onhead.setVisibility(View.VISIBLE);
        con_rev.setVisibility(View.VISIBLE);
        con_drawline.setVisibility(View.VISIBLE);
    }

    private void hideMenu() {
        menuShow = false;
        open_palmVideo.setVisibility(View.GONE);
        con_fix.setVisibility(View.GONE);
        con_body.setVisibility(View.GONE);
        switchCamera.setVisibility(View.GONE);
        vr.setVisibility(View.GONE);
        onhead.setVisibility(View.GONE);
        con_return.setVisibility(View.GONE);
        palm_follow.setVisibility(View.GONE);
        con_rev.setVisibility(View.GONE);
        con_drawline.setVisibility(View.GONE);
    }

    /**
     * Sends 068 and 0129 with 1, then builds the screen from the saved flight preference: flight
     * mode stops every detector, master mode stops palm detection and starts face detection with
     * the 1.5 s masterRunnable switch.
     */
    public void showMode() {
        mCommandHub.sendCommand("3", "068", "1");
        mCommandHub.sendCommand("3", "0129", "1");
        if (flightMode) {
            mDetectionFace = false;
            mDetectionHand = false;
            followPalm = false;
            palmVideo = false;
            mRectView.setLines(true);
            mRectView.setVisibility(View.GONE);
            mode_layout.setImageResource(R.mipmap.btn_flight_mode);
            onText.setText(R.string.on);
            modeText.setText(R.string.flight_mode);
            con_music.setVisibility(View.VISIBLE);
            btn_speed.setVisibility(View.VISIBLE);
        } else {        //专家模式
            menuShow = false;
            hideMenu();
            hideFlyMode();
            mRectView.setLines(false);
            palmVideo = false;
            mDetectionHand = false;
            followFaceMode = false;
            mode_layout.setImageResource(R.mipmap.btn_master_mode);
            modeText.setText(R.string.master_mode);
            con_music.setVisibility(View.GONE);
            btn_speed.setVisibility(View.INVISIBLE);
            //默认人脸模式，
            initOpencvMode(1);
            mHandler.postDelayed(masterRunnable, 1500);
            startDetectionFace();
        }
    }

    //初始化飞行模式界面
    private void initFlyMode() {
        // Wires input for the operation mode: 0 classic buttons and top rocker, 1 also tilt
        // control, 2 only the ManualView from manualViewInit, 3 hidden rockers.
        manualViewInit();
        if (operationgMode == 0) {
            initClassicalBtn();
            topRudderInit();
        } else if (operationgMode == 1) {
            topRudderInit();
            initClassicalBtn();
            motionViewInit();
        } else if (operationgMode == 2) {  //no head mode

        } else if (operationgMode == 3) {
            hideRockerInit();
        }
    }

    /**
     * Shows the controls for the operation mode; mode 1 also switches on tilt control one second
     * later if it is not already on.
     */
    private void showFlyMode() {
        con_face.setVisibility(View.GONE);
        if (operationgMode == 0) {
            rocker_hide.setVisibility(View.GONE);
            topRudder.setVisibility(View.VISIBLE);
            rl_manual.setVisibility(View.INVISIBLE);
            manualView.setVisibility(View.INVISIBLE);
            if (rightmode) {
                rightClassicLeft.setVisibility(View.VISIBLE);
                rightClassicRight.setVisibility(View.VISIBLE);
            } else {
                classicLeft.setVisibility(View.VISIBLE);
                classicRight.setVisibility(View.VISIBLE);
            }
        } else if (operationgMode == 1) {
            rocker_hide.setVisibility(View.GONE);
            topRudder.setVisibility(View.VISIBLE);
            rl_manual.setVisibility(View.VISIBLE);
            manualView.setVisibility(View.VISIBLE);
            if (rightmode) {
                leftmotion.setVisibility(View.VISIBLE);
                rightmotion.setVisibility(View.GONE);
            } else {
                leftmotion.setVisibility(View.GONE);
                rightmotion.setVisibility(View.VISIBLE);
            }
            manualView.setRight(rightmode);
            manualView.setMotion(true);

            // Runs once, 1 s later, on the main thread, and only if isManual is still true by
            // then. Each entry into mode 1 creates a new Timer, which is cancelled once it fires.
            final Timer tm = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    tm.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isManual) {
                                setZhongli();
                            }
                        }
                    });
                }
            };
            tm.schedule(task, 1000);
        } else if (operationgMode == 2) {  //无头模式


            rocker_hide.setVisibility(View.GONE);
            manualViewInit();
            topRudder.setVisibility(View.GONE);
            rl_manual.setVisibility(View.VISIBLE);
            manualView.setVisibility(View.VISIBLE);
        } else if (operationgMode == 3) {
            rl_manual.setVisibility(View.INVISIBLE);
            manualView.setVisibility(View.INVISIBLE);
            topRudder.setVisibility(View.GONE);
            hide_layout.setVisibility(View.VISIBLE);
            rocker_hide.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clearing classicalSend ends any held-button thread; the mode-specific views are then hidden.
     */
    private void hideFlyMode() {
        classicalSend = false;
        con_face.setImageResource(R.mipmap.bg_body);
        palm_follow.setImageResource(R.mipmap.bg_palm);
        open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        rl_manual.setVisibility(View.INVISIBLE);
        manualView.setVisibility(View.INVISIBLE);
        leftmotion.setVisibility(View.GONE);
        rightmotion.setVisibility(View.GONE);
        if (operationgMode == 0) {
            topRudder.setVisibility(View.INVISIBLE);
            rightClassicLeft.setVisibility(View.GONE);
            rightClassicRight.setVisibility(View.GONE);
            classicLeft.setVisibility(View.GONE);
            classicRight.setVisibility(View.GONE);
        } else if (operationgMode == 1) {
            topRudder.setVisibility(View.INVISIBLE);
            leftmotion.setVisibility(View.GONE);
            rightmotion.setVisibility(View.GONE);
            manualView.setMotion(false);
        } else if (operationgMode == 2) {
            topRudder.setVisibility(View.GONE);
        } else if (operationgMode == 3) {
            topRudder.setVisibility(View.GONE);
            rocker_hide.setVisibility(View.INVISIBLE);
            hide_layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns a detected rectangle into short channel overrides: yaw toward the centre, forward or
     * back toward a target width outside flight mode, and height toward mid-screen. Each override
     * is undone by a delayed workHandler message, so detection has to keep arriving to keep
     * steering.
     */
    private void sendFollowData(Rect rectDete) {
        if (workHandler != null || sendThread.getLooper() == null) {
            Dbug.i("akaka", "sendFollowData: " + (System.currentTimeMillis() - lastSendTime));
            lastSendTime = System.currentTimeMillis();
            int w = rectDete.right - rectDete.left;
            int h = rectDete.bottom - rectDete.top;
            // Rectangles under 20 px on both sides are ignored, and so are those over three
            // quarters of the screen on both sides.
            if (w < 20 && h < 20)
                return;
            if (w > mApplication.screenWidth * 3.0f / 4 && h > mApplication.screenHeight * 3.0f / 4) {
                return;
            }
            // Pending resets are removed first so the new values are not wiped by resets left over
            // from the last call.
            workHandler.removeMessages(1);
            workHandler.removeMessages(20);

            workHandler.removeMessages(21);
            workHandler.removeMessages(22);
            workHandler.removeMessages(23);

            final int centerW = rectDete.left + w / 2;
            final int centerH;
            float initRectSized;
            Dbug.i("dgpdgp", "sendFollowData: " + rectDete.toString() + " " + w);
            //求矩形中心的高宽
            if (flyMode || followFaceMode) {
                centerH = rectDete.top + h / 2;
                initRectSized = cPalmWidth;
            } else {
                // For body tracking the aim point is 80 px above the centre, unless that would
                // fall under 50 px.
                centerH = rectDete.top + h / 2 - 80 < 50 ? rectDete.top + h / 2 : rectDete.top + h / 2 - 80;
                initRectSized = cBodyWidth;
            }
            if (flyMode) {
                int rectX = 128;
                // Outside the 80 px dead zone the centre maps to 0-255: x 600 on a 1920-px screen
                // gives 600*256/1920 = 80.
                if (centerW < pScreenWidth - 80 && centerW > 0) {
                    rectX = (int) (centerW * 256 / mApplication.screenWidth);
                } else if (centerW > pScreenWidth + 80 && centerW < mApplication.screenWidth) {
                    rectX = (int) (centerW * 256 / mApplication.screenWidth);
                }
                // Flight mode only yaws; channel 4 is reset by message 1 after 100 ms.
                protocol1.setChannel4(rectX, 7);
                //保持跟踪100毫秒后恢复正常的4通道参数
                workHandler.sendEmptyMessageDelayed(1, 100);
            } else {
                int rectX = 128, rectU = 128;
                if (centerW < pScreenWidth - 70 && centerW > 0) {
                    rectX = (int) (centerW * 256 / mApplication.screenWidth);
                } else if (centerW > pScreenWidth + 70 && centerW < mApplication.screenWidth) {
                    rectX = (int) (centerW * 256 / mApplication.screenWidth);
                }
                protocol1.setChannel4(rectX, 6);
                //前后
                if (w < initRectSized - 30 && w > 50) {
                    // Smaller than the target width by over 30 px means move forward: with target
                    // 192 and w 100, 128 + 92*128/192 gives 189.
                    rectU = (int) (128 + (initRectSized - w) * 128 / initRectSized);
                } else if (w > initRectSized + 30 && w < 2 * initRectSized) {
                    // Larger by over 30 px means back: w 300 gives 128 - 108*128/192 = 56. At or
                    // under 50 px goes to 255, at twice the target or more to 1.
                    rectU = (int) (128 - (w - initRectSized) * 128 / initRectSized);
                } else if (w <= 50) {
                    rectU = 255;
                } else if (w >= 2 * initRectSized) {
                    rectU = 1;
                }
                protocol1.setChannel2(rectU, 7);
                //延时后恢复正常的通道参数
                workHandler.sendEmptyMessageDelayed(20, 90);
                workHandler.sendEmptyMessageDelayed(21, 180);
                workHandler.sendEmptyMessageDelayed(23, 120);
            }
            //上下调解
            int h1 = 128;
            // Below the middle band the value falls toward 0: on a 1080-px screen centre y 800
            // gives 128*280/510 = 70.
            if (centerH > initHeight + 30 && centerH < mApplication.screenHeight) {
                // Above it, the value rises toward 256: centre y 200 gives 256 - 128*(200/510) =
                // 205.
                h1 = (int) (128 * (mApplication.screenHeight - centerH) / (mApplication.screenHeight - initHeight - 30));
            }else if (centerH < initHeight - 30 && centerH>0)
                h1 = (int) (256 - 128 * (centerH / (initHeight - 30)));
            else
                Dbug.i("gestureData上下Reset", centerH + " " + initHeight + "= Reset");
            // Channel 3 resets after 100 ms through message 22.
            protocol1.setChannel3(h1, 5);
            //保持100毫秒后恢复正常3通道数据
            workHandler.sendEmptyMessageDelayed(22, 100);
        }
    }

    /**
     * Views not covered by the annotation are found by id here, and touch listeners go on the
     * video view and the overlay.
     */
    private void initView() {
        ViewUtils.inject(this);
        mRectView = (RectView) findViewById(R.id.rect_view_ma);
        hide_layout = (LinearLayout) findViewById(R.id.hide_layout);
        leftRudder_hide = (RockerBgView) findViewById(R.id.leftRudder_hide);
        rightRudder_hide = (RockerBgView) findViewById(R.id.rightRudder_hide);
        musicProgress = (SeekBar) findViewById(R.id.music_player_progress);

        mjpegView.setOnTouchListener(viewTouch);
        mRectView.setOnTouchListener(onRectTouch);
        download_progress = (MyProgressBar) findViewById(R.id.download_progress);
    }

    private void visibleView() {
        // The switch value is the constant 1, so only ptz_layout is hidden.
        switch (1) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            case 1:
                ptz_layout.setVisibility(View.GONE);
                break;
            case 2:
                ptz_layout.setVisibility(View.GONE);
                switchCamera.setVisibility(View.GONE);
                rollView.setVisibility(View.VISIBLE);
                mode_layout.setVisibility(View.GONE);
                rokerOff();
                isRoker = false;
                break;
            default:
                ptz_layout.setVisibility(View.GONE);
                trim1.setVisibility(View.GONE);
                trim2.setVisibility(View.GONE);
                trim3.setVisibility(View.GONE);
                rollView.setVisibility(View.GONE);
                modeText.setText(R.string.flight_mode);
                break;
        }
    }

    /**
     * Creates DCIM/Camera under external storage if needed; merge output goes there.
     */
    private void initFile() {
        File sdCardDir = Environment.getExternalStorageDirectory();
        recordDir = sdCardDir.getPath() + "/DCIM/Camera";
        File file = new File(recordDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void showVideoUI()
    {
        // Without a song the seconds counter starts; with one, the progress bar is sized to the
        // song in seconds, the countdown starts and the song plays.
        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);
        takevideo.setImageResource(R.drawable.btn_video_start);
        if (!selectedMusic)
            hRecTime.post(recTimeThread);
        else {
            musicProgress.setMax(song.getDuration()/1000);
            String duration= Common.intToTime2(song.getDuration()/1000);
            total_time.setText(""+duration);
            current_time.setText("00:00");
            musicProgress.setProgress(0);
            startTimer();
            MusicControlUtils.getInstance().cmd_start(this,song.path);
        }
    }

    private void hideVideoUI()
    {
        // Stops the blink and the counter or the music countdown and playback; the seconds count
        // goes back to 0.
        takevideo.setImageResource(R.drawable.btn_video_suspended);
        rl_rec_time.setVisibility(View.GONE);
        hRecFlag.removeCallbacks(recFlagThread);
        secondCount=0;
        if (!selectedMusic)
            hRecTime.removeCallbacks(recTimeThread);
        else {
            cancelTimer();
            MusicControlUtils.getInstance().cmd_stop(this);
        }
    }

    /**
     * Blocks recording until VideoManager calls onSuccess or onFailure; the output is a new REC_
     * file named by the current milliseconds.
     */
    private void mergeLocationVideo(Song songLocat) {
        String outVideoUrl = recordDir + "/REC_" + System.currentTimeMillis() + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(),this).mergeLocationVideo(songLocat,oldVideoUrl,outVideoUrl,false);
    }

    /**
     * Same lock-out for a resolution conversion, with "1080P" in the output name.
     */
    private void videoChangeResolutionRatio(String oldVideoUrl) {
        String outVideoUrl = recordDir + "/REC_" + System.currentTimeMillis() +"1080P"+ ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(),this).exec(oldVideoUrl,outVideoUrl);
    }

    /**
     * Saves the given path through VideoManager under a name ending in "dp"; an empty path does
     * nothing.
     */
    private void saveVideoToMP4(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            Uri uri = Uri.parse(videoPath);
            Dbug.i("uri","saveVideoToMP4: "+uri);
            String outputVideoUrl = recordDir + "/REC_" + System.currentTimeMillis() + "dp" + ".mp4";
            VideoManager.getInstance(getApplicationContext(),this).saveVideo(uri,outputVideoUrl);
        }
    }

    /**
     * One timer per recording, ticking each second for the song length; cancelTimer discards it so
     * the next start builds a new one.
     */
    private void startTimer() {
        if (mCountdown == null) {
            mCountdown = new Countdown(MAX_VID_DURATION, 1000);
        }
        musicProgress.setVisibility(View.VISIBLE);
        total_time.setVisibility(View.VISIBLE);
        current_time.setVisibility(View.VISIBLE);
        mCountdown.start();
    }

    private void cancelTimer() {
        if (mCountdown != null) {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            mCountdown.cancel();
            mCountdown = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10086 is the music picker started by selsectMusic; a returned song is stored and
        // shown.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case 10086 :{
                    if (data != null && data.getParcelableExtra("data") != null) {
                        song = (Song) data.getParcelableExtra("data");
                        showOrHideSelectedMuisc(true);
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Called when a merge finishes: if the mixed file exists, the unmixed recording is deleted and
     * the mixed file is listed; outVideoUrl is listed too and recording is allowed again.
     */
    @Override
    public void onSuccess(String out1video, String outVideoUrl) {
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        if (out1video != null ){
            Dbug.i("rxffmpeg","视频删除");
            File video1 = new File(out1video);
            if (video1 != null && video1.isFile()){
                FileUtil.deleteFileWithPath(oldVideoUrl);
                Dbug.i("rxffmpeg","视频删除"+":"+oldVideoUrl);
                pushData(true,out1video);
            }
        }
        pushData(true,outVideoUrl);
    }

    /**
     * The merge failed, so the unmixed recording is listed and recording is allowed again.
     */
    @Override
    public void onFailure() {
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        pushData(true,oldVideoUrl);
    }

    @Override
    public void onProgress() {
        Dbug.i("rxffmpeg","onProgress");
    }

    /**
     * Lists an existing file in the app's record list (with duration) or snapshot list and tells
     * the media scanner; a null path or a missing file does nothing.
     */
    private void pushData(boolean av, String path) {
        if(path == null)
            return;

        File file = new File(path);
        if (file != null && file.isFile()) {
            String time = TimeFormate.formatYMD_HMS(file.lastModified());
            FileInfo fi=new FileInfo(file.getName(), path,av,file.length(), time, 1, false,1);
            if (av) {
                // Duration in whole seconds from the milliseconds VideoUitls reports.
                fi.setDuration((int)VideoUitls.getDuration(fi.getPath()) / 1000);
                MainApplication.getApplication().record_list.add(fi);
            } else {
                MainApplication.getApplication().snapshot_list.add(fi);
            }
            FileUtil.notifyUpdate(this,new File(path),"video/*");
        }
    }

	/**
	 * Switches the layout between MV mode, with filters, rotation and music controls, and normal
	 * flight controls; entering MV also closes PTZ.
	 */
	private void visibleMusic(boolean show) {
		if (show) {
			hideMenu();
			con_menu.setVisibility(View.INVISIBLE);
			calibration.setVisibility(View.GONE);
			con_hide.setVisibility(View.VISIBLE);
			con_file.setVisibility(View.GONE);
			fileText.setVisibility(View.GONE);
			switchCamera2.setVisibility(View.GONE);
			con_takeoff.setVisibility(View.GONE);
			con_land.setVisibility(View.GONE);
			flyText.setVisibility(View.GONE);
			mode_layout.setVisibility(View.GONE);
			modeText.setVisibility(View.GONE);
			onText.setVisibility(View.GONE);
			con_rockercon.setVisibility(View.GONE);
			con_land.setVisibility(View.GONE);
			con_music.setVisibility(View.INVISIBLE);
			con_back.setVisibility(View.INVISIBLE);
			btn_speed.setVisibility(View.INVISIBLE);
			return_control.setVisibility(View.VISIBLE);
			con_filter.setVisibility(View.VISIBLE);
			con_file1.setVisibility(View.VISIBLE);
			con_music_select.setVisibility(View.VISIBLE);
			tvMusicName.setVisibility(View.VISIBLE);
			con_rotate.setVisibility(View.VISIBLE);
			//关闭PTZ
			ptz_layout.setVisibility(View.INVISIBLE);
			if(isShowPtz){
				showPtz();
			}
		} else {
			con_menu.setVisibility(View.VISIBLE);
			calibration.setVisibility(View.VISIBLE);
			con_hide.setVisibility(View.GONE);
			con_file.setVisibility(View.VISIBLE);
			fileText.setVisibility(View.VISIBLE);
			if (canLand) {
				con_land.setVisibility(View.VISIBLE);
			} else {
				con_takeoff.setVisibility(View.VISIBLE);
			}
			flyText.setVisibility(View.VISIBLE);
			onText.setVisibility(View.VISIBLE);
			con_rockercon.setVisibility(View.VISIBLE);
			con_music.setVisibility(View.VISIBLE);
			con_back.setVisibility(View.VISIBLE);
			btn_speed.setVisibility(View.VISIBLE);
			return_control.setVisibility(View.GONE);
			con_filter.setVisibility(View.GONE);
			con_file1.setVisibility(View.GONE);
			con_music_select.setVisibility(View.GONE);
			tvMusicName.setVisibility(View.GONE);
			con_rotate.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the music library with request 10086, which onActivityResult matches.
	 */
	private void selsectMusic(View v) {
		MusicLibraryActivity.startForResult(this, 10086);
	}

	/**
	 * Ignored during phone-side recording. Selecting copies the song length into MAX_VID_DURATION;
	 * clearing resets it to 0 and restores the picker button.
	 */
	private void showOrHideSelectedMuisc(boolean isSelected) {
		if (!noCardRecording) {
			if (isSelected) {
				if (song != null) {
					selectedMusic = true;
					MAX_VID_DURATION = song.duration;
					tvMusicName.setText(TextUtils.isEmpty(song.songName) ? "" : song.songName);
					tvMusicName.setSelected(true);
					con_music_select.setVisibility(View.GONE);
					ivMusicDel.setVisibility(View.VISIBLE);
				}
			} else {
				selectedMusic = false;
				tvMusicName.setText(R.string.select_music);
				MAX_VID_DURATION = 0;
				con_music_select.setVisibility(View.VISIBLE);
				ivMusicDel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * MV mode needs VIDEO_SIZE 720, no recording or pending save, no detection, drawing or VR.
	 */
	@OnClick(R.id.con_MV)
	private void toMVmode(View v) {
		if (mApplication.VIDEO_SIZE != 720) {
			ToastUtils.show(R.string.nosupport);
			return;
		}
		if (isRecording || !canRecord) {
			ToastUtils.show(this.mApplication.getString(R.string.wait_process));
			return;
		}
		if (followPalm || mDetectionHand || mDetectionFace) {
			ToastUtils.show(R.string.dete_mode);
			return;
		}
		if (drawline) {
			ToastUtils.show(R.string.lineMode);
			return;
		}
		if (isVr){
			ToastUtils.show(R.string.VRMode);
			return;
		}
		if (isRoker) {
		}
		isMVMode = true;
		ToastUtils.show("Mobile phone performance affects video fluency and video recording");
		visibleMusic(true);
	}

	/**
	 * Leaves MV and master mode: master goes back to flight through setMode, a running recording
	 * is stopped, and rotation, filter and split reset.
	 */
	@OnClick(R.id.con_return_control)
	private void returnControl(View v) {
		if (!flyMode) {
			setMode(null);
		}
		if (followPalm) {
		}
		if (!isRoker) {
		}
		if (isRecording) {
			takeVideo(null);
		}

		if (isRotate) {
			isRotate = false;
			mHandler.removeCallbacks(xuanRunnable);
			con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
			resetRotaton = true;
			mjpegView.setSize(1.0f, 1.0f);
			mjpegView.setRotation(0.0f);
			mHandler.removeCallbacks(xuanRunnable);
		}
		mjpegView.setRotateMode(false);
		mjpegView.setFilterMode(false);

		isMVMode=false;
		showOrHideSelectedMuisc(false);
		visibleMusic(false);
		filterNumber = 0;
		splitNumber = 0;
		con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
	}

	/**
	 * The first time rotate mode is turned on a tip shows for 3 s; turning it off resets scale,
	 * angle and spin.
	 */
	@OnClick(R.id.con_rotate)
	private void selectRotate(View v) {

		isRotate = !isRotate;
		if (isRotate) {
			con_rotate.setBackgroundResource(R.mipmap.btn_rotate_press);
			mjpegView.setRotateMode(true);

			if (firstRotate) {
				firstRotate = false;
				con_tips1.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(29, 3 * 1000);
			}
		} else {
			mjpegView.setSize(1.0f, 1.0f);
			scaleWidth = 1.0f;
			mHandler.removeCallbacks(xuanRunnable);
			mjpegView.setRotation(0.0f);
			mjpegView.setRotateMode(false);
			con_rotate.setBackgroundResource(R.mipmap.btn_rotate);
		}
	}

	/**
	 * Opens the filter dialog with the current choices; filter 0 turns filter mode off.
	 */
	@OnClick(R.id.con_filter)
	private void selectFilter(View v) {
		isFilter = !isFilter;
		RenderDialog dialog = new RenderDialog(this, filterNumber, splitNumber, new RenderDialog.FilterCallback() {
			@Override
			public void onFilteSuccess(int ID) {
				filterNumber = ID;
				if (filterNumber != 0) {
					con_filter.setBackgroundResource(R.mipmap.bg_filter_select_press);
					mjpegView.setFilterMode(true);
				} else {
					con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
					mjpegView.setFilterMode(false);
				}
				Dbug.i("RenderGL", "onFilteSuccess: " + filterNumber);
				mjpegView.setFilter(ID);
			}

			@Override
			public void onSplitSuccess(int ID) {
				splitNumber = ID;
			}
		});
		dialog.show();
	}

	@OnClick(R.id.con_file_ma)
	private void openFile(View v) {
		if (!canRecord) {
			ToastUtils.show(R.string.wait);
			return;
		}
		openAlbum(v);
	}

	@OnClick(R.id.con_body)
	private void conbody(View v) {
		setMode(null);
	}

	/**
	 * Toggles the rocker and matches the game icon to the new state.
	 */
	@OnClick(R.id.con_hide)
	private void conHide(View v) {
		rockercon(null);
		if (isRoker) {
			con_hide.setBackgroundResource(R.drawable.mv_game_pre);
		} else {
			con_hide.setBackgroundResource(R.drawable.mv_game);
		}
	}

	/**
	 * 选择音乐
	 * @param v
     */
	@OnClick(R.id.tv_music_name)
	private void toMusicAc(View v) {
			if (!isRecording) {
				selsectMusic(null);
			}
	}

	@OnClick(R.id.con_music_select)
	private void selectMusic(View v) {
		if (!isRecording) {
			selsectMusic(null);
		}
	}

	@OnClick(R.id.iv_music_del)
	private void deleteMusic(View v) {
		if (!isRecording) {
			if (canRecord) {
				showOrHideSelectedMuisc(false);
			}
		}
	}

	/**
	 * PTZ is refused in VR and while any detector or palm follow runs.
	 */
	@OnClick(R.id.ptz_layout)
	private void showPtz(View v){
		if(isVr){
			ToastUtils.show(R.string.VRMode);
		}
		else if(followPalm||mDetectionHand||mDetectionFace){
			ToastUtils.show(R.string.dete_mode);
		}
		else
			showPtz();
	}

	/**
	 * 显示PTZ
	 */
	private void showPtz(){
		// On, PTZ zooms to 2x and starts the pan from 0; off, zoom returns to 1x and the pan is
		// centred.
		isShowPtz=!isShowPtz;
		if(isShowPtz){
			rudderLessX=0;rudderLessY=0;
			setScaleOfIjk(2.0f);
			ptz_picture.setVisibility(View.VISIBLE);
			tranRudder.setVisibility(View.VISIBLE);
		}else {
			setScaleOfIjk(1.0f);
			setSelfPivot(0,0);
			ptz_picture.setVisibility(View.INVISIBLE);
			tranRudder.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * The pan rocker reports 0-255 with 128 at rest; each report moves the pan by (value - 128)/4
	 * in whole pixels, so x 200 shifts it by 18 the opposite way and y 200 by 18 the same way.
	 */
	private void tranRudderInit(){
		tranRudder.setRudderListener(new RudderListener() {
			@Override
			public void onTouch(boolean isTouch) {

			}

			@Override
			public void onSteeringWheelChanged(int action, Point viewTouch) {
				if(tranRudder.getVisibility()==View.VISIBLE) {
					com.fh.util.Dbug.i("ttta","onSteeringWheelChanged:x- " + viewTouch.x +"-y-"+ viewTouch.y);
					float lessX=rudderLessX-(viewTouch.x-128)/4;
					float lessY=rudderLessY+(viewTouch.y-128)/4;
					com.fh.util.Dbug.i("lawwingLog","viewTouch-lessX: "+lessX+" y:"+lessY);
					// Limits are recomputed from the current zoom on each report, so at 1x the pan
					// is held at 0.
					maxW = (oldScaleWidth * dataWidth - dataWidth) / 2;
					maxH = (oldScaleWidth * dataHeight - dataHeight) / 2;
					if(lessX>maxW)rudderLessX=maxW;else if (lessX<-maxW)rudderLessX=-maxW;else rudderLessX=lessX;
					if(lessY>maxH)rudderLessY=maxH;else if (lessY<-maxH)rudderLessY=-maxH;else rudderLessY=lessY;
					setSelfPivot(rudderLessX,rudderLessY);
				}

			}
		});
	}

	/**
	 * Adds the base pivot, clamps both axes to the limits from the last rocker report, stores the
	 * result and applies it as the view translation.
	 */
	private void setSelfPivot(float X, float Y) {
		float lastX = pivotX + X;
		float lastY = pivotY + Y;
		if (lastX <= -maxW) {
			lastX = -maxW;
		} else if (lastX > maxW) {
			lastX = maxW;
		}
		if (lastY <= -maxH) {
			lastY = -maxH;
		} else if (lastY > maxH) {
			lastY = maxH;
		}
		pivotoldX = lastX;
		pivotoldY = lastY;
		Dbug.i("lawwingLog","setSelfPivot00: "+pivotoldX+"++"+pivotoldY);
		mjpegView.setTranslate(pivotoldX,pivotoldY);
	}

/**---------------独立音乐模块-----------------*/
private class Countdown extends CountDownTimer {
	/**
	 * Countdown for music recordings. Each tick shows the remaining time and fills the bar with
	 * elapsed seconds; when it ends, the recording is stopped through takeVideo so its length
	 * matches the song.
	 */
	public Countdown(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long time) {
		Dbug.i("rxffmpeg", "onTick：" + time);
		tvRecTime.setText(DateUtil.getTime((int) time));
		// Elapsed ms is length minus remaining: 30000 and 27000 give 3000, shown as 3 s.
		int proInt= MAX_VID_DURATION - (int) time;
		musicProgress.setProgress(Math.round(proInt / 1000f));
		String s2 = Common.intToTime2(Math.round(proInt / 1000f));
		current_time.setText("" + s2);
	}

	@Override
	public void onFinish() {
		Dbug.v("rxffmpeg", "onFinish：");
		musicProgress.setVisibility(View.GONE);
		total_time.setVisibility(View.GONE);
		current_time.setVisibility(View.GONE);
		tvRecTime.setText("00:00");
		// Stops the recording when the song ends.
		takeVideo(null);
		if (isRotate) {
		}
	}
}

    /**
     * Handles device replies and the app's own gesture and countdown actions on the main thread;
     * the command number inside a StateInfo picks the handling.
     */
    private class DeviceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {

                // Gesture video starts a countdown shown on tv_time; the matching finish action
                // toggles the recording.
                case "gesture_takevideo":  //手势录像
                    MyCountTimer videoCountTimer = new MyCountTimer(ManualCtrlActivity.this, 3050, 1000,tv_time, "", false);
                    videoCountTimer.start();
                    break;

                // Countdown over: gestures are allowed again and recording is toggled.
                case "time_finish_video":  //手势录像
                    candete = true;
                    takeVideo(takevideo);
                    MjpegView.setIsGesture(false);
                    break;

                case "time_finish":  //手势拍照
                    candete = true;
                    takePhoto(takephoto);
                    MjpegView.setIsGesture(false);
                    break;

                // Gesture photo uses the same countdown; its finish action takes a photo.
                case "gesture_take":
                    MyCountTimer myCountTimer = new MyCountTimer(ManualCtrlActivity.this, 3050, 1000,tv_time, "", true);
                    myCountTimer.start();
                    break;

                case "com.jieli.dvflying_generic_data":
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("generic_state");
                    if (stateInfo == null) {
                        Dbug.e("PreviewActivityTAG", "error:stateInfo is null");
                        return;
                    }
                    String param1 = stateInfo.getParam()[0];
                    String cmdResult = stateInfo.getCmdNumber();
                    // Only a 3100 reply updates mState; other generic replies are only logged.
                    if (cmdResult.equals("3100"))
                        mState = Integer.valueOf(param1);
                    Dbug.i("PreviewActivityTAG", "ACTION_GENERIC_DATA:stateInfo cmdResult=" + stateInfo.getCmdNumber() + ", param1=" + param1);
                    if (TextUtils.isEmpty(cmdResult))
                        cmdResult = "-403";
                    switch (cmdResult) {
                        case "1000":
                        case "1003":
                        case "1004":
                        case "2000":
                        case "1005":
                        default:
                            break;
                    }
                    break;

                // The params array is checked but the StateInfo extra is read without a null
                // check.
                case "com.jieli.dvflying_special_data":
                    StateInfo stateInfo1 = (StateInfo) intent.getSerializableExtra(
                            "special_state");
                    String[] params = stateInfo1.getParam();

                    if (params == null || params.length <= 0){
                        break;
                    }

                    String param_0 = params[0];
                    String cmdResult2 = stateInfo1.getCmdNumber();
                    Dbug.i("52123",  "ACTION_GENERIC_DATA11:stateInfo cmdResult=" + stateInfo1.getCmdNumber()+",stateInfo: "+stateInfo1.toString()+",cmdResult: "+cmdResult2);
                    if (TextUtils.isEmpty(cmdResult2))
                        cmdResult2 = "-403";
                    switch (cmdResult2) {

                        // A "-1" mode is ignored. Mode "0" with a video task pending sends message
                        // 43968 again, mode "1" with a photo task sends 43969; any other answer
                        // clears both phone-side flags.
                        case "0001":
                            if (!"-1".equals(param_0)) {
                                switch (param_0) {
                                    case "0":
                                        if (isVideoTask) {
                                            isVideoTask = false;
                                            if (mHandler != null) {
                                                mHandler.sendEmptyMessage(43968);
                                            }
                                        }
                                        break;
                                    case "1":
                                        if (isPhotoTask) {
                                            isPhotoTask = false;
                                            if (mHandler != null) {
                                                mHandler.sendEmptyMessage(43969);
                                            }
                                        }
                                        break;
                                    case "2":
                                    case "10":
                                    default:
                                        break;
                                }
                                if (noCardRecording) {
                                    noCardRecording = false;
                                }
                                if (noCardTaking) {
                                    noCardTaking = false;
                                }
                            }
                            break;

                        case "0012":
                            switch (param_0) {
                                case "0":
                                case "1":
                                case "2":
                                case "3":
                                case "4":
                                default:
                                    break;
                            }
                            break;

                        // Photo reply: "0" toasts the file name in params[1]; other values join
                        // params[1] onward with spaces into a failure toast, so params "1","x","y"
                        // give "x y ".
                        case "0013":
                            if ("0".equals(param_0)) {
                                if (isOpenFlash) {
                                }
                                if (params.length > 1) {
                                    String filename = params[1];
                                    if (!TextUtils.isEmpty(filename)) {
                                        Toast.makeText(getApplicationContext(), filename, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            }
                            if (params.length > 1) {
                                String errReason = "";
                                for (int i = 1; i < params.length; i++) {
                                    errReason = errReason + params[i] + " ";
                                }
                                if (!TextUtils.isEmpty(errReason)) {
                                    String text = String.format(getString(R.string.take_photo_failed), errReason);
                                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;

                        // Start-recording reply: here success is "1", with the file name in
                        // params[1]; failures are joined the same way.
                        case "0014":
                            if ("1".equals(param_0)) {
                                if (noCardRecording) {
                                }
                                if (params.length > 1) {
                                    String filename = params[1];
                                    if (!TextUtils.isEmpty(filename)) {
                                        Toast.makeText(getApplicationContext(), filename, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            }
                            if (params.length > 1) {
                                String errReason = "";
                                for (int i = 1; i < params.length; i++) {
                                    errReason = errReason + params[i] + " ";
                                }
                                if (!TextUtils.isEmpty(errReason)) {
                                    String text = String.format(getString(R.string.take_video_open_failed), errReason);
                                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;

                        // Stop-recording reply: "0" asks again about the playing stream; failures
                        // are joined the same way.
                        case "0015":
                            if ("0".equals(param_0)) {
                                if (mAVPlayer.isFrontStreamPlaying()) {
                                    Dbug.i("52123", "CMD_RT_STREAM_OPEN: ");
                                    mCommandHub.requestStatus("1", "0050");
                                }
                                if (mAVPlayer.isRearStreamPlaying()) {
                                    Dbug.i("52123", "CMD_REAR_RTS_OPEN: ");
                                    mCommandHub.requestStatus("1", "0061");
                                }
                                break;
                            }
                            if (params.length > 1) {
                                String errReason = "";
                                for (int i = 1; i < params.length; i++) {
                                    errReason = errReason + params[i] + " ";
                                }
                                if (!TextUtils.isEmpty(errReason)) {
                                    String text = String.format(getString(R.string.take_video_close_failed), errReason);
                                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;

                        case "0027":
                            switch (param_0) {
                                case "0":


                                    break;
                                case "1":


                                    break;

                            }
                            break;


                        case "0024":
                            switch (param_0) {
                                case "0":

                                    break;
                                case "1":

                                    break;
                                case "2":

                                    break;
                                default:
                                    break;
                            }
                            break;

                        // A count of 0 or less, or one that does not parse (left at -1), allows
                        // browse mode; a positive count blocks it.
                        case "0031":
                            if (!TextUtils.isEmpty(param_0)) {
                                int count = -1;
                                try {
                                    count = Integer.parseInt(param_0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (count <= 0) {
                                    mApplication.setAllowEnterBrowseMode(true);
                                    break;
                                }
                                mApplication.setAllowEnterBrowseMode(false);
                            }
                            break;

                        // Browse mode ended: browsing is allowed again and device status is
                        // resynced.
                        case "0032":
                            //如果是在当前模式下返回 则解锁进入回放模式
                            Dbug.i("PreviewActivityTAG", "CMD_EXIT_BROWSING_MODE------------------:");
                            if (!mApplication.isAllowEnterBrowseMode()) {
                                mApplication.setAllowEnterBrowseMode(true);
                                syncDeviceStatus();
                            }
                            break;


                        case "0061":
                            Dbug.i("52123","\u6253\u5f00\u6d41CMD_REAR_RTS_OPEN: ");
                            // An empty first parameter, or one sorting before "0" such as "-1",
                            // ends the handler at once.
                            if (TextUtils.isEmpty(param_0) || param_0.compareTo("0") < 0){
                                return;
                            }

                            mjpegView.setVisibility(View.VISIBLE);
                            if (isVr) {
                                mjpegView1.setVisibility(View.VISIBLE);
                            } else {
                                mjpegView1.setVisibility(View.GONE);
                            }

                            // If the rear stream plays, the listener is attached and the size and
                            // light from params[3] to params[5] are applied; the view is shown, or
                            // hidden and shown again when the size changed.
                            if (mAVPlayer.isRearStreamPlaying()){
                                Dbug.i("52123","mAVPlayer.isRearStreamPlaying: ");
                                if (mAVPlayer != null) {
                                    try {
                                        mAVPlayer.clearCache();
                                    } catch (AVPlayerException e) {
                                    }
                                    mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                    Dbug.i("52123","setOnRTStreamListener00: ");
                                }

                                int w = Integer.parseInt(stateInfo1.getParam()[3]);
                                int h = Integer.parseInt(stateInfo1.getParam()[4]);
                                int l = Integer.parseInt(stateInfo1.getParam()[5]);

                                int compressW = mjpegView.getContrastCompressWidth();
                                int compressH = mjpegView.getContrastCompressHeight();

                                mjpegView.setJpegWidthAndHeightAndLevel(w, h, l);
                                if (mjpegView.getVisibility() == View.GONE) {
                                    Dbug.w("PreviewActivityTAG", " rear view visible");
                                    mjpegView.setVisibility(View.VISIBLE);
                                } else {
                                    if (compressW != w || compressH != h ) {
                                        Dbug.w("PreviewActivityTAG", " ====update rear view==========");
                                        mjpegView.setVisibility(View.GONE);

                                        mjpegView.setJpegWidthAndHeightAndLevel(w, h, l);
                                        mjpegView.setVisibility(View.VISIBLE);
                                    }
                                }

                                savePlayState();
                            }else {
                                Dbug.i("52123","mAVPlayer.isRearStreamPlaying-not: ");
                                // Otherwise, unless the front plays, the rear stream is reopened
                                // with params[1] and a size index from the width: 480 or 640 gives
                                // "0", 720 gives "1", any other "0".
                                if (mAVPlayer.isFrontStreamPlaying()) {
                                    Dbug.w("PreviewActivityTAG", "Front view is playing.");
                                    return;
                                }
                                int mWid = Integer.parseInt(stateInfo1.getParam()[3]);
                                Dbug.w("PreviewActivityTAG", "resolution = " + mWid);
                                String resolution = "0";
                                switch (mWid) {
                                    case 480:
                                        resolution = "0";
                                        break;
                                    case 640:
                                        resolution = "0";
                                        break;
                                    case 720:
                                        resolution = "1";
                                        break;
                                }
                                dataHeight = Integer.parseInt(stateInfo1.getParam()[4]);
                                mCommandHub.sendCommand("1", "0061", stateInfo1.getParam()[1], resolution);
                            }
                            mjpegView.setBackground(null);
                            mjpegView1.setBackground(null);

                            break;
                        case "0007":
                        case "0008":
                        case "0011":
                        case "0018":
                        case "0019":
                        case "0025":
                        case "0028":
                        case "0056":

                            break;
                        case "0054":
                            if ("0".equals(param_0)) {
                                if (stateInfo1.getParam().length <= 1) {
                                    Dbug.e("PreviewActivityTAG", "param2 not exit");
                                    break;
                                }

                                String param2_ = stateInfo1.getParam()[1];
                                switch (param2_) {
                                    case "0":
                                        break;
                                    case "1":
                                        break;
                                }
                                break;
                            }
                            Dbug.e("PreviewActivityTAG", "CMD_CONTROL_RTS_VOICE failed!");
                            break;
                        // Front stream reply; if the rear plays, the handler ends at once.
                        case "0050":
                            Dbug.i("52123","\u6253\u5f00\u6d41CMD_RT_STREAM_OPEN: ");
                            if (mAVPlayer.isRearStreamPlaying()) {
                                Dbug.w("PreviewActivityTAG", "Rear view is playing.");
                                return;
                            }

                            mjpegView.setVisibility(View.VISIBLE);
                            if (isVr) {
                                mjpegView1.setVisibility(View.VISIBLE);
                            } else {
                                mjpegView1.setVisibility(View.GONE);
                            }
                            if ("0".equals(param_0)) {
                                Dbug.i("52123","\u6253\u5f00\u6d41ARGS_RT_STREAM_OPEN_SUCCESS: ");
                                // Each missing parameter ends the case early, which also skips
                                // clearing the view backgrounds.
                                if (stateInfo1.getParam().length <= 1) {
                                    Dbug.e("PreviewActivityTAG", "param2 not exit");
                                    break;
                                }

                                String param2 = stateInfo1.getParam()[1];
                                Dbug.i("PreviewActivityTAG", "CMD_RT_STREAM_OPEN success...................param2=" + param2);
                                if (TextUtils.isEmpty(param2)) {
                                    Dbug.e("PreviewActivityTAG", "param2 not exit");
                                    break;
                                }
                                if (param2.equals("CMD_NOT_REALIZE") && !param2.equals("-1")) {

                                }
                                if (mAVPlayer != null) {
                                    try {
                                        mAVPlayer.clearCache();
                                    } catch (AVPlayerException e) {
                                    }
                                    Dbug.i("52123", "setOnRTStreamListener: ");
                                    mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                }

                                if (stateInfo1.getParam().length <= 2) {
                                    Dbug.e("PreviewActivityTAG", "param3 not exit");
                                    break;
                                }
                                String param3_ = stateInfo1.getParam()[2];
                                if (TextUtils.isEmpty(param3_)) {
                                    Dbug.e("PreviewActivityTAG", "param3 is empty!");
                                    break;
                                }
                                // "1" in params[2] also clears the size-switch flag and asks for
                                // 0054.
                                switch (param3_) {
                                    case "0":
                                        isCmdSend = false;
                                        break;
                                    case "1":
                                        isCmdSend = false;
                                        isSelectRTSLevel = false;
                                        mCommandHub.requestStatus("1", "0054");
                                        break;
                                }
                                // With at least six parameters, size and light come from params[3]
                                // to params[5] and the view is resized or reshown when the size
                                // changed.
                                if (stateInfo1.getParam().length >= 6) {
                                    dataWidth = Integer.parseInt(stateInfo1.getParam()[3]);
                                    dataHeight = Integer.parseInt(stateInfo1.getParam()[4]);
                                    light = Integer.parseInt(stateInfo1.getParam()[5]);
                                    Dbug.e("PreviewActivityTAG", " isRTSOpening = " + mAVPlayer.isFrontStreamPlaying() + " ,w=" + dataWidth + ", h=" + dataHeight + ", l=" +light );
                                    if (mAVPlayer.isFrontStreamPlaying()) {

                                        int compressW = mjpegView.getContrastCompressWidth();
                                        int compressH = mjpegView.getContrastCompressHeight();

                                        mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                        mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                        if (mjpegView.getVisibility() == View.GONE) {
                                            Dbug.w("PreviewActivityTAG", " mSurfaceView visible");
                                            mjpegView.setVisibility(View.VISIBLE);
                                        } else {
                                            if (compressW != dataWidth || compressH != dataHeight ) {
                                                Dbug.w("PreviewActivityTAG", " ====mSurfaceView==========");
                                                mjpegView.setVisibility(View.GONE);

                                                mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                                mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);

                                                mjpegView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                    //更新视频录制分辨率
                                    if (dataWidth == 1280 && dataHeight == 720) {
                                        //720P
                                        deviceRTSize = "1";
                                        // 1280x720 sets size index "1" and marks 720 as seen; at
                                        // position 1 recordings and photos save at 1920x1080.
                                        is720PFirst = true;
                                        if (currentSizePosition == 1) {
                                            videoSaveWidth = 1920;
                                            videoSaveHeight = 1080;

                                            photoSaveWidth = 1920;
                                            photoSaveHeight = 1080;

                                            isNeedZoomImg = false;
                                        } else {
                                            isNeedZoomImg = false;
                                        }
                                    } else if (dataWidth == 640 && dataHeight == 480) {
                                        // 640x480 keeps index "1" if 720 was seen before, else
                                        // "0"; saves are 1280x720 at either position.
                                        if (!is720PFirst) {
                                            deviceRTSize = "0";
                                        }
                                        isNeedZoomImg = false;

                                        //640*480
                                        if (currentSizePosition == 1) {
                                            videoSaveWidth = 1280;
                                            videoSaveHeight = 720;
                                            photoSaveWidth = 1280;
                                            photoSaveHeight = 720;
                                        } else {
                                            videoSaveWidth = 1280;
                                            videoSaveHeight = 720;
                                            photoSaveWidth = 1280;
                                            photoSaveHeight = 720;
                                        }
                                    } else {
                                        //其他分辨率
                                        deviceRTSize = "1";

                                        if (currentSizePosition == 1) {
                                            videoSaveWidth = 1920;
                                            videoSaveHeight = 1080;
                                            photoSaveWidth = 1920;
                                            photoSaveHeight = 1080;
                                            isNeedZoomImg = false;
                                        } else {
                                            videoSaveWidth = 1280;
                                            videoSaveHeight = 720;
                                            photoSaveWidth = 1280;
                                            photoSaveHeight = 720;
                                            isNeedZoomImg = false;
                                        }

                                    }

                                    // The photo size is finally taken from the app settings on
                                    // every full reply.
                                    photoSaveWidth = MainApplication.PICTURE_WIDTH;
                                    photoSaveHeight = MainApplication.PICTURE_HEIGHT;

                                    if (stateInfo1.getParam().length >= 7) {
                                        Dbug.i("52gggg","onReceive:w = "+ dataWidth+",h = " + dataHeight + ",rate:" + Integer.parseInt(stateInfo1.getParam()[6]));
                                    }
                                    //第七个参数为实时流帧率   1000000/Sync_Frame_Time值
                                    if (stateInfo1.getParam().length >= 7) {
                                        // params[6] is the frame interval in microseconds: 66666
                                        // gives 15 fps, 40000 gives 25 and marks a faster rate as
                                        // seen.
                                        int mSync_Frame_Time = Integer.parseInt(stateInfo1.getParam()[6]);
                                        if (mSync_Frame_Time != 66666) {
                                            is25RFirst = true;
                                            frameRate = 1000000/mSync_Frame_Time;
                                        } else {
                                            if (!is25RFirst) {
                                                frameRate = 1000000/mSync_Frame_Time;
                                            }
                                        }
                                    }
                                }
                                // The open command is sent only if the front stream is not playing
                                // and none is pending; if it plays, the state is saved instead.
                                if (!mAVPlayer.isFrontStreamPlaying()) {
                                    if (!isCmdSend) {
                                        isCmdSend = true;
                                        mCommandHub.sendCommand("1", "0050", deviceDefinition, deviceRTSize);
                                        Dbug.i("PreviewActivityTAG", "deviceDefinition: " + deviceDefinition + ",deviceRTSize:" + deviceRTSize);
                                    }

                                } else {
                                    Dbug.i("PreviewActivityTAG", "deviceDefinition:-- " + deviceDefinition + ",deviceRTSize:" + deviceRTSize);
                                    savePlayState();
                                }
                            } else {
                                // A failed reply clears the pending flag so a later reply can send
                                // the open command again.
                                isCmdSend = false;
                            }

                            mjpegView.setBackground(null);
                            mjpegView1.setBackground(null);

                            break;
                        case "0062":
                        case "0051":
                            Dbug.i("52123","\u5173\u95ed\u6d41CMD_RT_STREAM_OPEN: ");
                            if ("0".equals(param_0)) {

                                // A successful close reopens the stream at currentSizePosition
                                // when a size switch was asked for; otherwise frames stop being
                                // delivered.
                                if (isSelectRTSLevel){
                                    Dbug.i("52123","\u5207\u6362:isCmdSend = " + isCmdSend + ",currentSizePosition = " + currentSizePosition);

                                    if (!isCmdSend) {
                                        isCmdSend = true;
                                        mCommandHub.sendCommand("1", "0050", "5", "" + currentSizePosition);
                                    }

                                }else {
                                    if (mAVPlayer != null) {
                                        mAVPlayer.setOnRTStreamListener(null);
                                    }
                                }
                            } else {
                                Dbug.w("PreviewActivityTAG", "CMD_RT_STREAM_CLOSE fail");
                            }

                            break;
                        // Light level from the device is kept only within 0 to 16; the view gets
                        // the level either way.
                        case "0057":
                            if (stateInfo1.getParam().length >= 1) {
                                int ll = Integer.parseInt(stateInfo1.getParam()[0]);
                                if (ll >= 0 && ll <= 16 && light != ll) {
                                    light = ll;
                                }
                                mjpegView.updateLightLevel(light);
                            }
                            break;
                        case "-403":
                            Dbug.e("PreviewActivityTAG", "error:cmdResult= " + stateInfo1.getCmdNumber());
                            break;
                        default:
                            break;
                    }
                    break;


                case "com.jieli.dvflying_device_connection_error":
                    intent.getIntExtra("device_connection_error", -1);
                    break;

                case "com.jieli.dvflying_device_language_changed":
                    CommandHub.getInstance().requestStatus("1", "0001");
                    break;
                // A new control socket clears pending phone-side and task flags, asks again for
                // the start-up statuses, and resyncs.
                case "com.jieli.dvflying_init_ctp_socket_success":
                    Dbug.i("PreviewActivityTAG", "ACTION_INIT_CTP_SOCKET_SUCCESS:");

                    Dbug.i("52123", "ACTION_INIT_CTP_SOCKET_SUCCESS: ");
                    noCardRecording = false;
                    isPhotoTask = false;
                    isVideoTask = false;

                    //主动请求部分数据
                    CommandHub.getInstance().requestStatus("1", "0056");
                    CommandHub.getInstance().requestStatus("1", "0057");
                    CommandHub.getInstance().requestStatus("1", "0052");
                    CommandHub.getInstance().requestStatus("1", "0027");
                    CommandHub.getInstance().requestStatus("1", "0009");

                    syncDeviceStatus();
                    break;


                case "com.jieli.dvflying_modify_flash_setting":
                    SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(mApplication);
                    isOpenFlash = sharedPreferences.getBoolean("take_photo_flash_setting", false);
                    break;
                // params[0] is the mount state and params[1] an optional message; no data keeps
                // the default "-403". The two named messages run the phone-side photo or video
                // action before the mount state is applied.
                case "com.jieli.dvflying_sdcard_state":
                    StateInfo stateInfo2 = (StateInfo) intent.getSerializableExtra("sdcard_state");
                    Dbug.i("52123", "ACTION_SDCARD_STATE: "+stateInfo2);
                    String mountState = "-403";   //默认为异常状态
                    String msg = null;

                    if (stateInfo2 != null) {
                        if (stateInfo2.getParam().length >= 2) {
                            mountState = stateInfo2.getParam()[0];
                            msg = stateInfo2.getParam()[1];
                        } else if (stateInfo2.getParam().length == 1) {
                            mountState = stateInfo2.getParam()[0];
                        }
                    }

                    if (msg != null && msg.equals("PHOTO_SD_found_wrong")) {
                        takePhoto(takephoto);
                    }

                    if (msg != null && msg.equals("VIDEO_SD_found_wrong")) {
                        takeVideo(takevideo);
                    }

                    onMountState(mountState, msg);
                    break;
                // Card back online clears the phone-side recording and taking flags.
                case "com.jieli.dvflying_sdcard_online":
                    if (noCardRecording) {
                        noCardRecording = false;

                    }
                    if (noCardTaking) {
                        noCardTaking = false;

                    }
                    break;
                // Flight data broadcasts are only logged.
                case "com.jieli.dvflying_flying_data":
                    StateInfo flyingInfo = (StateInfo) intent.getSerializableExtra("special_state");
                    String[] flyingParams = flyingInfo.getParam();
                    if (flyingParams != null && flyingParams.length > 0){
                        Dbug.i("PreviewActivityTAG","\u6536\u5230\u822a\u62cd\u547d\u4ee4\u6570\u636e\uff1a\n"+flyingInfo.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
