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

/**
 * Manual flight screen. It keeps the stick state in protocol1 and sends it to the device through
 * mCommandHub from rcRunnable, alongside the preview, recording and gesture features declared
 * below.
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {


	/**
	 * Static, so the value is shared by every instance and outlives recreation of the activity.
	 */
	public static long PBStartTime = 0;

	public static long PBStopTime = 0;

	private long aa;
	private long bb;

	private ZoomImageThread mZoomImageThread;

	private LayoutInflater inflater;


	@ViewInject(R.id.con_back)
	private ImageView con_back;


	private DisplayMetrics dm;

	private static final String TAG = "PreviewActivityTAG";


	@ViewInject(R.id.manualView_ma)
	private ManualView manualView;


	private float mWidthRatio;
	private float mHeightRatio;


	private AVPlayer mAVPlayer;

	private AVIStreamer mAVIStreamer;

	private CommandHub mCommandHub;

	private CommandManager mCommandManager;

	private AvcEncoder avcCodec;

	private ExecutorService mExecutorService;

	private boolean isRecOn = false;

	private long mCurTime;

	private ZHThinkjoyGesture mGesture;
	Song song;



	/**
	 * These are consecutive, 0xABC0 to 0xABC3. A new message id should continue from
	 * MSG_UPDATE_RECORDING_UI + 1 so the values stay distinct.
	 */
	private static final int MSG_TAKE_VIDEO = 0xABC0;
	private static final int MSG_TAKE_PHOTO = MSG_TAKE_VIDEO+1;
	private static final int MSG_BROWSE_FILE = MSG_TAKE_PHOTO+1;
	private static final int MSG_UPDATE_RECORDING_UI = MSG_BROWSE_FILE+1;

	private static final String HEX = "0123456789ABCDEF";


	private int videoWidth = 1280;
	private int videoHeight = 720;
	private boolean hasFix = false;

	private int secondCount = 0;

	private double down2CenterDistance;
	private double move2CenterDistance;

	private double rotationSpeed;


	@ViewInject(R.id.record_flag)
	private ImageView record_flag;




	@ViewInject(R.id.con_takephoto)
	private ImageView takephoto;

	@ViewInject(R.id.con_takeoff)
	private ImageView con_takeoff;

	@ViewInject(R.id.con_body)
	private ImageView con_body;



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
	int time;
	int mStep;
	boolean stop;

	@ViewInject(R.id.con_rl_stop)
	private RelativeLayout con_stop;

	@ViewInject(R.id.con_rockercon)
	private ImageView con_rockercon;


	@ViewInject(R.id.tvRecTime)
	private TextView tvRecTime ;

	@ViewInject(R.id.gesture_thum)
	private ImageView gesture_thum;





	@ViewInject(R.id.rl_manualview_ma)
	private RelativeLayout rl_manual;


	int mvalue = 0;


	private boolean sendFlag;

	private Handler sendHandler;




	private ObjectDetector mPalmDetector;



	private SeekBar musicProgress;


	@ViewInject(R.id.con_fix)
	private Button con_fix;


	@ViewInject(R.id.con_ll_trim)
	private LinearLayout ll_trim;

	@ViewInject(R.id.trim_1)
	private MicroTrimView trim1;
	@ViewInject(R.id.trim_2)
	private MicroTrimView trim2;
	@ViewInject(R.id.trim_3)
	private MicroTrimView trim3;
	@ViewInject(R.id.trim_4)
	private MicroTrimView trim4;



	private float initWidth;
	private float initHeight;

	float maxH;
	float maxW;


	private MyProgressBar download_progress;


	private int serialHandle = 0;


	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes.
	 */
	private static final long DEFAULT_VIDEO_SIZE = 100 * 1024 * 1024;


	private float pScreenWidth;


	private int languageMode;
	private SettingChange setLanguage;


	private HandlerThread sendThread ;


	private boolean sendData = true;
	public static final float SCALE_MAX = 4.0f;
	private static final float SCALE_MIN = 0.2f;




	private SharedPreferences.Editor editor;

	private SharedPreferences sp;

	private PackageInfo info;


	private float xLeftEvent;

	private float yLeftEvent;

	private float xRightEvent;

	private float yRightEvent;

	private static final int DEFAULT_INTERVAL_TIME = 600;


	private boolean flightMode = true;

	private int mTransMode = 1;

	/**
	 * Both protocol objects live as long as the activity. The stick values are written to
	 * protocol1, and rcRunnable copies them into protocolHuiYuan before each send.
	 */
	private Protocol1 protocol1 = new Protocol1();
	private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();

	ProtocolCallback pcb = new ProtocolCallback();


	String recordDir;


	@ViewInject(R.id.tvBitRate)
	private TextView tvBitRate;

	private TextView tvFPS;



	private int speed;

	@ViewInject(R.id.jpegview)
	private MjpegView mjpegView;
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



	private CyvoRo cyvoRo;


	@ViewInject(R.id.con_drawline)
	private ImageView con_drawline;


	@ViewInject(R.id.con_rotate)
	private ImageView con_rotate;


	@ViewInject(R.id.con_land)
	private ImageView con_land;


	@ViewInject(R.id.con_return_control)
	private ImageView return_control;


	private float cBodyWidth;

	@ViewInject(R.id.con_calibration)
	private ImageView calibration;


	@ViewInject(R.id.con_palm)
	private ImageView open_palmVideo;

	@ViewInject(R.id.con_palm_follow)
	private ImageView palm_follow;



	boolean shace;


	private PackageManager manager;

	private int degreeSelf;

	private float scaleSelf;

	private int panoSpeed;
	private int panoN;


	private boolean arm;
	private boolean isVga;


	private float cPalmWidth;

	private Bitmap bmp;


	@ViewInject(R.id.con_video)
	private ImageView takevideo;

	@ViewInject(R.id.rocker_hide)
	private RelativeLayout rocker_hide;

	private boolean isPanorama;

	private boolean isPanoramaA;

	private boolean isFlagShow;

	private boolean menuShow;

	private boolean isHold;

	private Handler holdHandler;

	private RockerBgView rightRudder_hide;
	private RockerBgView leftRudder_hide;

	@ViewInject(R.id.topRudder_ma)
	private LeftRockerBgView topRudder;

	@ViewInject(R.id.tranRudder)
	private TranRockerBgView tranRudder;

	@ViewInject(R.id.con_return)
	private ImageView con_return;
	@ViewInject(R.id.right_layout_hide)
	private View right_layout_hide;

	@ViewInject(R.id.left_layout_hide)
	private View left_layout_hide;

	@ViewInject(R.id.con_zhongli)
	private ImageView   motionBtn;


	@ViewInject(R.id.motionView)
	private MotionView   motionView;


	public MainApplication mApplication;


	private boolean isViewMode = false;

	@ViewInject(R.id.con_pathview)
	private PathView pathview;




	private boolean online;


	@ViewInject(R.id.h_ac)
	RelativeLayout h_ac;


	@ViewInject(R.id.text_on)
	private TextView onText;
	@ViewInject(R.id.text_mode)
	private TextView modeText;

	@ViewInject(R.id.text_fly)
	private TextView flyText;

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

	@ViewInject(R.id.con_vga)
	private ImageView switchCamera;
	@ViewInject(R.id.con_vga2)
	private ImageView switchCamera2;
	@ViewInject(R.id.con_time)
	private ImageView tv_time;

    @ViewInject(R.id.rl_rec_time)
    private RelativeLayout rl_rec_time;

	String colorG ;
	private boolean isManual = true;

	private int operationgMode;


	private boolean drawline = false;
	private boolean nohead = false;
	@ViewInject(R.id.con_face)
	private ImageView con_face;

	@ViewInject(R.id.con_roll)
	private ImageView rollView;

	private RectView mRectView;

	private View view;

	int downTIme = 0;

	int totalTimeD = 10;

	private int downloadSpeed = 750;

	private Countdown mCountdown;
	private boolean grayFlag = false;

	private Handler workHandler;

	private Handler hRecFlag;
	private Handler hRecTime;

	private boolean isSelectRTSLevel = false;




	private boolean isVr = false;




	private LinearLayout hide_layout;

	private String lastFileName;

	private boolean isRev = false;

	String oldVideoUrl;


	private boolean rightmode;

	private boolean issave;
	private boolean yuvtest;
	private String savePhotoName;
	private String savePhotoPath;


	@ViewInject(R.id.scale_num)
	TextView scale_num;

	private boolean isFill = true;


	private int dataWidth = 1280;
	private int dataHeight = 720;
	private int videoSaveWidth = 1280;
	private int videoSaveHeight = 720;

	private int frameRate = 15;
	private int noCardRecordMax = 30;
	private int deviceVideoTime = 0;

	private boolean noCardRecording = false;
	private boolean noCardTaking = false;


	private boolean isOpenFlash = false;
	private boolean isCmdSend = false;

	private boolean cameraType = true;

	// light controller params.
	private int light = 0;

	private boolean isVideoTask = false;

	private boolean isPhotoTask = false;

	private boolean isInitData = false;
	private boolean is720PFirst = false;
	private boolean is25RFirst = false;

	private int currentSizePosition = 1;




	/**
	 * This is final with no initializer, so every constructor must assign it exactly once.
	 */
	private final int MSG_NET_RECONNECT;
	private int mState;

	private Handler.Callback handlerCallback;

	private Handler mHandler;


	private MatOfRect mObject;


	private Mat mMat;
	private Mat mMatGray;


	private Bitmap mBitmap;

	private BitmapFactory.Options mOptions;


	private double twoPointDistance;

	private long mLastTime;


	private DeviceBroadcastReceiver mReceiver;


	// sends the current stick channels to the device every 40 ms
	Runnable rcRunnable = new Runnable() {

		@Override
		public void run() {
			if (online) {
				if (!MainApplication.isQuanzhi && !MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("2")) {
					mCommandHub.sendCommand("3", "0139", toHex(protocol1.packaging()));
				} else {
					// Only channels 1 to 4 are copied, so protocol1 stays the single place that
					// holds stick values for both packet formats. Flags are not copied here.
					protocolHuiYuan.setChannel1(protocol1.getChannel1());
					protocolHuiYuan.setChannel2(protocol1.getChannel2());
					protocolHuiYuan.setChannel3(protocol1.getChannel3());
					protocolHuiYuan.setChannel4(protocol1.getChannel4());
					mCommandHub.sendCommand("3", "0139", toHex(protocolHuiYuan.packaging()));
				}
			}
			// Reposts every time, even while offline, so the loop keeps running; only removing
			// rcRunnable from sendHandler stops it. One tick every 40 ms gives 25 packets a
			// second.
			sendHandler.postDelayed(rcRunnable, 40);
		}
	};

	Runnable followRunnable = new Runnable() {

		@Override
		public void run() {
			// Whatever thread runs this is held for one second before shace is set. An interrupt
			// skips the rest of the wait, but shace is still set.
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
			// downTIme is never reset here, so it must be set back to 0 before this is posted
			// again, or it finishes on the first tick. With totalTimeD 10 and downloadSpeed 750,
			// ten ticks span nine delays, about 6.75 s.
			downTIme++;
			if (downTIme >= totalTimeD) {
				mHandler.removeCallbacks(downloadRunnable);
				download_progress.setVisibility(View.GONE);
				ToastUtils.show(R.string.savesuccess);
				// Pending thumRunnable posts are removed first so that only one runs after the
				// save.
				mHandler.removeCallbacks(thumRunnable);
				mHandler.post(thumRunnable);
			} else {
				download_progress.setProgress(downTIme);
				// In panorama mode this runnable does not repost itself, so the bar only advances
				// when downloadRunnable is posted from elsewhere.
				if (!isPanorama) {
					mHandler.postDelayed(downloadRunnable, downloadSpeed);
				}
			}
		}
	};


	Runnable holdRunnable = new Runnable() {

		@Override
		public void run() {

			// rcRunnable repackages protocol1 and protocolHuiYuan every 40 ms, so flags stay in
			// every packet until cleared. Only protocol1 has flag 2 cleared.
			protocol1.clearFlag1();
			protocol1.clearFlag2();
			protocolHuiYuan.clearFlag1();

			calibration.setImageResource(R.drawable.calibra_nomall);
			rollView.setImageResource(R.mipmap.bg_roll_nomall);
			con_return.setImageResource(R.mipmap.btn_return_nomall);
		}
	};

	private Runnable masterRunnable = new Runnable() {

		@Override
		public void run() {
			// colorG is set before initOpencvMode(2) runs, and the overlay views are shown only
			// after it returns.
			colorG = "R";
			initOpencvMode(2);
			mRectView.setVisibility(View.VISIBLE);
			con_face.setVisibility(View.VISIBLE);
		}
	};


	private long mExitTime;
	private boolean isRTSVoiceOpen = false;



	private boolean isPhotoStyle = false;

	private String deviceRTSize = "0";
	private String deviceDefinition = "5";




	private boolean rotationSense = true;


	private boolean scaleSense = false;

	// spins and pulses the preview until it has turned two full circles
	private Runnable xuanRunnable = new Runnable() {

		@Override
		public void run() {

			if(rotationSense)
				degreeSelf += 2 + rotationSpeed*3;
			else
				degreeSelf -= 2 + rotationSpeed*3;

			// degreeSelf must start inside (-720, 720) for any animation to happen. At
			// rotationSpeed 0 it moves 2 degrees per 60 ms tick, so two circles take 360 ticks,
			// about 21.6 s.
			if(degreeSelf>-720 && degreeSelf<720) {

				// The direction flips only after scaleSelf passes a bound, so it can overshoot 1.3
				// or dip under 0.1 by up to one 0.07 step. Starting from 0 it grows first.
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
				// The rotation resets to 0 and the scale to 1.0, so the preview ends upright at
				// normal size whichever way it spun.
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

	private Runnable thumRunnable = new Runnable() {

		@Override
		public void run() {


			// Detach the bitmap from the view before recycling it, so the view is never left
			// drawing a recycled bitmap.
			gesture_thum.setImageBitmap(null);
			gesture_thum.setVisibility(View.GONE);


			if (bmp != null) {
				bmp.recycle();
				bmp = null;
			}
		}
	};

	private int photoSaveWidth = 1280;
	private int photoSaveHeight = 720;

}
