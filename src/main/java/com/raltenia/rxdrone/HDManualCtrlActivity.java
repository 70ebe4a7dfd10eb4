/*
 * Runs the live flight screen for a camera drone. It opens a real-time video stream from the
 * connected device and plays it in two IjkVideoView players, the second used only for VR. Stick
 * views, classic buttons, tilt and hand or face detection are turned into four channel bytes in
 * protocol1, and rcRunnable, on the background sendThread, packs those bytes every 40 ms and hands
 * them to the UDP senders; one-shot commands set flags that holdRunnable later clears. Device
 * notifications (onNotifyListener) and broadcasts (mReceiver) open and close the stream and report
 * photo and recording state, and most reopen requests pass through mHandler message 26 into
 * openRTS. onCreate builds the handlers and decoder, onResume registers listeners and opens the
 * stream, and onPause and onDestroy close it again.
 */
package com.raltenia.rxdrone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.Util.FileUtil;
import com.Util.json.JSonManager;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.hdutil.UDPClientManager;
import com.fh.listener.RudderListener;
import com.fh.util.ActivtyUtil;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ShootSoundTask;
import com.fh.util.TimeFormate;
import com.fh.util.ToastUtils;
import com.fh.util.ZoomImageThread;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.lib.stream.udp.IActionListener;
import com.cyvoro.CyvoRo;
import com.libyuv.util.YuvUtil;
import com.nortavel.openCVJni;
import com.task.IGpsListener;
import com.task.MediaTask;
import com.task.OnRecordStateListener;
import com.task.OnVideoCaptureListener;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.utils.DateUtil;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.VideoManager;
import com.raltenia.bean.DeviceDesc;
import com.raltenia.bean.DeviceSettingInfo;
import com.raltenia.bean.FileInfo;
import com.raltenia.bean.MediaTaskInfo;
import com.raltenia.dialog.EditDialog;
import com.raltenia.dialog.MasterHelpDialog;
import com.raltenia.dialog.RenderDialog;
import com.raltenia.dialog.WaitingDialog;
import com.raltenia.service.hdservice.CommunicationService;
import com.raltenia.widget.AvcDecoder;
import com.raltenia.widget.AvcEncoder;
import com.raltenia.widget.IjkVideoView;
import com.raltenia.widget.LeftRockerBgView;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.MicroTrimView;
import com.raltenia.widget.MotionView;
import com.raltenia.widget.MyCountTimer;
import com.raltenia.widget.MyProgressBar;
import com.raltenia.widget.PathView;
import com.raltenia.widget.RectView;
import com.raltenia.widget.RenderImageThread;
import com.raltenia.widget.RockerBgView;
import com.raltenia.widget.TranRockerBgView;
import com.raltenia.widget.media.IMediaController;
import com.raltenia.widget.media.VideoTextureRenderer;
import com.utility.MatUtil;
import com.utility.WF_VCodec;
import io.microshow.rxffmpeg.VideoUitls;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    /**
     * Equals 1280 × 720 × 3 / 2 = 1382400. out_yuv420 and temp_yuv420 are allocated with this size
     * below, and it is also the out_yuv420Size that h264ToYUV and takePicture pass for one decoded
     * 1280×720 frame.
     */
    private static final int MAX_FRAMEBUF = 1382400;
    /**
     * updateModeUI is called with these values as literals. 257 (preview) syncs the rear-camera
     * button and schedules message 26 to reopen the stream after 500 ms; 258 (browse) closes a
     * playing stream and hides mStreamView.
     */
    private static final int MODE_BROWSE = 258;
    private static final int MODE_PREVIEW = 257;
    private static final int MSG_ADD_TASK = 82;
    private static final int MSG_CYC_SAVE_VIDEO = 2564;
    /**
     * handlerCallback handles codes 2562 and 2564 on workHandler, off the UI thread. 2562 ends an
     * active screen projection on the device; 2564 asks the device to save its looping video, but
     * only while recordStatus is 1.
     */
    private static final int MSG_PROJECTION_CONTROL = 2562;
    private static final int MSG_RT_VOICE_CONTROL = 2563;
    private static final int MSG_START_TASK = 80;
    private static final int MSG_STOP_TASK = 81;
    private static final int MSG_TAKE_PHOTO = 2561;
    /**
     * mHandler handles codes 2560 and 2561 on the main thread. takeVideo and takePhoto remove any
     * pending copy before sending, so there is never more than one queued request.
     */
    private static final int MSG_TAKE_VIDEO = 2560;
    /**
     * setScaleOfIjk clamps the zoom of mStreamView1 to the same 0.2 to 4.0 range using literals. A
     * pinch that computes 5.1 is shown and stored as 4.0, and one that computes 0.05 as 0.2.
     */
    public static final float SCALE_MAX = 4.0F;
    private static final float SCALE_MIN = 0.2F;
    private static final String TAG = "HDManualCtrlActivityTAG";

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

    /**
     * Not bound by ButterKnife. initView looks it up with findViewById, as it does mStreamView1,
     * mRectView, the hidden rockers and download_progress.
     */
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

    /**
     * Floating rockers for operationgMode 3. rudderLTouch and rudderRTouch lay them out under the
     * finger on ACTION_DOWN and hide them on ACTION_UP; hideRockerInit maps their positions onto
     * the channels while they are visible.
     */
    RockerBgView leftRudder_hide;
    RockerBgView rightRudder_hide;

    /**
     * Toggled by the choose_hd button. When set, a recording finished by the VideoRecord path is
     * passed to videoChangeResolutionRatio, which produces a second file whose name ends in 1080P.
     */
    private boolean to1080P = false;
    /**
     * Cleared while VideoManager merges music or converts a file. It is set again in
     * VideoManager's onSuccess and onFailure and in the encoder's onSuccess. Gesture-started
     * recording and removing the selected song both wait for it.
     */
    private boolean canRecord = true;

    /**
     * Shared callback for fire-and-forget device commands. The result code is ignored, so a failed
     * send is not retried or reported from these call sites.
     */
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {}
    };

    /**
     * Path of the most recent local photo or capture result. savePicture, savePictureJPEG, the
     * MV-mode photo thread and the VideoCapture onCompleted callback set it. Message 83 deletes
     * the file it names three seconds after a downloaded device photo has been saved.
     */
    private String savePathOfmpeg = "";
    private String savePathOfMedia = "";

    /**
     * Set by initFile to DCIM/Camera under external storage. Merged, converted and re-saved videos
     * are written here as REC_<milliseconds>*.mp4.
     */
    String recordDir;
    /**
     * Path of the last finished recording, set by VideoRecord.onStop and by the encoder's
     * onSuccess. It is the input for music merging and 1080P conversion, and onSuccess deletes it
     * once a composed file exists.
     */
    String oldVideoUrl;
    private String downloadDir;

    /**
     * Size a captured photo is scaled to. openRTS resets it on every stream open: the
     * application's picture size for camera type 1, and 1280×720 otherwise.
     */
    private int pictureWidth = MainApplication.PICTURE_WIDTH;
    private int pictureHeight = MainApplication.PICTURE_HEIGHT;
    /**
     * Output size of local recordings, chosen once in onCreate from MainApplication.VIDEO_SIZE.
     * 2048 gives 2048×1080, 1080 gives 1920×1080, and any other value gives 1280×720.
     */
    private int videoWidth = 1280;
    private int videoHeight = 720;
    /**
     * Size of the frames the device actually streams. openRTS sets it from the requested
     * resolution, and the stream-open notification overwrites it with the reported w and h. It
     * drives the screen ratios, the detection Mats and the decoder size.
     */
    private int dataWidth = 1280;
    private int dataHeight = 720;

    /**
     * Set when an MV-mode photo render reports failure. The next message 28 then skips the music
     * merge once and clears the flag.
     */
    private boolean aWait = false;

    /**
     * Length in milliseconds of a music-backed recording. showOrHideSelectedMuisc copies the song
     * duration and trims 15000 ms from songs longer than 100000 ms, so a 200000 ms song records
     * for 185000 ms. Countdown stops the recording when this time runs out.
     */
    public int MAX_VID_DURATION = 0;

    boolean selectedMusic = false;
    private boolean isKKDete = true;
    /**
     * secondCount counts the seconds of a plain recording for the on-screen timer; hideVideoUI
     * resets it to 0.
     */
    private int mCount = 0;
    private int secondCount = 0;
    /**
     * Final fields with no initializer here, such as mH264List, onNotifyListener, mReceiver,
     * MSG_NET_RECONNECT, mHandler and mBufList,
     * must be assigned exactly once in every constructor, or the class will not compile.
     */
    private final int face_model = 1;
    private final int body_model = 2;
    private final int plam_model = 4;
    /**
     * Becomes true once the device confirms CLOSE_FIX_RT_STREAM, and false when that topic fails
     * with error 6. showMenu shows con_fix only while this is true and the device reports a rear
     * view.
     */
    private boolean hasFix = false;

    /**
     * Holds the four stick channel bytes and the one-shot flags. Every input path writes it and
     * rcRunnable packs it every 40 ms, so a value written here reaches the drone on the next tick
     * without any further call.
     */
    private Protocol1 protocol1 = new Protocol1();

    /**
     * Second packer, used on rcRunnable's alternate branch and by sendControlCmd when
     * MainApplication.isQuanzhi is set. rcRunnable copies protocol1's channels into it on each
     * tick; flags such as follow, speed and trims are set on both objects directly.
     */
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    /**
     * setZhongli inverts this flag on every call and passes the value it had before the call to
     * motionView.setGrayFlagr. A caller that sets it and then calls setZhongli therefore ends with
     * the opposite value.
     */
    private boolean isManual = true;

    private int languageMode = 1;

    /**
     * Pairs IjkMediaPlayer.native_profileBegin with native_profileEnd. initPlayer and initPlayer1
     * begin the profile only when this is false; deinitPlayer and endIJK end it only when it is
     * true, then clear it.
     */
    private boolean isIJKPlayerOpen = false;
    /**
     * Camera type last seen by checkCameraType. The PULL_VIDEO_STATUS handler closes the stream
     * when this is 2 and the device reports no rear view.
     */
    private int mCameraType = 1;
    /**
     * True from the start of a local recording until stopLocalRecording or a recorder error.
     * onVideo copies frames into mBufList only while it is set, and runnable_save_video drains the
     * queue and closes the file once it drops.
     */
    private boolean isRecordPrepared = false;
    /**
     * When true, onVideo queues the raw stream packets for recording. The GL render path sets it
     * false because frames then come from mStreamView1 instead.
     */
    private boolean recordSrcData = false;
    /**
     * Arms a one-frame capture in onVideo. Message 2561 sets it. In JPEG mode it is cleared at
     * once; otherwise the VideoCapture listener's onCompleted or onFailed clears it.
     */
    private boolean isCapturePrepared = false;

    /**
     * 5 records that the network was lost. net_connect and status("connect") reconnect only when
     * the value is neither 0 nor 2, and then reset it to -1.
     */
    private int i_wifi_code = -1;
    /**
     * Background MediaTask that runs queued file downloads. onResume and handlerTaskList restart
     * it when it is missing or interrupted; onPause stops it and drops it.
     */
    private MediaTask photoTask;
    /**
     * scaleWidthOld is the zoom last applied through setScaleOfIjk. Touch gestures copy it into
     * scaleWidth and videoScale whenever a finger goes down or up, so a pinch starts from the
     * committed zoom rather than a half-finished one.
     */
    float scaleWidth = 1f, scaleWidthOld = 1f;

    /**
     * Filter and split selection from RenderDialog. cancelMusicFun resets both to 0 and removes
     * the filter from mStreamView1.
     */
    private int filterNumber = 0;
    private int splitNumber = 0;
    /**
     * Current zoom and rotation of mStreamView1. The photo paths pass them, together with the
     * negated pan offsets, to BitmapUtil.adjustBitmapSizeByC, so a saved picture is cropped and
     * rotated the way the screen shows it.
     */
    private float videoScale = 1f;
    private float videoAngle = 0f;
    /**
     * Incremented when a downloaded photo starts processing and decremented once it has been
     * saved.
     */
    private int spotNumber = 0;
    int waitTime = 0;

    /**
     * Controller handed to both players by viewInit. Only setEnabled does any work; every other
     * call is ignored.
     */
    private IMediaController iMediaController;

    final long awaitTime = 500;
    boolean rockerOff = false;
    /**
     * Sender loop. It runs on sendThread through sendHandler and reposts itself every 40 ms, 25
     * packets a second, until removed. Each tick packs the current channels and hands them to
     * UDPClientGPS and, when the device allows it, to UDPClientManager. rockercon, drawline, the
     * detection starters and the panorama dialog start it; each removes pending copies first,
     * which keeps a single chain.
     */
    private Runnable rcRunnable = new Runnable() {
        @Override
        public void run() {
            // && binds tighter than ||. This branch therefore runs when isQuanzhi is set and the
            // version is "-1", or whenever the version is "2".
            if (MainApplication.isQuanzhi && MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("-1") ||
                    MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("2")) {
                // Copies protocol1's four channels so that the alternate packer sends the same
                // stick positions as the default one.
                protocolHuiYuan.setChannel1(protocol1.getChannel1());
                protocolHuiYuan.setChannel2(protocol1.getChannel2());
                protocolHuiYuan.setChannel3(protocol1.getChannel3());
                protocolHuiYuan.setChannel4(protocol1.getChannel4());
                Protocol1.toHex(protocolHuiYuan.packaging());
                if (clientGPS != null) {
                    clientGPS.setRockerData(protocolHuiYuan.packaging());
                    clientGPS.setData(protocolHuiYuan.packaging());
                }
            } else {
                // Default branch. The packed bytes go out both as a hex FLIGHT_CONTROL PUT over
                // UDPClientManager and as raw bytes through clientGPS.
                String str;
                SettingCmd nc = new SettingCmd();
                nc.setTopic("FLIGHT_CONTROL");
                nc.setOperation("PUT");
                // PROTOCOL_PLANE 5 selects the packageOf8 layout; any other value uses
                // packaging().
                if (MainApplication.PROTOCOL_PLANE == 5) {
                    str = Protocol1.toHex(protocol1.packageOf8());

                    nc.setParams("DRONE_DATA", str);

                    // The FLIGHT_CONTROL command is sent only when the device descriptor reports
                    // ctl_typeB and the control client is connected. Otherwise only the raw UDP
                    // path carries the sticks.
                    if (mApplication.getDeviceDesc().getCtl_typeB() && ClientManager.getClient().isConnected()) {
                        UDPClientManager.getClient().tryToPut(nc, sendResponse);
                    }

                    // clientGPS is resumed on every tick. When it does not exist yet, startGpsUdp
                    // creates it, and this tick's bytes are not delivered to it.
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

                    // Same as the packageOf8 branch, except that the UDP control client must also
                    // report connected before the command is sent.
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

            // Flip trigger. Once roll() has armed isRoll, the first tick on which
            // AppUtils.getSubtract of channel 1 or channel 2 against the centre 128 exceeds
            // channel sets the roll flag. channel is 20, 32 or 64 depending on speed, so at the
            // slowest speed the stick needs a deflection larger than 20 steps.
            if (isRoll && ((AppUtils.getSubtract(protocol1.getChannel1() & 0XFF, 128) > channel ||
                    AppUtils.getSubtract(protocol1.getChannel2() & 0XFF, 128) > channel))) {
                isRoll = false;
                protocol1.roll();

                protocolHuiYuan.roll();
                // holdRunnable clears the roll flag 300 ms later, so about 300 / 40 = 7 packets
                // carry it.
                mHandler.removeCallbacks(holdRunnable);
                mHandler.postDelayed(holdRunnable, 300);
            }
            // Removing before posting keeps a single 40 ms chain even when another caller has just
            // posted this runnable.
            sendHandler.removeCallbacks(rcRunnable);
            sendHandler.postDelayed(rcRunnable, 40);
        }
    };
    /**
     * Ends one-shot commands. Roll, return home, take-off, land, stop and calibration set a flag
     * in the packers and post this after 300 to 4000 ms, so rcRunnable repeats the flag for that
     * long. It also restores the pressed icons.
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
     * Posted 2000 ms after a thumbnail is shown. It hides gesture_thum before recycling bmp, so
     * the view no longer draws the bitmap when it is freed.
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

    /**
     * Spin direction for xuanRunnable: true adds degrees, false subtracts them. viewTouch chooses
     * it from the fling direction and the side of the screen.
     */
    private boolean rotationSense = true;
    private boolean scaleSense = false;

    /**
     * Spin animation after a fling in rotate mode. Every 40 ms it turns mStreamView1 by 2 + 2 ×
     * rotationSpeed degrees and bounces the zoom. With rotationSpeed 1.5 each tick adds 5 degrees,
     * so the 720-degree limit is reached after 144 ticks, about 5.8 seconds; rotation then returns
     * to 0 and zoom to 1.
     */
    private Runnable xuanRunnable = new Runnable() {

        @Override
        public void run() {
            if (rotationSense) {
                degreeSelf += (2 + rotationSpeed * 2);
            } else {
                degreeSelf -= (2 + rotationSpeed * 2);
            }
            // Zoom bounce: scaleSelf moves by 0.05 per tick, turning upward below 0.1 and downward
            // above 1.3. setScaleOfIjk still clamps the applied value at 0.2.
            if (-720 < degreeSelf && degreeSelf < 720) {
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

                // videoAngle follows the view, so a photo taken mid-spin is rotated the same way.
                mStreamView1.setRotation(degreeSelf);
                videoAngle = degreeSelf;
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

    /**
     * onCreate and onStart both register the receiver and onPause unregisters it. This flag keeps
     * each registration paired with a single unregistration.
     */
    boolean isRegistered = false;

    /**
     * Callback for workHandler, which runs on sendThread, the same looper as rcRunnable, so
     * channel resets and packet sends never interleave. Most codes centre channels: 1 centres all
     * four, 20 to 23 one each, and 36 channel 2. sendFollowData sends them with delays, which
     * turns each correction into a short pulse.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    // (byte) -128 is 0x80, which is 128 unsigned, the stick centre used throughout
                    // the packers.
                    case 1:
                        // In hold mode the channels keep their values instead of being centred.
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
                    // Unlike 20, 22 and 23, code 21 centres channel 2 even in hold mode.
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
                    // Sent by the save thread after it has drained mBufList, and by the encoder
                    // paths. Closing here, off the UI thread, finalises the VideoRecord file.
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
                    // Reconnect loop. While the phone reports a Wi-Fi link, this rescans; if the
                    // control client is still disconnected it sends itself again after 1000 ms, so
                    // it retries about once a second. Once connected it runs initComm after 100
                    // ms, which reopens the stream.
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
                    // Ends an active projection by sending a screen-shot task with all-zero
                    // parameters and clearing isProjection.
                    case 2562:
                        if (isProjection) {
                            ClientManager.getClient().tryToScreenShotTask(false, 0, 0, 0, sendResponse);
                            isProjection = false;
                            if (!isPlaying()) {
                            }
                        }
                        break;
                    // recordStatus 1 means the device has reported that it is recording.
                    case 2564:
                        if (recordStatus == 1) {
                            ClientManager.getClient().tryToSaveCycVideo(sendResponse);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage run as well; it does nothing
            // for these codes.
            return false;
        }
    };

    private boolean clickButton = false;

    /**
     * Decode gate. It stays true until the first frame whose checkFrameType value is 0xA1A1
     * (41377) has been handed to a decoder; each detection start sets it back to true.
     */
    private boolean bFirstFrame_video = true;
    /**
     * Set by a decoder when out_yuv420 holds a new frame, and cleared by a detection loop once it
     * has used that frame, so in YUV mode each frame is analysed at most once.
     */
    private boolean mRefreshData = false;
    /**
     * Native codec handle, filled by WFVC_Create in initDecoder. onCreate writes -1 first, and
     * onDestroy passes the array to WFVC_Destroy.
     */
    int[] m_handleVideoCodec = new int[1];
    int[] out_yuv420Size = new int[1];
    int[] out_width = new int[1];
    int[] out_heigh = new int[1];
    /**
     * out_yuv420 holds the latest decoded NV21 frame and is written under the
     * HDManualCtrlActivity.class lock. Detection threads copy it into temp_yuv420 under the same
     * lock, so they analyse a stable frame while the decoder writes the next one.
     */
    byte[] out_yuv420 = new byte[1382400];
    byte[] temp_yuv420 = new byte[1382400];

    /**
     * Each touch listener delegates to a private method and returns true, so the view keeps
     * receiving the MOVE and UP events of a gesture it started.
     */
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

    /**
     * Pool of two worker threads. startDetectionFace runs its loop here, and onDestroy shuts the
     * pool down, waiting up to 500 ms before interrupting it.
     */
    private ExecutorService faceBodyThreadExecutor;

    private String lastData;

    /**
     * Reused result list for gesture detection; the hand loop clears it before each detector call.
     */
    private List<GestureInfo> mGestureInfos;
    /**
     * Replaced with a new list for each face/body result, so a list already handed to the view is
     * not filled again by the worker.
     */
    private List<Rect> mRects;
    /**
     * Rectangle shared between the hand loop and the UI posts that draw it. An all-zero rectangle
     * clears the overlay.
     */
    private Rect mRect;
    private Rect palmRect;
    /**
     * Cleared while a gesture countdown is running, so the same gesture cannot start a second
     * countdown. The time_finish broadcasts set it again.
     */
    private boolean candete;

    /**
     * Compressed frames for the software decoder. onVideo clears the queue before adding once it
     * holds more than 20 frames, so it stays at 21 or fewer, below its capacity of 25, and add
     * does not throw IllegalStateException.
     */
    private final LinkedBlockingQueue<byte[]> mH264List;
    /**
     * Loop flag of the software decode thread. Clearing it stops the thread, which then empties
     * mH264List.
     */
    private boolean decodecRunning;

    /**
     * Created in onResume on sendThread's looper, the thread workHandler also uses; it runs
     * rcRunnable.
     */
    private Handler sendHandler;
    private HandlerThread sendThread;


    private Handler workHandler;
    private Handler mUIHandler;
    /**
     * rcHandler, hRecFlag and hRecTime are main-thread handlers created in onResume. hRecFlag
     * blinks the record dot, and hRecTime ticks the record timer.
     */
    private Handler rcHandler;
    private Handler hRecFlag;
    private Handler hRecTime;

    /**
     * Set while a gesture countdown runs. The hand loop then sleeps 4 seconds per pass and clears
     * it afterwards.
     */
    private boolean isTaking;

    /**
     * Written by sendFollowData: 1 when the target looked smaller than wanted (approach), 2 when
     * it looked larger (back away), 0 otherwise.
     */
    private float stopParam;
    /**
     * Largest target area sendFollowData accepts. The initial 1497600 is 13/18 of 1920 × 1080 =
     * 2073600, the same fraction initPlayer1 applies to the real view size.
     */
    private int screenMianji;
    /**
     * firstChoose and firstFollow make following wait. The first accepted centre is stored in
     * firstCenterW, and no command is sent until the target centre has moved 80 pixels away from
     * it.
     */
    private boolean firstChoose;
    private boolean firstFollow;
    private int firstCenterW;
    boolean first_init;

    /**
     * Device notification handler, registered in onResume and removed in onPause and onDestroy.
     * Stream open and close replies, recording state and photo results all arrive here.
     */
    private final OnNotifyListener onNotifyListener;

    private final BroadcastReceiver mReceiver;

    /**
     * When set, the next successful CLOSE_RT_STREAM reply reopens the stream. Player errors set
     * it, and any notification carrying an error clears it.
     */
    private boolean isAdjustResolution;

    /**
     * 241, the reconnect code that handlerCallback handles.
     */
    private final int MSG_NET_RECONNECT;

    boolean rtsSuccess;

    /**
     * Main-thread handler. It is created in the constructor, which runs on the main thread, and
     * its message codes are handled further down in the constructor.
     */
    private final Handler mHandler;

    /**
     * Selects the FIX_RT_STREAM variant in openRTS. openFix toggles it and switchCameraRunnable
     * clears it.
     */
    private boolean chooseFix;

    /**
     * i also serves as the loop index of yuv420_nv21; closeRTS and onPause reset both fields to 0.
     */
    private int i;
    private int j;

    public static MainApplication mApplication;

    private boolean isSentOpenRtsCmd;

    /**
     * Video and audio port pairs passed to mRealtimeStream.configure after each createStream.
     */
    int[] vPort;
    int[] aPort;
    boolean b_createSeocket;
    /**
     * Recording queue with a capacity of 400. Raw packets, zoomed frames or encoder output go in,
     * and runnable_save_video or runnable_scale_video drains it.
     */
    private final LinkedBlockingQueue<byte[]> mBufList;
    /**
     * Packet type from the last video callback, passed to VideoRecord.write with each queued
     * frame.
     */
    int type_video;
    /**
     * Recording is the loop flag of runnable_save_video and Recording1 that of
     * runnable_scale_video. saveVideo and saveSVideo start a thread only when the flag is false,
     * so at most one of each runs at a time.
     */
    boolean Recording;
    private boolean Recording1;
    private boolean isNeedZoomImg;
    private Runnable runnable_save_video;
    private BitmapFactory.Options bitmapOptions;
    private Runnable runnable_scale_video;
    /**
     * Receives frames from ZoomImageThread and queues them for recording while a VideoRecord
     * exists.
     */
    private IActionListener<StreamInfo> mIActionListener;
    /**
     * In JPEG mode the first frame fixes the screen ratios and the Mat sizes.
     */
    private boolean mFirst;
    private int timeR;
    /**
     * Set when the stream was created in net mode 1.
     */
    private boolean udpMode;
    /**
     * Lets a player error with code 0 set isAdjustResolution once; the next stream-open
     * notification arms it again.
     */
    private boolean openAgain;
    long stt;
    private OnRealTimeListener realtimePlayerListener;
    /**
     * Stream object for the current session. createStream builds it lazily, and onPause releases
     * it and sets it to null.
     */
    private RealtimeStream mRealtimeStream;

    // YUV plane buffers
    int w_h;
    /**
     * w_h is set to 921600 = 1280 × 720 in the constructor. pU and pV hold w_h / 4 = 230400 bytes
     * each, one chroma plane of such a frame, for yuv420_nv21.
     */
    byte[] pY;
    byte[] pU;
    byte[] pV;
    /**
     * Set when a JPEG-mode recording stops. runnable_scale_video stops the encoder only after it
     * has drained mBufList and sees this flag.
     */
    boolean canStopAvcCodec;
    private AvcEncoder avcCodec;
    private AvcDecoder mAvcDecoder;
    private byte[] aData;
    /**
     * Rolling buffer of the last four 20-byte messages shown in text_0 to text_3. setText shifts
     * it and refreshText displays it.
     */
    byte[][] textQueue;

    /**
     * Milliseconds per frame, that is 1000 / frame rate; 1000 / 25 gives 40, the initial value.
     * The timers divide elapsed milliseconds by it to get frameTotalEnd.
     */
    private int frameRateTime;
    /**
     * frameTotalEnd is the number of frames the elapsed recording time calls for, and
     * frameTotalSave the number the encoder has produced. initRecord's onRate compares the two.
     */
    private int frameTotalEnd;
    private int frameTotalSave;
    private long frameTime;

    /**
     * Progress bar state: downTIme steps from 0 up to totalTimeD, one step every downloadSpeed
     * milliseconds.
     */
    int downTIme;
    int totalTimeD;
    private int downloadSpeed;
    Runnable downloadRunnable;
    private MyProgressBar download_progress;

    Song song;

    /**
     * Loop flags of the hand and the face/body detection threads. Clearing one ends that loop
     * after its current pass.
     */
    private boolean mDetectionHand = false, mDetectionFace = false;

    private ZHThinkjoyGesture mGesture;
    /**
     * Target widths for sendFollowData, set in onCreate and recomputed from the view width in
     * initPlayer1. On a 1920-pixel screen without the wide-angle flag, cBodyWidth is 640 − 120 =
     * 520 and cPalmWidth is 192.
     */
    private float cBodyWidth;
    private float cPalmWidth;

    /**
     * Touch geometry: the finger gap when the second finger touches down, and the distance from
     * the screen centre at touch-down and during a move.
     */
    private double twoPointDistance;
    private double down2CenterDistance;
    private double move2CenterDistance;
    /**
     * Fling speed in pixels per millisecond, used by xuanRunnable.
     */
    private double rotationSpeed;

    /**
     * Set by resetRS. The next ACTION_UP in rotate mode snaps the view to 0 or 180 degrees,
     * depending on the side of the first touch.
     */
    private boolean resetRotaton = false;
    private boolean isCanTouch = false;

    /**
     * Number of fingers currently down on mStreamView1, kept by DOWN, POINTER_DOWN and POINTER_UP;
     * 1 pans or rotates, 2 pinches.
     */
    private int point_num = 0;
    /**
     * pivotX/pivotY hold the committed pan offset and pivotoldX/pivotoldY the offset being
     * dragged; ACTION_UP copies the second pair into the first.
     */
    private float pivotX, pivotY, pivotoldX, pivotoldY;

    private int degreeSelf;
    private float scaleSelf;
    /**
     * Half the screen height, the vertical centre around which sendFollowData keeps the target.
     */
    private float initHeight;
    private float initWidth;
    /**
     * Screen pixels per stream pixel, for example 1920 / 1280 = 1.5. Detection rectangles are
     * multiplied by these ratios and taps are divided by them.
     */
    private float mHeightRatio;
    private float mWidthRatio;
    /**
     * Half the screen width, the horizontal centre used for follow yaw.
     */
    private float pScreenWidth;
    /**
     * Half the width of a floating rocker, measured in onWindowFocusChanged once layout is done;
     * it is 0 before that.
     */
    private int mWheelRadius;
    int mStep;

    private String msgContent;
    private String news;

    private List<FileInfo> dataList;
    private List<FileInfo> photoInfoList;

    /**
     * Offsets from the touch point to the rocker's top-left corner, so that onTouchHide receives
     * positions relative to the rocker.
     */
    private float xRightEvent;
    private float yRightEvent;
    private float xLeftEvent;
    private float yLeftEvent;

    /**
     * Pan offset accumulated by the tranRudder stick and clamped to the screen; showPtz resets it
     * to 0.
     */
    private float rudderLessX;
    private float rudderLessY;


    /**
     * color is the tag of the last detection result. colorG becomes "G" once a "G" target appears,
     * and after that other results centre the sticks instead of being drawn. Mode changes reset it
     * to "R".
     */
    private String color = "";
    private String colorG;


    /**
     * Makes chooseMode select the face model (1) rather than the body model (2), and makes
     * sendFollowData use palm-sized targets.
     */
    private boolean followFaceMode;
    /**
     * palmVideo lets hand gestures start photos and videos; followPalm lets the palm rectangle
     * steer the drone.
     */
    private boolean palmVideo;
    private boolean followPalm;
    /**
     * True while the stream comes from a camera type other than 1. Such streams refuse panorama
     * and rotation, and their photos are saved through the scaled path.
     */
    private boolean isVga;

    byte[] texts = new byte[4];

    private float downX = 0f;
    private float downY = 0f;

    private Runnable recTimeThread;
    Runnable recFlagThread;
    private boolean isOnPause;
    /**
     * isVr turns on VR mode, which shows the second player; isRoll arms the flip command.
     */
    private boolean isVr;
    private boolean isRoll;

    private Runnable switchCameraRunnable;
    private boolean isRev;

    /**
     * flyMode is true in flight mode and false in master mode, where face/body detection steers.
     */
    private boolean menuShow;
    boolean canLand;
    private boolean flyMode;
    private boolean isFrontCamera;
    private boolean isFix;
    private boolean isRoker;
    private boolean isRecording;
    /**
     * speed cycles through 0, 1, 2 on each tap of con_speed; isSpeed is the last value passed to
     * setSpeed and selects the tilt curve.
     */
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
    /**
     * Classic-button deflections: channel1 is sent for right and forward, channel2 for left and
     * back. They start at -64 (192 unsigned) and 64, which are 64 steps either side of 128.
     * channel is the flip threshold.
     */
    private byte channel1;
    private byte channel2;
    private int channel;
    /**
     * Loop flag of the long-press sender threads; hideFlyMode and onPause clear it.
     */
    private boolean classicalSend;

    /**
     * Download queue. handlerTaskList starts the item at the head and removes it after a success
     * or a third failure.
     */
    private List<FileInfo> selectedList;

    /**
     * isPanorama is true while a panorama is being shot; isPanoramaA arms capture of the next
     * suitable frame; panoN counts captured shots; panoSpeed is the yaw value sent between shots.
     */
    private boolean isPanorama, isPanoramaA;
    int panoN;
    private int panoSpeed;
    /**
     * Rotate mode of the MV screen, in which one-finger drags rotate and zoom the view instead of
     * panning it.
     */
    private boolean isRotate;

    private boolean isHided;
    private boolean isMVMode;
    private boolean isShowPtz;
    /**
     * firstRotate shows the rotate tip only once; takePho decides whether a PHOTO_CTRL
     * notification downloads the device photo.
     */
    boolean firstRotate;
    boolean takePho;

    private IGpsListener iGpsListener;

    /**
     * Raw UDP sender for the stick bytes; its listener also reports photo and video commands from
     * a handheld controller.
     */
    private UDPClientGPS clientGPS;
    /**
     * Thumbnail shown in gesture_thum. Capture threads write it and thumRunnable recycles it.
     */
    private Bitmap bmp;
    /**
     * Latest decoded JPEG frame, used for detection in JPEG mode.
     */
    private Bitmap mBitmap;
    private Countdown mCountdown;
    /**
     * mCurTime and mLastTime time consecutive taps for the double-tap reset; mExitTime times the
     * double back press.
     */
    private long mCurTime;
    private long mExitTime;
    private long mLastTime;
    /**
     * mMat holds the RGBA pixels of a JPEG frame and mMatGray the grey image the face detector
     * reads; both are sized from the current frame.
     */
    private Mat mMat;
    private Mat mMatGray;
    private MediaScannerConnection mMediaScannerConnection;
    private BitmapFactory.Options mOptions;
    private Paint mPaint2;
    private VideoRecord mRecordVideo;
    private RectView mRectView;
    /**
     * mStreamView1 is the main display; mStreamView is the second view, shown only in VR mode.
     */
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

    /**
     * Trajectory mode, in which manualView records a drawn path. It excludes detection, music and
     * palm follow.
     */
    private boolean drawline;
    /**
     * File operation for the MediaTask: download sets 163, and handlerTaskList treats 164 as a
     * delete.
     */
    private int fileOp;
    /**
     * Saved "flight" preference. It sets the initial flyMode and decides in showMode whether
     * detection starts.
     */
    private boolean flightMode;
    private boolean isBodyFollowShow;
    private boolean isEditMode;
    private boolean isFlagShow;
    private boolean isGestureShow;
    /**
     * Hold mode, taken from the launching intent. While it is set, channel 3 starts at 0 and most
     * centring resets leave the channels alone.
     */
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
    /**
     * Stick layout from preferences: 0 is classic buttons with the top rudder, 1 motion sticks, 2
     * the manual view, 3 floating hidden rockers.
     */
    private int operationgMode;
    private int playbackMode;
    /**
     * Device recording state from notifications: 1 recording, 2 stopped. Message 2560 uses it to
     * send the opposite command.
     */
    private int recordStatus;
    /**
     * Failed attempts on the current download.
     */
    private int retryNum;
    private int revstate;
    /**
     * Swaps the roles of the left and right sticks and trims.
     */
    private boolean rightmode;

    /**
     * Runs before onCreate, so it only builds the handlers, listeners and runnables and sets
     * defaults. Views and mApplication are used only when these objects later run, after onCreate
     * has set them up.
     */
    public HDManualCtrlActivity() {
        pivotoldY = 0;
        colorG = "R";
        faceBodyThreadExecutor = Executors.newFixedThreadPool(2);
        lastData = "";
        mGestureInfos = new ArrayList<>();
        mRects = new ArrayList<>();
        mRect = new Rect();
        palmRect = new Rect(0, 0, 0, 0);
        candete = true;
        mH264List = new LinkedBlockingQueue<>(25);
        decodecRunning = false;
        isTaking = false;
        stopParam = 0f;
        screenMianji = 1497600;
        firstChoose = true;
        firstFollow = true;
        firstCenterW = 0;
        first_init = true;
        // The order of handling matters. Errors are handled first and return; then the flip reply
        // is checked; then the topic switch runs. Only the stream-open topics leave the switch and
        // go on to configure the stream and players.
        onNotifyListener = new OnNotifyListener() {
            @Override
            public void onNotify(NotifyInfo data) {
                String topic = data.getTopic();
                // Keep-alive messages and empty topics carry nothing to act on.
                if (TextUtils.isEmpty(topic) || topic.equals("CTP_KEEP_ALIVE")) {
                    return;
                }

                // Any error first moves recordStatus from 0 to 2 and clears isAdjustResolution, so
                // a failed close does not trigger a reopen.
                if (data.getErrorType() != 0) {
                    Dbug.e("HDManualCtrlActivityTAG", "NotifyInfo:" + data + ", error:" + Code.getCodeDescription(data.getErrorType()));

                    if (recordStatus == 0x00) {
                        recordStatus = 2;
                    }
                    if (isAdjustResolution) {
                        isAdjustResolution = false;
                    }
                    Dbug.i("123456", "onNotify-OnNotifyListener: " + data.toString());
                    switch (data.getErrorType()) {
                        case 6:
                            // Error 6 on closing the FIX_RT_STREAM stream hides its button and
                            // clears hasFix.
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
                            // Error 17 tears the stream down locally.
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
                // clickButton is set by hdRev, so one FLIGHT_FLIP reply after a tap is applied.
                // Integer.valueOf throws NumberFormatException if fsd is not a number.
                if (clickButton) {
                    if ("FLIGHT_FLIP".equals(data.getTopic())) {
                        clickButton = false;
                        String value = (String) data.getParams().get("fsd");
                        if (value != null) {
                            revstate = Integer.valueOf(value);
                            DeviceClientCmd.getInstance().exchangeRev(revstate);
                        }
                    }
                }
                Dbug.e("HDManualCtrlActivityTAG", "value=" + (data.getParams() != null ? (String) data.getParams().get("fsd") : null));
                // Port 2224 is the default for the front stream. OPEN_PULL_RT_STREAM switches to
                // 2225 and falls through, and isFront is later derived as _port == 2224.
                int _port = 2224;
                switch (topic) {
                    case "PULL_APP_PHOTO":
                        takePhoto(takephoto);
                        return;
                    case "PULL_APP_VIDEO":
                        takeVideo(takevideo);
                        return;
                    case "OPEN_PULL_RT_STREAM":
                        _port = 2225;
                        Dbug.i("123456", "onNotify-OPEN_REAR_RTS: ");
                        // fall through
                    case "OPEN_FIX_RT_STREAM":
                        Dbug.i("123456", "onNotify-OPEN_FIX_RT_STREAM: ");
                        break;
                    // break leaves the switch and runs the stream setup that follows it; the other
                    // topics return.
                    case "OPEN_RT_STREAM":
                        break;
                    case "CLOSE_FIX_RT_STREAM":
                        Dbug.i("123456", "onNotify-CLOSE_FIX_RT_STREAM: ");
                        // A confirmed FIX_RT_STREAM close sets hasFix, so showMenu may offer
                        // con_fix.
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
                        // status "1" means the device closed the stream. The stream is reopened
                        // only if this close was part of a resolution change or a camera switch.
                        boolean result = "1".equals(data.getParams().get("status"));
                        Dbug.i("HDManualCtrlActivityTAG", "close rt stream result : " + result + ", isRTPlaying : " + (isPlaying()));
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
                    // Tracks the device's own recording state: "1" maps to recordStatus 1, and
                    // anything else to 2.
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
                            // The regex \\\\ matches a single backslash, so escaped JSON such as
                            // {\"a\":1} becomes {"a":1} before it is logged.
                            desc = desc.replaceAll("\\\\", "");
                            Dbug.w("HDManualCtrlActivityTAG", "-VIDEO_FINISH- desc = " + desc);
                        }
                        return;
                    }
                    case "PHOTO_CTRL":
                        if (data.getParams() == null) {
                            return;
                        }
                        // A device photo reply also marks the VideoCapture download as done.
                        VideoCapture.downloadSuccess = true;
                        Dbug.i("123456", "-PHOTO_CTRL- photoDesc = " + data.toString());
                        String photoDesc = data.getParams().get("desc");
                        // Downloads the photo only when takePho is set. showDownload(10) runs a
                        // ten-step progress bar at 750 ms per step, about 7.5 seconds.
                        if (!TextUtils.isEmpty(photoDesc) && takePho) {
                            photoDesc = photoDesc.replaceAll("\\\\", "");
                            Dbug.w("HDManualCtrlActivityTAG", "-PHOTO_CTRL- photoDesc = " + photoDesc);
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
                        // Lists of type "0" and empty paths are skipped; the URL on port 8080 is
                        // only logged.
                        String type = data.getParams().get("type");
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
                        // After 100 ms, if the device has no rear view and camera 2 is playing,
                        // the stream is closed and reopened through message 26 after 500 ms.
                        if (data.getParams() != null && workHandler != null) {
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
                // isSentOpenRtsCmd only produces a log line here; it is then cleared for the next
                // open.
                if (!isSentOpenRtsCmd) {
                    Dbug.w("123456", "Please don't do it again.");
                }
                isSentOpenRtsCmd = false;
                openAgain = true;
                Dbug.i("HDManualCtrlActivityTAG", "Open result:" + data);
                if (data.getParams() == null) {
                    return;
                }
                // viewInit sets the aspect ratios and controllers before the players start.
                viewInit();
                if (mLoadingView != null) {
                }
                boolean isFront = (_port == 2224);
                final String width = (String) data.getParams().get("w");
                final String height = (String) data.getParams().get("h");
                final String format = (String) data.getParams().get("format");
                int ww = 0, hh = 0, fff = -1;
                // Missing or non-numeric sizes keep the previous dataWidth and dataHeight, and ww
                // and hh stay 0.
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

                // With a 1920 × 1080 screen and a 640 × 360 stream, both ratios are 3.0, so a
                // detected box at x = 100 is drawn at x = 300.
                mWidthRatio = MainApplication.screenWidth / (dataWidth + 0.0f);
                mHeightRatio = MainApplication.screenHeight / (dataHeight + 0.0f);

                // Grey Mat with rows = height and columns = width, sized for the reported stream
                // so that MatUtil.getMat can fill it.
                mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
                if (!TextUtils.isEmpty(format) && TextUtils.isDigitsOnly(format)) {
                    fff = Integer.valueOf(format);
                }

                // An existing stream is reused when the net mode is not 1. Otherwise createStream
                // is called with type 1 on _port, and udpMode is set when the net mode is 1.
                int netMode = mApplication.getDeviceDesc().getNetMode();
                if (netMode != 1 && mRealtimeStream != null) {
                    Dbug.i("123456", "createStream111: ");
                } else {
                    if (netMode == 1) {
                        udpMode = true;
                    }
                    createStream(1, _port);
                    Dbug.i("123456", "createStream UDP_MODE - notify 00: ");
                }
                // Streams in format 0 have their resolution set explicitly.
                if (fff == 0) {
                    mRealtimeStream.setResolution(ww, hh);
                }

                // Front and rear cameras have separate frame and sample rates in the device
                // settings.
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
                // Both players read from local TCP ports on the loopback address: 6789 for
                // mStreamView1 and 6880 for mStreamView. checkCameraType then records the camera
                // now being shown.
                initPlayer1("tcp://127.0.0.1:" + 6789);
                initPlayer("tcp://127.0.0.1:" + 6880);
                checkCameraType();
            }
        };
        // Receives device-state broadcasts as well as the app's own gesture, countdown and network
        // broadcasts. registerBroadcast registers it and onPause unregisters it.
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
                        // The projection status is mirrored into isProjection, which message 2562
                        // checks.
                        if (projection != isProjection) {
                            isProjection = projection;
                        }
                        break;
                    case "com.jieli.dv.running2_emergency_video_state": {
                        int state = intent.getIntExtra("video_state", -1);
                        int error = intent.getIntExtra("error_code", -1);
                        // Any error code reopens the stream after 500 ms. Otherwise state 1 closes
                        // a playing stream and state 3 reopens it.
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
                    // End of the photo countdown: takes the photo, hides the counter and allows
                    // gestures again.
                    case "time_finish":
                        takePhoto(takephoto);
                        tv_time.setVisibility(View.INVISIBLE);
                        candete = true;
                        break;
                    case "gesture_take":
                        // After an 800 ms debounce, clears the overlay, blocks further gestures
                        // and starts a 3050 ms countdown with 1000 ms ticks shown in tv_time.
                        if (!AppUtils.isFastDoubleClick(800)) {
                            mRectView.clean();
                            candete = false;
                            isTaking = true;
                            MyCountTimer mc = new MyCountTimer(getApplicationContext(), 3050, 1000, tv_time, "", true);
                            mc.start();
                        }
                        break;
                    case "gesture_takevideo":
                        // Gesture-started recording is refused while canRecord is false, that is,
                        // while a merge or conversion is running.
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
                        // On a heartbeat timeout a reconnect is scheduled 1500 ms later; any other
                        // loss closes the socket and cancels pending reconnects. In both cases
                        // net_lost closes the stream.
                        i_wifi_code = 5;
                        boolean isHeartBeat = intent.getBooleanExtra("Heartbeat", false);
                        connectedS = false;
                        Dbug.i("123456", "net_lost:" + isHeartBeat);
                        if (isStarted) {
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
                        // timeR is reset, and a reconnect is sent unless i_wifi_code is 0 or 2.
                        timeR = 0;
                        if (isStarted) {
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
                        // mStreamView is shown only in VR mode; the reopen goes through message 26
                        // after 500 ms.
                        if (!isVr) {
                            mStreamView.setVisibility(View.GONE);
                        } else {
                            mStreamView.setVisibility(View.VISIBLE);
                        }
                        mHandler.removeMessages(26);
                        mHandler.sendEmptyMessageDelayed(26, 500);
                        break;
                    case "stop_record":
                        // Stops both the device recording and the local one when a local recording
                        // is in progress.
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
        MSG_NET_RECONNECT = 241;
        rtsSuccess = false;
        // Main-thread handler; most UI work and stream reopen requests go through it. Senders call
        // removeMessages(26) before sendEmptyMessageDelayed(26, ...), so several reopen requests
        // inside the delay collapse into a single openRTS.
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
                        // Sent 1200 to 1500 ms after master mode starts. It resets the lock
                        // colour, selects model 2 and shows the overlay when online.
                        case 24:
                            colorG = "R";
                            initOpencvMode(2);
                            if (online) {
                                mRectView.setVisibility(View.VISIBLE);
                            }
                            con_face.setVisibility(View.VISIBLE);
                            break;
                        case 26:
                            // A pending close (14) is cancelled before reopening, and nothing is
                            // opened while offline.
                            mHandler.removeMessages(14);
                            if (online) {
                                openRTS(5);
                            }
                            break;
                        case 27:
                            // arg1 0 hides change_fix; any other value shows it.
                            int i = msg.arg1;
                            if (msg.arg1 == 0) {
                                change_fix.setVisibility(View.GONE);
                            } else {
                                change_fix.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 28:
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
                        // Panorama step: yaw is centred, and 300 ms later isPanoramaA arms the
                        // next frame capture in onVideo. That capture turns the drone again with
                        // panoSpeed and schedules this message 800 ms later, so each shot is about
                        // 800 ms of turning followed by at least 300 ms at rest.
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
                                    // Runs on a new thread so that decoding, scaling and saving a
                                    // full photo do not block the main thread.
                                    final String downloadPath = (String) msg.obj;
                                    VideoCapture.downloadSuccess = true;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            spotNumber++;
                                            String msgFilename = AppUtils.getLocalPhotoName("dl");
                                            String msgFilepath = AppUtils.getCameraPath() + File.separator + msgFilename;

                                            Bitmap bitmapc = BitmapFactory.decodeFile(downloadPath);
                                            final Bitmap bitmapdsc;
                                            // Front-camera photos use pictureWidth × pictureHeight
                                            // and others 1280 × 720. The negated pan offsets,
                                            // angle and zoom crop the photo the way the screen
                                            // shows it.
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

                                            // Saved as JPEG at quality 88 in the camera folder,
                                            // under a name with the "dl" prefix.
                                            boolean isSucc = AppUtils.bitmapToFile(getApplicationContext(), bitmapdsc, msgFilepath, msgFilename, 88);
                                            if (isSucc) {
                                                // Three seconds after a successful save, any local
                                                // capture named by savePathOfmpeg or savePathOfMedia
                                                // that still exists is deleted from disk and from
                                                // the album, and its path is cleared.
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
                                            // downloadSpeed 200 makes the remaining progress steps
                                            // run faster.
                                            downloadSpeed = 200;

                                            File file = new File(msgFilepath);
                                            FileUtil.notifyUpdate(HDManualCtrlActivity.this, file, "image/jpeg");
                                            // The raw downloaded file is removed once the
                                            // processed copy has been saved and announced.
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
                        // With an SD card present, the device recording is toggled from
                        // recordStatus: 1 stops it, 2 starts it, and 0 sends nothing.
                        // Independently, a playing stream toggles the local recording.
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
                            // Clearing takePho keeps the matching PHOTO_CTRL notification from
                            // downloading a photo. The photo is captured locally from the next
                            // frame instead, after initVideoC makes sure a capture object exists.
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
                                // While the stream is being reopened for a resolution change, a
                                // photo request fails without a toast.
                                if (isAdjustResolution) {
                                    return false;
                                }
                                Dbug.i("HDManualCtrlActivityTAG", "error");
                                ToastUtils.show(R.string.hd_take_photo_failed);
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
        vPort = new int[]{6666, 6668};
        aPort = new int[]{1234, 1236};
        b_createSeocket = false;
        mBufList = new LinkedBlockingQueue<>(400);
        type_video = -1;
        Recording = false;
        isNeedZoomImg = false;
        // Writer for the VideoRecord path, started by saveVideo. While recording, it writes 30
        // queued frames at a time once 30 are waiting, and sleeps 450 ms whenever fewer are
        // queued; at 30 fps about 13 frames arrive during each sleep. After recording stops it
        // drains the queue and sends 25 to close the file.
        runnable_save_video = new Runnable() {
            @Override
            public void run() {
                Recording = true;
                while (Recording) {
                    if (!isRecordPrepared) {
                        // Recording stopped: flush what is left in the buffer, then close
                        while (!mBufList.isEmpty()) {
                            // Without a recorder the remaining frames cannot be written, so they
                            // are dropped.
                            if (mRecordVideo == null) {
                                Recording = false;
                                mBufList.clear();
                                break;
                            }
                            // With two frames left it waits 150 ms, giving late frames time to
                            // arrive before the final writes.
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
                        // Frames are written in blocks of 30, and only when at least 30 are
                        // queued.
                        if (!mBufList.isEmpty() && mBufList.size() >= 30) {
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
        // Encoder feeder for JPEG-mode recording, started by saveSVideo. Each queued JPEG is
        // decoded, resized to videoWidth × videoHeight, converted to a Mat and added to
        // avcCodec.MATQueue. After recording stops, the remaining frames are converted, and the
        // encoder is stopped only when canStopAvcCodec is set.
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
                        if (!mBufList.isEmpty()) {
                            Dbug.i("tteesstt", "runnable_scale_video-mBufList0:" + mBufList.size());
                            Mat rgbMat = new Mat();
                            byte[] data = mBufList.poll();
                            // adjustPhotoRotationByC is called with no offset, zero angle and zoom
                            // 1, so it only resizes the frame.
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
                    if (canStopAvcCodec) {
                        canStopAvcCodec = false;
                        avcCodec.StopThread();
                    }
                }
            }
        };
        // Zoomed frames from ZoomImageThread are queued only while a VideoRecord exists, so
        // nothing accumulates when there is no recorder.
        mIActionListener = new IActionListener<StreamInfo>() {
            @Override
            public void onSuccess(StreamInfo result) {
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
        realtimePlayerListener = new OnRealTimeListener() {
            // Called for every video packet on the stream's thread. It handles, in order, panorama
            // capture, the view transform, the detection feed, the recording feed and photo
            // capture. Its only early return is for a first JPEG frame that cannot be decoded.
            @Override
            public void onVideo(int t, int channel, byte[] data, long sequence, long timestamp) {
                // A panorama shot needs the armed flag and either a frame whose checkFrameType is
                // 41377 or any frame on a JPEG stream. The packet is copied so that the capture
                // thread works on its own array.
                if (isPanoramaA && (AppUtils.checkFrameType(data) == 41377 || MainApplication.getApplication().getJPEG())) {
                    isPanoramaA = false;
                    mHandler.sendEmptyMessageDelayed(35, 800);
                    final byte[] arr = new byte[data.length];
                    System.arraycopy(data, 0, arr, 0, data.length);
                    // Starts the yaw turn toward the next shot; message 35, 800 ms later, centres
                    // yaw again.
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
                // Reapplies rotation or pan on every frame. Outside rotate mode the pan offsets
                // are scaled by 2/3 and negated, so a pivotoldX of 30 becomes -20.
                if (isRotate) {
                    mStreamView1.setRS(videoAngle, videoScale, 0f, 0f);
                } else {
                    mStreamView1.setRS(0f, videoScale, -pivotoldX * 2f / 3f, -pivotoldY * 2f / 3f);
                }
                // The first JPEG frame fixes the screen ratios and the Mat sizes. If it cannot be
                // decoded, this packet is skipped.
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
                // Detection needs frames. JPEG streams are decoded straight to mBitmap; compressed
                // streams go to MediaCodec or to the software queue.
                if (mDetectionHand || mDetectionFace) {
                    if (MainApplication.getApplication().getJPEG()) {
                        mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
                    } else {
                        // A frame of type 41377 discards the older queued frames. With MediaCodec,
                        // the first such frame starts the codec, and later ones clear the
                        // decoder's list, so decoding restarts from the newest such frame.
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
                            // Between those frames the queue is trimmed once it exceeds 20, and
                            // MediaCodec receives frames only after it has started.
                            if (mH264List.size() > 20) {
                                mH264List.clear();
                            }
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
                // Raw packets are recorded only when recordSrcData is set. With isNeedZoomImg they
                // pass through ZoomImageThread, whose results reach mBufList through
                // mIActionListener.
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
                // On JPEG streams the frame is saved directly; other frames go to VideoCapture
                // unless the FIX_RT_STREAM stream is active. In the VideoCapture case the flag
                // stays set until the capture listener clears it.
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
                // Audio is written straight to VideoRecord while recording; write failures are
                // only logged.
                if (mRecordVideo != null && isRecordPrepared && !mRecordVideo.write(t, data)) {
                    Dbug.e("HDManualCtrlActivityTAG", "Write audio failed");
                }
            }

            @Override
            public void onStateChanged(int state) {
                Dbug.e("HDManualCtrlActivityTAG", "onStateChanged:state=" + state);
                // Stream state 5 ends any local recording.
                if (state == 5) {
                    stopLocalRecording();
                }
            }

            @Override
            public void onError(int code, String message) {
                Dbug.i("123456", "Player has a error, message : " + message);
                if (!isOnPause) {
                    // Error code 0 shows a toast and, once per stream open, sets
                    // isAdjustResolution so that the next close reopens the stream. Errors that
                    // arrive while paused are ignored.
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
        w_h = 921600;
        pY = new byte[w_h];
        pU = new byte[w_h / 4];
        pV = new byte[w_h / 4];
        canStopAvcCodec = false;
        // 40 ms per frame, i.e. 25 fps, until initRecord computes the real value.
        frameRateTime = 40;
        frameTotalEnd = 0;
        frameTotalSave = 0;
        downTIme = 0;
        // Progress bar defaults: ten steps of 750 ms each.
        totalTimeD = 10;
        downloadSpeed = 750;
        // Advances the progress bar by one step. At totalTimeD it hides the bar, shows a save
        // toast unless a panorama is being shot, and clears the thumbnail. In panorama mode it
        // does not repost itself; instead saveMergePicture posts it once per shot with downTIme
        // set to the shot count.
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

            // On enable the spinner is hidden, and 100 ms later the views are arranged. Outside
            // VR, mStreamView1 uses aspect mode 3 and mStreamView is hidden; in VR both use mode 0
            // and are shown.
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
                // Common.intToTime receives the count before ++, so the label starts from 0.
                // frameTotalEnd then uses the new count: after 10 ticks at frameRateTime 40 it is
                // 10 × 1000 / 40 = 250.
                String strTime = Common.intToTime(secondCount++);
                // elapsed recording time converted to a frame count
                frameTotalEnd = secondCount * 1000 / frameRateTime;
                tvRecTime.setText(strTime);
                hRecTime.postDelayed(recTimeThread, 1000);
            }
        };
        // Toggles the record dot every 300 ms until hideVideoUI removes the runnable.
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
        // Camera switch. It closes the stream, flips the camera type between 1 and 2 (or, for the
        // FIX_RT_STREAM stream, sets it from isFrontCamera) and stops hand detection. It does not
        // open the new stream; that happens when the CLOSE_RT_STREAM reply arrives with
        // isSwitchCamera set.
        switchCameraRunnable = new Runnable() {
            @Override
            public void run() {
                // A switch already in progress is ignored until that reply clears isSwitchCamera.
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
        // Trim callbacks store positions only when "saveparam" is on. In right-hand mode trim1 and
        // trim2 write each other's key and channel trim, so each saved value stays with the trim
        // it changes.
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
        // trim3 and trim4 both save under "trim4" and set the same trim 4, so the two controls
        // share one value.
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
        // -64 as a byte is 192 unsigned; onCreate sets the same values again.
        channel1 = -64;
        channel2 = 64;
        channel = 20;
        classicalSend = true;
        selectedList = new ArrayList<>();
        isPanorama = false;
        isPanoramaA = false;
        panoN = 0;
        // The panorama dialog overwrites this before any shot is taken.
        panoSpeed = 0xFF;
        isRotate = false;
        isHided = false;
        isMVMode = false;
        isShowPtz = false;
        firstRotate = true;
        takePho = false;
        // Handheld-controller packets. A 0x5a packet uses byte 4: 1 takes a photo, 2 starts video,
        // 4 stops it. A 0x66 packet with 0x3E in byte 1 uses bits of byte 5; any other 0x66 packet
        // uses byte 2, where 1 takes a photo and 2 toggles video. The indexes used assume packets
        // of at least 6 bytes.
        iGpsListener = new IGpsListener() {

            @Override
            public void onGpsResult(byte[] paramArray) {
                Dbug.i("遥控信号", Protocol1.toHex(paramArray));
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
                        // getBooleanArray splits byte 5 into bits. Bit 0 takes a photo; bit 1 set
                        // keeps recording on and clear keeps it off, tied to isRecordPrepared, so
                        // a repeated packet does not toggle twice.
                        byte[] mBit = BufChangeHex.getBooleanArray(paramArray[5]);
                        if (mBit[0] == 1) {//拍照
                            takePhoto(null);
                        }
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

    /**
     * Setup order: the window is configured, mApplication and the preferences are read before the
     * layout, the views are bound, and then the handlers, sender thread, decoder and fly-mode
     * listeners are created. onResume later opens the stream.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= 28) {
        }
        this.getSupportActionBar().hide();
        this.getWindow().setAttributes(attr);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // getEditor reads the device descriptor through mApplication, so this assignment must come
        // first.
        mApplication = (MainApplication) getApplication();
        getEditor();
        setContentView(R.layout.activity_hdmanual_ctrl);
        getWindow().setBackgroundDrawable(null);
        // Binding must follow setContentView; initView and every later call rely on bound views.
        ButterKnife.bind(this);
        online = getIntent().getBooleanExtra("online", false);
        initView();
        visibleView(true);
        setTrim();
        // Registered here and again in onStart; isRegistered turns the second call into a no-op.
        registerBroadcast();
        mMediaScannerConnection = new MediaScannerConnection(this, null);
        mMediaScannerConnection.connect();
        // -1 marks the codec handle as not yet created, before initDecoder fills it.
        m_handleVideoCodec[0] = -1;
        //获取视频数据距屏幕横纵方向的比例
        mWidthRatio = mApplication.screenWidth / (dataWidth + 0.0f);
        mHeightRatio = mApplication.screenHeight / (dataHeight + 0.0f);
        // Wide-angle lenses get smaller follow targets. On a 1920-pixel screen cBodyWidth is 640 −
        // 128 = 512 and cPalmWidth 192 − 50 = 142, against 520 and 192 otherwise.
        if (mApplication.isGuangJiao) {
            cBodyWidth = mApplication.screenWidth / 3.0f - mApplication.screenWidth / 15.0f;
            cPalmWidth = mApplication.screenWidth / 10.0f - 50.0f;
        } else {
            cBodyWidth = mApplication.screenWidth / 3.0f - mApplication.screenWidth / 16.0f;
            cPalmWidth = mApplication.screenWidth / 10.0f;
        }
        Dbug.i("123456", "isGuangJiao == " + mApplication.isGuangJiao);
        pScreenWidth = mApplication.screenWidth / 2.0f;
        Dbug.i("HDManualCtrlActivityTAG", cBodyWidth + "=" + (float) mApplication.screenHeight + "--" + mApplication.screenWidth + "=" + cPalmWidth);
        initHeight = mApplication.screenHeight / 2.0f;

        initFile();
        Toast.makeText(getApplicationContext(), R.string.cali, Toast.LENGTH_SHORT).show();

        // The sender thread hosts workHandler from now on and sendHandler from onResume; onDestroy
        // quits its looper last.
        sendThread = new HandlerThread("workThread");
        sendThread.start();
        workHandler = new Handler(sendThread.getLooper(), handlerCallback);

        visibleTip();

        // Speed 0 is the slowest setting; channel1, channel2 and the speed icon are set to match
        // it.
        setSpeed(0);
        btn_speed.setImageResource(R.drawable.btn_speed_30);

        channel1 = (byte) -64;
        channel2 = (byte) 64;

        tranRudderInit();

        // The recording size follows the configured VIDEO_SIZE; 2048 also clears
        // RenderImageThread.isRev.
        if (MainApplication.VIDEO_SIZE == 2048) {
            RenderImageThread.isRev = false;
            videoWidth = 2048;
            videoHeight = 1080;
        } else if (MainApplication.VIDEO_SIZE == 1080) {
            videoWidth = 1920;
            videoHeight = 1080;
        } else {
            videoWidth = 1280;
            videoHeight = 720;
        }
        mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
        // The UDP stick sender starts here only when the screen was opened online; otherwise the
        // default branch of rcRunnable starts it later.
        if (online)
            startGpsUdp();
        // The decoder must exist before onResume, which calls mAvcDecoder.stopDecode.
        initDecoder();
        initFlyMode();
    }

    /**
     * Creates DCIM/Camera under external storage if it is missing; the result of mkdirs is not
     * checked.
     */
    private void initFile() {
        File sd = Environment.getExternalStorageDirectory();
        recordDir = sd.getPath() + "/DCIM/Camera";
        File file = new File(recordDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Model 1 goes with the face icon and model 2 with the body icon. Resetting firstChoose makes
     * following wait until the new target has moved 80 pixels.
     */
    public void initOpencvMode(final int model) {
        firstChoose = true;
        openCVJni.SetModel(model);
    }

    /**
     * Master mode only. A tap is converted from screen to stream pixels and given to the detector
     * as its starting point; with ratios of 1.5, a tap at (960, 540) becomes (640, 360).
     */
    private boolean rectTouch(View v, MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!flyMode) {
                    int x = (int) (event.getX() * 1.0 / mWidthRatio);
                    int y = (int) (event.getY() * 1.0 / mHeightRatio);
                    openCVJni.SetInixy(x, y);
                }
                break;
        }
        return true;
    }

    /**
     * Left floating rocker, operationgMode 3 only. A touch-down away from the edges centres the
     * rocker on the finger; moves pass the finger position relative to the rocker; lifting the
     * finger centres the channels this rocker drives and hides it.
     */
    private boolean rudderLTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (flyMode && operationgMode == 3) {
                    // mWheelRadius * 1 / 2 is integer arithmetic: with a radius of 150, touches
                    // must be more than 75 pixels from the top, bottom and left edges.
                    if (event.getY() > mWheelRadius * 1 / 2 && event.getY() < mApplication.screenHeight - mWheelRadius * 1 / 2 && event.getX() > mWheelRadius * 1 / 2) {
                        setLeftWheelPosition(event.getX(), event.getY());
                        xLeftEvent = event.getX() - mWheelRadius;
                        yLeftEvent = event.getY() - mWheelRadius;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Moves that follow a touch-down outside the valid area reuse the offsets of the
                // previous touch.
                leftRudder_hide.onTouchHide(event.getX() - xLeftEvent, event.getY() - yLeftEvent);
                break;
            case MotionEvent.ACTION_UP:
                // In right-hand mode the left rocker drives channels 1 and 2, otherwise channels 3
                // and 4, matching hideRockerInit.
                if (rightmode) {
                    protocol1.setChannel1((byte) -128);
                    protocol1.setChannel2((byte) -128);
                } else {
                    protocol1.setChannel3((byte) -128);
                    protocol1.setChannel4((byte) -128);
                }
                leftRudder_hide.setVisibility(View.INVISIBLE);
                break;
        }
        return true;
    }

    /**
     * Right floating rocker. It works like the left one, with a two-thirds-radius margin on all
     * sides, and the x position is shifted by half the screen width before the rocker is laid out.
     */
    private boolean rudderRTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Dbug.i(TAG, "rudderRTouch_D: x:" + event.getX() + ",y:" + event.getY());
                if (flyMode && operationgMode == 3) {
                    if (event.getY() > mWheelRadius * 2 / 3
                            && event.getY() < mApplication.screenHeight - mWheelRadius * 2 / 3
                            && event.getX() < mApplication.screenWidth - mWheelRadius * 2 / 3
                            && event.getX() > mWheelRadius * 2 / 3) {
                        xRightEvent = event.getX() - mWheelRadius;
                        yRightEvent = event.getY() - mWheelRadius;
                        setRightWheelPosition(event.getX() + mApplication.screenWidth / 2.0f, event.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Dbug.i(TAG, "实时位置R：(" + event.getX() + "," + event.getY());
                rightRudder_hide.onTouchHide(event.getX() - xRightEvent, event.getY() - yRightEvent);
                break;
            case MotionEvent.ACTION_UP:
                Dbug.d("ACTION_UP", "rudderRTouch_U：(" + event.getX() + "," + event.getY());
                if (rightmode) {
                    protocol1.setChannel3((byte) -128);
                    protocol1.setChannel4((byte) -128);
                } else {
                    protocol1.setChannel1((byte) -128);
                    protocol1.setChannel2((byte) -128);
                }
                rightRudder_hide.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Gestures on the video. A double tap within 300 ms resets rotation, pan and zoom. One finger
     * pans, or in rotate mode rotates and zooms around the centre. Two fingers pinch-zoom. A fast
     * vertical fling in rotate mode starts xuanRunnable.
     */
    private boolean viewTouch(View v, MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(xuanRunnable);
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                mLastTime = mCurTime;
                down2CenterDistance = AppUtils.spacingCenter(event);
                mCurTime = System.currentTimeMillis();
                resetRotaton = false;
                // point_num was just set to 1, so only the 300 ms interval decides.
                if (mCurTime - mLastTime < 300 && point_num == 1) {
                    mHandler.removeCallbacks(xuanRunnable);
                    resetRS(); //双击还原
                    return true;
                }
                Dbug.i(TAG, "rudderLTouch_D: x:" + event.getX() + ",y:" + event.getY());
                break;
            case MotionEvent.ACTION_UP:
                long totalTime = System.currentTimeMillis() - mCurTime;
                double totalDistance = AppUtils.getDistance(event.getY(), downY);
                if (isRotate) {
                    // A fling must take under 200 ms and cover more than a third of the screen
                    // height. On the right half, moving down spins one way; on the left half the
                    // directions are swapped.
                    if (totalTime < 200 && totalDistance > mApplication.screenHeight / 3.0f) {
                        if (downX > mApplication.screenWidth / 2.0f) {
                            if (event.getY() > downY) {
                                rotationSense = true; //down
                            } else {
                                rotationSense = false; //up
                            }
                        } else if (event.getY() > downY) {
                            rotationSense = false;
                        } else {
                            rotationSense = true;
                        }
                        // Measured in pixels per millisecond: 600 px in 150 ms gives 4.0, so
                        // xuanRunnable turns 2 + 8 = 10 degrees per tick.
                        rotationSpeed = (totalDistance / totalTime);
                        Dbug.i("rrrrr", "viewTouch: " + rotationSpeed);
                        degreeSelf = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mApplication.screenWidth / 2.0f, mApplication.screenHeight / 2.0f);
                        mHandler.removeCallbacks(xuanRunnable);
                        mHandler.post(xuanRunnable);
                    }else if (resetRotaton) {
                        if (downX >= mApplication.screenWidth / 2.0f) {
                            mStreamView1.setRotation(0);
                            videoAngle = 0;
                        } else {
                            mStreamView1.setRotation(180);
                            videoAngle = 180;
                        }
                        mStreamView1.setSize(1,1);
                        scaleWidth = 1.0f;
                        videoScale = scaleWidth;
                        mHandler.removeCallbacks(xuanRunnable);
                    }
                }
                point_num = 0;
                downX = 0;
                downY = 0;
                // Commits the gesture: the zoom returns to the value setScaleOfIjk stored, and the
                // drag offset becomes the base for the next drag.
                videoScale = scaleWidth = scaleWidthOld;
                pivotX = pivotoldX;
                pivotY = pivotoldY;
                break;
            case MotionEvent.ACTION_MOVE:
                Dbug.i("HDManualCtrlActivityTAG", "实时位置L：(" + event.getX() + "," + event.getY());

                if (point_num == 1) {

                    if (isRotate) {
                        move2CenterDistance = AppUtils.spacingCenter(event);
                        // Zoom follows the change in distance from the screen centre; moving 320
                        // px outward on a 1920-px screen adds 320 / 1920 × 6 = 1.0.
                        float setScaleAdd = (float) ((move2CenterDistance - down2CenterDistance) / mApplication.screenWidth * 6);
                        videoScale = scaleWidth + setScaleAdd;
                        setScaleOfIjk(videoScale);
                        int angle = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mApplication.screenWidth / 2.0f, mApplication.screenHeight / 2.0f);
                        videoAngle = angle;
                        mStreamView1.setRotation(angle);

                    } else {
                        // Down position minus current position, so dragging left gives a positive
                        // offset.
                        float lessX = downX - event.getX();
                        float lessY = downY - event.getY();
                        Dbug.i("lawwingLog", "viewTouch-lessX: " + lessX + " y:" + lessY);
                        setSelfPivot(lessX, lessY);
                    }

                } else if (point_num == 2) {
                    // Pinch zoom is disabled in VR mode and in rotate or rocker mode.
                    if (isVr)
                        return false;
                    if (!isRotate && !isRoker) {

                        scale_num.setVisibility(View.VISIBLE);
                        double distance = AppUtils.spacing(event);
                        double addDis = distance - this.twoPointDistance;
                        // Spreading the fingers 640 px further apart on a 1920-px view adds 640 /
                        // 1920 × 3 = 1.0. Results below 1 are ignored, and the label is capped at
                        // 4.0x.
                        float result = (float) (scaleWidth + (addDis / mStreamView1.getWidth()) * 3);
                        int resultInt;
                        if (result >= 1) {
                            resultInt = (int) (result * 10);
                            if (resultInt > 40) {
                                resultInt = 40;
                            }
                            scale_num.setText(resultInt / 10f + "x");
                            setScaleOfIjk(result);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The second finger fixes the starting gap and resets the zoom baseline.
                twoPointDistance = AppUtils.spacing(event);
                videoScale = scaleWidth = scaleWidthOld;
                point_num++;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                point_num--;
                videoScale = scaleWidth = scaleWidthOld;
                scale_num.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the view to 0 degrees, no pan and zoom 1, and sets resetRotaton so that the next
     * ACTION_UP in rotate mode snaps the view.
     */
    private void resetRS() {
        mStreamView1.setRotation(0);
        mStreamView1.setRS(0, 1, 0, 0);
        mStreamView1.setXY(mStreamView1.getPivotX(), mStreamView1.getPivotY());
        pivotX = pivotY = pivotoldX = pivotoldY = 0;
        resetRotaton = true;
        mStreamView1.setSize(1,1);
        videoScale = scaleWidth = scaleWidthOld = 1.0f;
    }

    /**
     * Places the rocker with its centre at the finger: a radius of 150 at (400, 300) gives bounds
     * (250, 150, 550, 450).
     */
    private void setLeftWheelPosition(float xxpx, float yypx) {
        // 设置左摇块位置在手指按下的坐标上
        final int xx = (int) xxpx;
        final int yy = (int) yypx;
        int left = xx - mWheelRadius;
        int top = yy - mWheelRadius;
        int right = xx + mWheelRadius;
        int bottom = yy + mWheelRadius;
        leftRudder_hide.setVisibility(View.VISIBLE);
        Dbug.i(TAG, "setLeftWheelPosition: " + leftRudder_hide.isShown());
        leftRudder_hide.layout(left, top, right, bottom);
        rocker_hide.invalidate();
    }

    /**
     * Sets the left and top margins, and derives the right and bottom margins from the current
     * width and height.
     */
    public static void setLayout(View view, int left, int top, int width, int height, int dpi) {
        RelativeLayout.LayoutParams olp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        olp.setMargins(left, top, left + olp.width, top + olp.height);
        view.setLayoutParams(olp);
    }

    private void setRightWheelPosition(float xxpx, float yypx) {
        // 设置右摇块位置在手指按下的坐标上
        final int xx = (int) xxpx;
        final int yy = (int) yypx;
        int left = xx - mWheelRadius;
        int top = yy - mWheelRadius;
        int right = xx + mWheelRadius;
        int bottom = yy + mWheelRadius;
        rightRudder_hide.setVisibility(View.VISIBLE);
        Dbug.i("隐藏 ", "setRightWheelPosition: " + rightRudder_hide.isShown() + " ,x = " + xxpx + " ,y = " + yypx);
        rightRudder_hide.layout(left, top, right, bottom);
        rocker_hide.invalidate();
        rightRudder_hide.invalidate();
    }

    /**
     * Clamps to 0.2..4 and records the applied value in videoScale and scaleWidthOld. A NaN fails
     * all three tests and is shown at 1:1.
     */
    private void setScaleOfIjk(float viewscalex) {
        if (viewscalex >= 0.2f && viewscalex <= 4) {
            mStreamView1.setSize(viewscalex, viewscalex);
        } else if (viewscalex < 0.2f) {
            viewscalex = 0.2f;
            mStreamView1.setSize(0.2f, 0.2f);

        } else if (viewscalex > 4f) {
            viewscalex = 4f;
            mStreamView1.setSize(4f, 4f);
        } else {
            mStreamView1.setSize(1, 1);
        }
        videoScale = scaleWidthOld = (float) viewscalex;
    }

    /**
     * Pans by moving the view pivot. The drag plus the committed offset is added to the view's own
     * pivot and clamped to the screen; for example, pivot 960, committed offset 100 and drag 50
     * give 1110 and a stored offset of 150.
     */
    private void setSelfPivot(float offsetX, float offsetY) {

        float yProgress = offsetY + pivotY;
        float xProgress = offsetX + pivotX;

        float setPivotY = mStreamView1.getPivotY() + yProgress;
        float setPivotX = mStreamView1.getPivotX() + xProgress;

        if (setPivotX < 0 && setPivotY < 0) {
            setPivotX = 0;
            setPivotY = 0;
        } else if (setPivotX > 0 && setPivotY < 0) {
            setPivotY = 0;
            if (setPivotX > mApplication.screenWidth)
                setPivotX = mApplication.screenWidth;
        } else if (setPivotX < 0 && setPivotY > 0) {
            setPivotX = 0;
            if (setPivotY > mApplication.screenHeight)
                setPivotY = mApplication.screenHeight;
        } else {
            if (setPivotX > mApplication.screenWidth) {
                setPivotX = mApplication.screenWidth;
            } else {
                pivotoldX = xProgress;
            }
            if (setPivotY > mApplication.screenHeight) {
                setPivotY = mApplication.screenHeight;
            } else {
                pivotoldY = yProgress;
            }
        }

        // The stored offset is recomputed from the clamped pivot, so it follows the clamp.
        pivotoldX = setPivotX - mStreamView1.getPivotX();
        pivotoldY = setPivotY - mStreamView1.getPivotY();

        Dbug.i("lawwingLog", "setSelfPivot00: " + (setPivotX - mStreamView1.getPivotX()) + "++" + (setPivotY - mStreamView1.getPivotY()));
        Dbug.i("lawwingLog", "setSelfPivot11: " + setPivotX + "--" + setPivotY);
        mStreamView1.setXY(setPivotX, setPivotY);
    }

    /**
     * Starts master-mode detection if it is not already running. It sets the follow flag, starts
     * the sender, and runs a loop on the executor until mDetectionFace is cleared.
     */
    private void startDetectionFace() {
        if (!mDetectionFace) {
            firstChoose = true;
            mDetectionFace = true;
            bFirstFrame_video = true;
            protocol1.setFollow(true);
            protocolHuiYuan.setFollow(true);
            sendHandler.removeCallbacks(rcRunnable);
            sendHandler.postDelayed(rcRunnable, 40);
            rockerOff = false;
            faceBodyThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime","线程-DetectionFace: "+Thread.currentThread().getName()+"-"+Thread.currentThread().getId());
                    while (mDetectionFace) {
                        // A pass needs a new decoded frame (or JPEG mode) and, in JPEG mode, a
                        // bitmap.
                        if ((mRefreshData || MainApplication.getApplication().getJPEG()) && (mBitmap != null || !MainApplication.getApplication().getJPEG())) {
                            // Only camera type 1 is analysed; for other cameras each pass waits 3
                            // seconds.
                            if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
                                if (MainApplication.getApplication().getJPEG()) {
                                    if(mMat==null)continue;
                                    Utils.bitmapToMat(mBitmap, mMat);
                                    Imgproc.cvtColor(mMat, mMatGray, Imgproc.COLOR_RGBA2GRAY);
                                } else {
                                    // Copies the shared frame under the lock the decoder writes
                                    // with, then converts it to grey.
                                    synchronized (HDManualCtrlActivity.class) {
                                        System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                                    }
                                    MatUtil.getMat(temp_yuv420, dataWidth, dataHeight, mMatGray.nativeObj);

                                }
                                mRefreshData = false;
                                if (mMatGray != null) {
                                    long t = System.currentTimeMillis();
                                    // The detector returns boxes separated by "---", each written
                                    // as x:y:w:h:colour. With ratios of 1.5, "100:50:40:60:G"
                                    // becomes the screen rectangle (150, 75, 210, 165).
                                    String data = openCVJni.DeteFaceAndPlam(mMatGray.nativeObj);
                                    Dbug.i("ggppptime","耗时: "+(System.currentTimeMillis()-t));
                                    if (data != null) {
                                        mRects = new ArrayList<>();

                                        if (!data.isEmpty()) {
                                            String[] datas = data.split("---");
                                            for (int i = 0; i < datas.length; i++) {
                                                String[] point = datas[i].split(":");

                                                Rect rect = new Rect();
                                                rect.set((int) (Integer.parseInt(point[0]) * mWidthRatio), (int) (Integer.parseInt(point[1]) * mHeightRatio), (int) ((Integer.parseInt(point[0]) + Integer.parseInt(point[2])) * mWidthRatio), (int) ((Integer.parseInt(point[1]) + Integer.parseInt(point[3])) * mHeightRatio));
                                                color = point[4];
                                                // A "G" box locks the target and steers the drone.
                                                // After a lock, other boxes centre the sticks 10 ms
                                                // later instead of being drawn.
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
                                            // With no target, the sticks are centred after 180 ms
                                            // and an empty rectangle clears the overlay.
                                            workHandler.sendEmptyMessageDelayed(1, 180);
                                            mRects.add(new Rect(0, 0, 0, 0));
                                        }
                                        // Each result gets a list of its own, so the view draws
                                        // this result while the worker fills the next one.
                                        final List<Rect> rects = mRects;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mRectView.setValue(rects, color);
                                            }
                                        });
                                    }
                                }
                            } else {
                                SystemClock.sleep(3000);
                            }
                        }

                    }
                    // When the loop ends, the overlay is cleared once.
                    mRect.set(0, 0, 0, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setValue(mRect);
                        }
                    });
                }
            });
        }
    }

    /**
     * 视频解码器
     */
    private void initDecoder() {
        // The MediaCodec decoder is created once, at the current stream size; the native codec is
        // then initialised and its handle stored in m_handleVideoCodec.
        if (mAvcDecoder == null) {
            mAvcDecoder = new AvcDecoder(dataWidth, dataHeight);
        }
        WF_VCodec.WFVC_Init();
        WF_VCodec.WFVC_Create(m_handleVideoCodec);
    }

    /**
     * Starts the decoder that feeds detection. With MediaCodec, a frame callback registered once
     * replaces out_yuv420 and sets mRefreshData. Otherwise a thread polls mH264List every 2 ms and
     * runs h264ToYUV.
     */
    private void startDecode() {

        if (MainApplication.useMediacodec) {
            if (!mAvcDecoder.checkCallback()) {
                mAvcDecoder.setH264CallBack(new AvcEncoder.H264CallBack() {
                    @Override
                    public void onRate() {

                    }

                    @Override
                    public void onSuccess(String outpath) {

                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onFrame(byte[] keyframe) {
                        // Uses the same class lock as the readers, so a detection thread never
                        // copies a half-replaced frame.
                        synchronized (HDManualCtrlActivity.class) {
                            Dbug.i("MeidaDecodec", "yuvI420ToNV21");
                            out_yuv420 = keyframe;
                            mRefreshData = true;
                        }

                    }
                });
            }

            mAvcDecoder.initDecoder(dataWidth, dataHeight);
        } else {
            // decodecRunning keeps a second software thread from starting.
            if (!decodecRunning) {
                decodecRunning = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Dbug.i("ggppptime","线程-Decode: "+Thread.currentThread().getName()+"-"+Thread.currentThread().getId());
                        while (decodecRunning) {
                            if (!mH264List.isEmpty()) {
                                byte[] a = mH264List.poll();
                                h264ToYUV(a);
                            } else {
                                try {
                                    Thread.sleep(2);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        mH264List.clear();
                    }
                }).start();
            }
        }
    }

    /**
     * Starts the gesture loop if it is not running; it runs until mDetectionHand is cleared. Each
     * pass needs a new frame from camera 1 outside a countdown, runs the gesture detector, and
     * draws or acts on the first result.
     */
    private void  startDetectionHand() {

        // The gesture library is created and initialised once.
        if (mGesture == null) {
            mGesture = ZHThinkjoyGesture.getInstance(getApplicationContext());
            mGesture.init();
        }

        sendHandler.removeCallbacks(rcRunnable);
        sendHandler.postDelayed(rcRunnable, 40);
        rockerOff = false;
        if (!mDetectionHand) {
            mDetectionHand = true;

            bFirstFrame_video = true;
            new Thread(new Runnable() {
                final int YEAH_MAX = 3;
                int yeahCount = 0;//连续检测5次才触发
                int okCount = 0;
                int palmCount = 0;

                @Override
                public void run() {
                    Dbug.i("ggppptime","线程-DetectionHand: "+Thread.currentThread().getName()+"-"+Thread.currentThread().getId());
                    while (mDetectionHand) {
                        if ((mRefreshData || MainApplication.getApplication().getJPEG()) && (mBitmap != null || !MainApplication.getApplication().getJPEG())) {
                            // Camera 2 or a running countdown makes the pass sleep 4 seconds and
                            // clear isTaking.
                            if (mApplication.getDeviceSettingInfo().getCameraType() == 1 && !isTaking) {
                            mGestureInfos.clear();
                                long t = System.currentTimeMillis();
                                try {
                                    if (MainApplication.getApplication().getJPEG() && mBitmap != null) {

                                        mGesture.gestureDetect(mBitmap, mGestureInfos);
                                    } else {
                                        synchronized (HDManualCtrlActivity.class) {
                                            System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                                        }
                                        mGesture.gestureDetect(temp_yuv420, 1, dataWidth, dataHeight, mGestureInfos);

                                    }
                                } catch (Exception e) {
                                    // A detector exception skips the pass without clearing
                                    // mRefreshData, so the same frame is tried again.
                                    Dbug.i("ggppptime", "Exception: " + e.getMessage());
                                    continue;
                                }
                                Dbug.i("ggppptime", "耗时: " + (System.currentTimeMillis() - t));
                                mRect.set(0, 0, 0, 0);
                                if (mGestureInfos.size() > 0) {
                                    GestureInfo gestureInfo = mGestureInfos.get(0);
                                    if (!candete) {
                                        mRect.set(0, 0, 0, 0);
                                    }
                                    // Each gesture type resets the other two counters, so only
                                    // consecutive frames of the same gesture count.
                                    switch (gestureInfo.type) {
                                        case 0:{
                                            yeahCount = 0;
                                            palmCount=0;
                                            okCount=0;
                                            break;
                                        }
                                        case 1:{ // palm
                                            mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio), (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));
                                            Dbug.d("startDetectionHand","###startDetectionHand###PALM =" +  palmVideo);
                                            if (followPalm){
                                                sendFollowData(mRect);
                                            }
                                            if (palmVideo ) {
                                               // palmCount is tested before it is incremented.
                                               // Frames one to four raise it to 4, and the fifth
                                               // consecutive palm finds 4 > 3 and starts a video
                                               // countdown.
                                               if (palmCount>3){
                                                   if (candete) {
                                                       Intent intent = new Intent();
                                                       intent.setAction("gesture_takevideo");
                                                       sendBroadcast(intent);
                                                       palmCount=0;
                                                       mRect.set(0, 0, 0, 0);
                                                   } else {
                                                       mRect.set(0, 0, 0, 0);
                                                   }
                                               }

                                            }
                                            palmCount++;
                                            okCount=0;
                                            yeahCount = 0;
                                            break;
                                        }
                                        // The OK gesture behaves like the palm: it steers in
                                        // follow mode and starts a video countdown after five
                                        // consecutive frames.
                                        case 2:{ // ok
                                            mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio), (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));
                                            Dbug.d("startDetectionHand","###startDetectionHand###PALM =" +  palmVideo);
                                            if (followPalm){
                                                sendFollowData(mRect);
                                            }
                                            if (palmVideo) {
                                                if (okCount>3){
                                                    if (candete) {
                                                        Intent intent = new Intent();
                                                        intent.setAction("gesture_takevideo");
                                                        sendBroadcast(intent);
                                                        okCount=0;
                                                        mRect.set(0, 0, 0, 0);
                                                    } else {
                                                        mRect.set(0, 0, 0, 0);
                                                    }
                                                }

                                            }
                                            okCount++;
                                            yeahCount = 0;
                                            palmCount=0;
                                            break;
                                        }
                                        // The yeah gesture starts a photo countdown after five
                                        // consecutive frames, but only in flight mode with gesture
                                        // capture on.
                                        case 3:{ // yeah
                                            if (followPalm){
                                                mRect.set(0, 0, 0, 0);
                                            }
                                            if (flyMode){
                                                if (palmVideo) {
                                                    mRect.set((int) (gestureInfo.gestureRectangle[0].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[0].y * mHeightRatio), (int) (gestureInfo.gestureRectangle[1].x * mWidthRatio), (int) (gestureInfo.gestureRectangle[1].y * mHeightRatio));
                                                    if (yeahCount > 3) {
                                                       if (candete) {
                                                            Intent intent = new Intent();
                                                            intent.setAction("gesture_take");
                                                            sendBroadcast(intent);
                                                            yeahCount = 0;
                                                            mRect.set(0, 0, 0, 0);
                                                        } else {
                                                            mRect.set(0, 0, 0, 0);
                                                        }
                                                    }

                                                }
                                            }

                                            yeahCount++;
                                            okCount=0;
                                            palmCount=0;
                                            break;
                                        }
                                        case 4:
                                            yeahCount = 0;
                                            palmCount=0;
                                            okCount=0;
                                            break;
                                        default:
                                            yeahCount = 0;
                                            palmCount=0;
                                            okCount=0;
                                            break;
                                    }

                                } else {
                                    // In palm-follow mode, when no hand is seen, the sticks are
                                    // centred after 80 ms.
                                    if (followPalm){
                                        workHandler.sendEmptyMessageDelayed(1, 80);
                                    }

                                    mRect.set(0, 0, 0, 0);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRectView.setValue(mRect);

                                    }
                                });

                                mRefreshData = false;

                            } else {
                                SystemClock.sleep(4000);
                                isTaking = false;
                            }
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
     * Turns a target rectangle into stick values. Yaw follows the horizontal centre outside a
     * 70-pixel dead zone. In flight mode (palm follow) height follows the vertical centre; in
     * master mode pitch follows the target width compared with a target size. Delayed workHandler
     * messages end each pulse.
     */
    private void sendFollowData(Rect rectDete) {
        // No steering while the user is touching the manual sticks.
        if (workHandler == null || manualView.isOnTouch()) {
            return;
        }
        int dif = rectDete.right - rectDete.left;
        int lengths = rectDete.bottom - rectDete.top;

        int mianji = dif * lengths;
        // Boxes larger than screenMianji, empty boxes, and boxes with zero height are ignored.
        if (mianji > screenMianji || (rectDete.right == 0 && rectDete.left == 0) || lengths == 0) {
            return;
        }
        float targetWidth;
        int mRectCenter = rectDete.left + dif / 2;
        int mRectCenter1 = rectDete.top + lengths / 2;
        // The first box only sets a reference; following starts once the centre is 80 px away from
        // it.
        if (firstChoose) {
            firstCenterW = mRectCenter;
            firstChoose = false;
            firstFollow = true;
        }
        if (firstFollow) {
            double distance = AppUtils.getDistance(mRectCenter, firstCenterW);

            if (distance < 80) {
                return;
            }
            firstFollow = false;
        }
        //如果为手掌模式
        if (flyMode || followFaceMode) {
            // Palm-sized target for flight mode or face following. Other master-mode targets aim
            // 50 px lower unless near the top, and use a body-sized width.
            mRectCenter1 = rectDete.top + lengths / 2;
            targetWidth = cPalmWidth - 4;
        } else {
            //限制不可以过高
            if (mRectCenter1 < 50) {
                mRectCenter1 = rectDete.top + lengths / 2;
            } else {
                mRectCenter1 -= 50;
            }
            targetWidth = cBodyWidth + 25;
        }

        // Pending centring from the previous box is cancelled so it cannot cut the new correction
        // short.
        workHandler.removeMessages(1);
        workHandler.removeMessages(20);
        workHandler.removeMessages(21);
        workHandler.removeMessages(22);
        workHandler.removeMessages(23);
        if (flyMode) {
            int ch4;
            float smallLe = 70, heightlimit = 30;

            // Yaw: on a 1920-px screen the dead zone is 890..1030 around 960, and a centre at 400
            // gives 400 × 256 / 1920 = 53, to the left of the centre value 128.
            if (mRectCenter < pScreenWidth - smallLe && mRectCenter > 0) {
                ch4 = (int) (mRectCenter * 256 / mApplication.screenWidth);
            } else {
                if (mRectCenter > pScreenWidth + smallLe && mRectCenter < mApplication.screenWidth) {
                    ch4 = (int) (mRectCenter * 256 / mApplication.screenWidth);
                } else {
                    ch4 = (int) (128);
                }
            }

            protocol1.setChannel4(ch4, 5.0);
            workHandler.sendEmptyMessageDelayed(1, 120);

            int calc_value = 128;

            //镜像上下翻转
            if (mRectCenter1 > initHeight + heightlimit && mRectCenter1 < mApplication.screenHeight) {
                // Height: with a 1080-px screen and initHeight 540, a centre at 800 gives 128 ×
                // 280 / 510 = 70, and a centre at 200 gives 256 − 128 × 200 / 510 = 205.
                calc_value = (int) (128 * (mApplication.screenHeight - mRectCenter1) /
                        (mApplication.screenHeight - initHeight - heightlimit));
            } else if (mRectCenter1 < initHeight - heightlimit && mRectCenter1 > 0) {
                calc_value = (int) (256 - 128 * (mRectCenter1 /
                        (initHeight - heightlimit)));
            }
            protocol1.setChannel3(calc_value, 5.0);
            return;
        }

        int ch4 = 128, ch2 = 128;

        int smallLeft = 70;
        //宽度
        if (mRectCenter < pScreenWidth - smallLeft && mRectCenter > 0) {
            ch4 = (int) (mRectCenter * 256 / mApplication.screenWidth);
        } else {
            if (mRectCenter > pScreenWidth + smallLeft && mRectCenter < mApplication.screenWidth) {
                ch4 = (int) (mRectCenter * 256 / mApplication.screenWidth);
            }
        }
        protocol1.setChannel4(ch4, 5.0);

        stopParam = 0;
        float smallWidth = 12;
        // Pitch from width: with a target of 545, a 300-px box gives 128 + 128 × (545 − 12 − 300)
        // / (545 − 30) = 185 (forward), and a 700-px box gives 128 + 128 × (545 + 12 − 700) / (545
        // − 12) = 93 (back).
        if (rectDete.right - rectDete.left < targetWidth - 10 &&
                rectDete.right - rectDete.left >= 20) {
            ch2 = (int) (128 + (128 * (targetWidth - smallWidth - (rectDete.right - rectDete.left)) /
                    (targetWidth - smallWidth * 2.5f)));
            stopParam = 1;
        } else if (rectDete.right - rectDete.left > targetWidth + smallWidth &&
                rectDete.right - rectDete.left < targetWidth * 2) {
            ch2 = (int) (128 + (128 * (targetWidth + smallWidth - (rectDete.right - rectDete.left)) /
                    (targetWidth - smallWidth)));
            stopParam = 2;
        } else if (rectDete.right - rectDete.left <= 20) {
            ch2 = 255;
            stopParam = 1;
        } else
            // 在远离方向上停止
            if (rectDete.right - rectDete.left >= targetWidth * 2) {
                ch2 = 0;
                stopParam = 2;
            }

        // Values from 130 to 137 jump to 138, and the result is limited to 30..236.
        if (ch2 < 126 && ch2 >= 125)
            ch2 = 125;
        else if (ch2 > 129 && ch2 < 138)
            ch2 = 138;
        else if (ch2 > 236)
            ch2 = 236;
        else if (ch2 < 30)
            ch2 = 30;
        protocol1.setChannel2(ch2, 7.0);

        int calc_value = 128;

        float heightlimit = 80;
        //镜像上下翻转
        if (mRectCenter1 > initHeight + heightlimit && mRectCenter1 < mApplication.screenHeight) {
            calc_value = (int) (128 * (mApplication.screenHeight - mRectCenter1) /
                    (mApplication.screenHeight - initHeight - heightlimit));
        } else if (mRectCenter1 < initHeight - heightlimit && mRectCenter1 > 0) {
            calc_value = (int) (256 - 128 * (mRectCenter1 /
                    (initHeight - heightlimit)));
        }
        // Channel 3 is held at the centre. The delayed messages that follow centre channel 1 after
        // 70 ms, channel 3 after 80, channel 4 after 120 and channel 2 after 260, so each box
        // produces short pulses rather than continuous commands.
        protocol1.setChannel3(128, 4.0);

        // follow-up commands handled by workHandler
        workHandler.sendEmptyMessageDelayed(20, 70);
        workHandler.sendEmptyMessageDelayed(21, 260);
        workHandler.sendEmptyMessageDelayed(22, 80);
        workHandler.sendEmptyMessageDelayed(23, 120);
    }

    /**
     * Looks up the views ButterKnife does not bind, and attaches the touch handlers for the
     * overlay and the main video.
     */
    private void initView() {
        mStreamView1 = (IjkVideoView) findViewById(R.id.videoview1);
        mStreamView = (IjkVideoView) findViewById(R.id.videoview);

        mRectView = (RectView) findViewById(R.id.rect_view);
        hide_layout = (LinearLayout) findViewById(R.id.hide_layout);
        leftRudder_hide = (RockerBgView) findViewById(R.id.leftRudder_hide);
        rightRudder_hide = (RockerBgView) findViewById(R.id.rightRudder_hide);
        tvFPS = (TextView) findViewById(R.id.text_view);
        musicProgress = (SeekBar) findViewById(R.id.music_player_progress);
        download_progress = (MyProgressBar) findViewById(R.id.download_progress);

        mRectView.setOnTouchListener(onRectTouch);
        mStreamView1.setOnTouchListener(viewTouch);
        editText = (EditText) findViewById(R.id.editText);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void visibleView(boolean visib) {
        if (visib) {
            mode_layout.setVisibility(View.GONE);
            con_rockercon.setVisibility(View.VISIBLE);
            if (!isMVMode) {
                if (isMusicShow) {
                    con_music.setVisibility(View.VISIBLE);
                } else {
                    con_music.setVisibility(View.INVISIBLE);
                }
            }
            if (!menuShow)
                ptz_layout.setVisibility(View.VISIBLE);
            rokerOff();
            isRoker = false;
        }
        if (mApplication.WIFI_Name == 1) {
            mode_layout.setVisibility(View.GONE);
            con_fix.setVisibility(View.GONE);
        }
    }

    private void init(boolean _online) {
        if (!_online || isOnPause) return;
        Dbug.i("123456", "init-registerNotifyListener: ");
        if (first_init) {
            first_init = false;
        }
    }

    private void checkCameraType() {
        int newCT = mApplication.getDeviceSettingInfo().getCameraType();
        boolean isSwitchCamera = mCameraType != newCT;
        if (isSwitchCamera) {
            mCameraType = newCT;
        }
    }

    private void updateModeUI(int mode) {
        if (playbackMode != mode) {
            playbackMode = mode;
        }

        switch (mode) {
            case 257:
                Dbug.d("updateModeUI", "updateModeUI" + mStreamView);
                Dbug.i("HDManualCtrlActivityTAG", "openrts" + isPlaying());
                syncRearCamera();
                DeviceClientCmd.getInstance().checkFixRTS();
                mHandler.removeMessages(26);
                mHandler.sendEmptyMessageDelayed(26, 500);
                if (!isPlaying() && !isProjection) {
                    Dbug.e("HDManualCtrlActivityTAG", "openrts===");
                }
                break;
            case 258:
                if (isPlaying()) {
                    closeRTS(1);
                }
                if (mStreamView != null) {
                    if (mStreamView.getVisibility() != View.GONE) {
                        mStreamView.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void connectDevice(String ip) {
        if (!ClientManager.getClient().isConnected()) {
            Dbug.i("123456", "HDconnectDevice: ");
            if (TextUtils.isEmpty(ip)) {
                if (null != mApplication)
                    mApplication.sendCommandToService(1);
            } else {
                if (null != mApplication)
                    mApplication.sendCommandToService(1, ip);

            }
        }

        connectedS = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBroadcast();
        Dbug.i("HDManualCtrlActivityTAG", "openrts" + isPlaying());
    }

    private void registerBroadcast() {
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter("com.jieli.dv.running2_projection_status");
            filter.addAction("com.jieli.dv.running2_format_sdcard");
            filter.addAction("com.jieli.dv.running2_emergency_video_state");
            filter.addAction("gesture_take");
            filter.addAction("gesture_takevideo");
            filter.addAction("time_finish");
            filter.addAction("time_finish_video");
            filter.addAction("dete_body");
            filter.addAction("net_lost");
            filter.addAction("net_connect");

            filter.addAction("openrts");
            filter.addAction("stop_record");
            filter.addAction("ACTION_CONNECT");
            filter.addAction("ACTION_CONNECT");
            registerReceiver(mReceiver, filter);
            isRegistered = true;
        }
    }

    private boolean isPlaying() {
        return mRealtimeStream != null && mRealtimeStream.isReceiving();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClientManager.getClient().registerNotifyListener(onNotifyListener);
        i_wifi_code = -1;
        if (hRecTime == null)
            hRecTime = new Handler();
        if (hRecFlag == null)
            hRecFlag = new Handler();
        if (rcHandler == null)
            rcHandler = new Handler();
        if (sendHandler == null)
            sendHandler = new Handler(sendThread.getLooper(), null);
        init(online);
        i_wifi_code = -1;
        timeR = 0;
        isSentOpenRtsCmd = true;
        if (flyMode) {
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
            open_palmVideo.setImageResource(R.mipmap.bg_palm1);
            palm_follow.setImageResource(R.mipmap.bg_palm);
        }
        if (!isMVMode) {
            showMode();
        } else {
            showMode();
            visibleMusic(true);
        }
        if (isOnPause) {
            isOnPause = false;
        }
        if (photoTask == null || photoTask.isInterrupted()) {
            photoTask = new MediaTask(this, "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();
        }
        initComm();
        manualView.setHold(isHold);
        if (isHold) {
            protocol1.setChannel3((byte) 0);

        } else {
            protocol1.setChannel3((byte) (-128));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mWheelRadius = rightRudder_hide.getWidth() / 2;
        mWheelRadius = leftRudder_hide.getWidth() / 2;
        Dbug.i("HDManualCtrlActivityTAG",
                "showFlyMode: " + rightRudder_hide.getWidth() + " " + leftRudder_hide.getWidth());
    }

    private void initComm() {
        if (ClientManager.getClient().isConnected()) {
            ClientManager.getClient().tryToSetTimeWatermark(false, sendResponse);
        }
        updateModeUI(257);
    }

    private void closeFixRTS() {
        if (isFix) {
            Dbug.i("123456", "closeFixRTS: ");
            Message message = mHandler.obtainMessage();
            message.what = 27;
            message.arg1 = 0;
            mHandler.sendMessage(message);
            DeviceClientCmd.getInstance().closeFixRTS();
        }
    }

    private void openFixRTS(int format, int width, int height, int fps, int rate) {
        Message message = mHandler.obtainMessage();
        message.what = 27;
        message.arg1 = 1;
        mHandler.sendMessage(message);
        SettingCmd openFixRTS = new SettingCmd();
        openFixRTS.setTopic("OPEN_FIX_RT_STREAM");
        openFixRTS.setOperation("PUT");
        ArrayMap<String, String> params = new ArrayMap<String, String>();

        params.put("format", String.valueOf(format));
        params.put("w", String.valueOf(width));
        params.put("h", String.valueOf(height));
        params.put("fps", String.valueOf(fps));
        params.put("rate", String.valueOf(rate));
        openFixRTS.setParams(params);

        if (ClientManager.getClient().isConnected()) {
            ClientManager.getClient().tryToPut(openFixRTS, new SendResponse() {
                @Override
                public void onResponse(Integer result) {
                    if (result.intValue() != 1) {
                        Dbug.i("123456", "openFixRTS-SEND_FAILED-tcp: ");

                    } else {
                        isSentOpenRtsCmd = true;

                        Dbug.i("123456", "openFixRTS-SEND_SUCCESS-tcp: " + isFix);
                        isFix = true;
                        int mode = mApplication.getDeviceDesc().getNetMode();
                        if (mode == 0) {
                            createStream(mode, 2229);
                            Dbug.i("123456", "open FixRts mode TCP_MODE 11 " + mode);
                        }

                    }
                }
            });
        }
    }

    private void openRTS(int type) {
        if (!mApplication.getConncetion()) {
        }
        if (isPlaying()) {
            Dbug.e("HDManualCtrlActivityTAG", "rts is playing, please stop it first.");
            return;
        }
        int mode = mApplication.getDeviceDesc().getNetMode();
        Dbug.w("HDManualCtrlActivityTAG", "mode=" + mode);
        Dbug.w("123456", "openrts-type=" + type);
        final int mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        Dbug.i("HDManualCtrlActivityTAG", "open rts..........." + mCameraType);
        /**
         * 分辨率
         */
        int resolutionLevel1 = AppUtils.getStreamResolutionLevel();
        if (resolutionLevel1 == 2) {
            MainApplication.STREAM_SIZE = 1090;
        } else if (resolutionLevel1 == 1) {
            MainApplication.STREAM_SIZE = 720;
        } else {
            MainApplication.STREAM_SIZE = 480;
        }
        final int[] rtsResolution = AppUtils.getRtsResolution(resolutionLevel1);
        /**
         * 根据分辨率来确定抓取图片的分辨率
         */
        if (resolutionLevel1 == 0) {
            pictureWidth = 1280;
            pictureHeight = 720;
            isNeedZoomImg = false;
        }
            if (mCameraType == 1) {
                pictureWidth = MainApplication.PICTURE_WIDTH;
                pictureHeight = MainApplication.PICTURE_HEIGHT;
            } else {
                pictureWidth = 1280;
                pictureHeight = 720;
            }
            isNeedZoomImg = false;

        dataWidth = rtsResolution[0];
        dataHeight = rtsResolution[1];
        // 计算实时流显示的比例
        mWidthRatio = mApplication.screenWidth / (dataWidth + 0f);
        mHeightRatio = mApplication.screenHeight / (dataHeight + 0f);

        final int mRTSType = getRtsFormat();

        if (chooseFix) {
            Dbug.i("123456", "openRTS-isFix:: ");
            openFixRTS(mRTSType, rtsResolution[0], rtsResolution[1],
                    getVideoRate(1), getSampleRate(1));
        } else {
            if (mCameraType == 1) {
                isVga = false;
            } else {
                isVga = true;
            }
            if (mode == 0) {
                createStream(mode, 2229);
                Dbug.i("123456", "open RTS mode TCP_MODE 22" + mode);
            }
            ClientManager.getClient().tryToOpenRTStream(mCameraType, mRTSType,
                    rtsResolution[0], rtsResolution[1],
                    getVideoRate(mCameraType), new SendResponse() {
                        @Override
                        public void onResponse(Integer result) {

                            if (result.intValue() != 1) {
                                Dbug.i("123456", "tryToOpenRTStream-SEND_FAILED: ");
                            } else {
                                isFix = false;
                                isSentOpenRtsCmd = true;
                            }
                        }
                    });
            Dbug.i("123456", "openRTS-notFix: " + isFix);
            Dbug.i("123456", "openRTS-param: " + mCameraType + " " + mRTSType + " " + rtsResolution[0]
                    + "-" + rtsResolution[1] + " " + getVideoRate(mCameraType));
        }
    }

    private boolean createStream(int type, int cid) {
        boolean success;
        if (type == 0 || type == 1) {
            if (mRealtimeStream == null) {
                mRealtimeStream = new RealtimeStream(type);
                mRealtimeStream.useDeviceTimestamp(true);
                mRealtimeStream.setSoTimeout(5000);
                mRealtimeStream.registerStreamListener(realtimePlayerListener);
            }
            String ipAddr = ClientManager.getClient().getAddress();
            Dbug.i("123456", "Net mode=" + type + ", is receiving " + mRealtimeStream.isReceiving() + " - " + ipAddr);
            if (!mRealtimeStream.isReceiving()) {
                if (type == 0) {
                    mRealtimeStream.create(cid, ipAddr);
                } else {
                    mRealtimeStream.create(cid);
                }
            } else {
                Dbug.w("HDManualCtrlActivityTAG", "stream not receiving");
            }
            mRealtimeStream.setSoTimeout(5000);
            mRealtimeStream.useDeviceTimestamp(true);
            mRealtimeStream.configure(vPort, aPort);
            success = b_createSeocket;
        } else {
            Dbug.e("HDManualCtrlActivityTAG", "Create stream failed!!!");
            success = b_createSeocket;
        }
        return success;
    }

    private void closeRTS(int cameraType) {
        Dbug.i("123456","closeRTS-- "+cameraType);
        if(followPalm || !flyMode) {
            returnCtrl();
        }
        i = 0;
        rtsSuccess=false;
        deinitPlayer1();
        deinitPlayer();
        if (!isPlaying() && !isSwitchCamera){
            Dbug.w("HDManualCtrlActivityTAG", "It is not receiving");
        } else {
           int cameraTyp = mApplication.getDeviceSettingInfo().getCameraType();
           if(isFix) closeFixRTS();
           else if(udpMode) {
               closeFixRTS();
               Dbug.i("123456", "closeRTS--cameraTyp: " + cameraTyp);
               ClientManager.getClient().tryToCloseRTStream(cameraTyp, new SendResponse() {
                   @Override
                   public void onResponse(Integer integer) {
                       if (integer.intValue() != 1) {
                           Dbug.e("HDManualCtrlActivityTAG", "CloseRTStream Send failed!!!");
                       }
                   }
               });
           }else{
               ClientManager.getClient().tryToCloseRTStream(cameraTyp, new SendResponse() {
                   @Override
                   public void onResponse(Integer integer) {
                       if (integer.intValue() != 1) {
                           Dbug.e("HDManualCtrlActivityTAG", "CloseRTStream Send failed!!!");
                       }
                   }
               });
           }
        }
        stopLocalRecording();

        if(mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }
        if (mRealtimeStream != null) {
            mRealtimeStream.close();
        }
        if(mLoadingView != null && mLoadingView.getVisibility() !=  View.GONE ) mLoadingView.setVisibility(View.GONE);
    }

    private void addZoomData( StreamInfo data) {
        if(data != null && data.getData() != null ) {
            if (mZoomImageThread != null && mZoomImageThread.addData(data)) {

            }
        }
    }
    private void startZoomImgThread(int width, int height) {
        stopZoomImgThread();
        if(mZoomImageThread == null) {
            mZoomImageThread = new ZoomImageThread(width, height, mIActionListener);
            mZoomImageThread.start();
        }
    }

    private void stopZoomImgThread() {
        if(mZoomImageThread != null) {
            mZoomImageThread.stopThread();
            mZoomImageThread = null;
        }
    }
    public void saveVideo() {
        if (!Recording) {
            new Thread(runnable_save_video).start();
        }
    }
    public void saveSVideo() {
        if (!Recording1) {
            new Thread(runnable_scale_video).start();
        }
    }

    private void initVideoC() {
        if( mVideoCapture == null ) mVideoCapture = new VideoCapture(getApplicationContext(), MainApplication.screenWidth,MainApplication.screenHeight);
        if (mVideoCapture != null) {
            mVideoCapture.setOnCaptureListener(new OnVideoCaptureListener(){

                @Override
                public void onCompleted(String videoPath) {
                    Dbug.i("dgpdgp", "onCompleted: " + videoPath);
                    isCapturePrepared = false;
                    savePathOfmpeg = videoPath;
                }

                @Override
                public void onFailed() {
                    isCapturePrepared = false;
                    ToastUtils.show(R.string.hd_take_photo_failed);
                }

                @Override
                public void onSuccess( byte[] data, boolean b) {
                    if(b)  {
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = 8;
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bmp != null) {
                                    gesture_thum.setImageBitmap(bmp);
                                    gesture_thum.setVisibility(View.VISIBLE);
                                    mHandler.removeCallbacks(thumRunnable);
                                    mHandler.postDelayed(thumRunnable, 2000);
                                }
                            }
                        });

                    }else { //全景拍照
                        Dbug.i("ggppptime","onSuccess-MergePicture: "+panoN);
                        Bitmap bitm= BitmapFactory.decodeByteArray(data, 0, data.length);
                        saveMergePicture(bitm);
                    }
                }
            });
        }
    }

    private void takePicture(byte[] bytes) {
        out_yuv420Size[0] = 1280 * 720 * 3 / 2;
        synchronized (this) {
            WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], bytes, bytes.length, out_yuv420, out_yuv420Size, null, null, null, null, out_width, out_heigh);
        }

        if(out_yuv420 != null && out_yuv420.length > 0) {
            yuv420_nv21(out_yuv420);
            savePicture(out_yuv420);
        }
    }
    private void savePicture(byte[] yuvData){
        aData = yuvData;
        YuvImage image = new YuvImage(yuvData, ImageFormat.NV21, dataWidth, dataHeight, null);
        ByteArrayOutputStream baos = null;
        baos = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, dataWidth, dataHeight), 99, baos);  // 将NV21格式图片，以质量99压缩成Jpeg，并得到JPEG数据流
        byte[] rawImage = baos.toByteArray();
        Bitmap mBitmap1 = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
        String photoName = AppUtils.getLocalPhotoName();
        Bitmap mBitmap=null;
        String basePath = AppUtils.getCameraPath()+ File.separator + photoName;
        String path = basePath;
        savePathOfmpeg = path;
        if( MainApplication.PICTURE_HEIGHT == 720 && MainApplication.WIFI_Name != 1 && !isVga ){
            mBitmap = mBitmap1;
        }else{
            if (isFrontCamera){
                mBitmap = BitmapUtil.adjustBitmapSizeByC(mBitmap1, pictureWidth, pictureHeight,
                        -pivotoldX,-pivotoldY, (int) videoAngle, videoScale,null,false);
            }else {
                mBitmap = BitmapUtil.adjustBitmapSizeByC(mBitmap1, 1280, 720,
                        -pivotoldX,-pivotoldY, (int) videoAngle, videoScale,null,false);
            }
        }
        boolean success = AppUtils.bitmapToFile( getApplicationContext(), mBitmap, path, photoName, 99);
        if (bmp != null && !bmp.isRecycled())
        {
            bmp.recycle();
            bmp = null;
        }
        bmp = BitmapUtil.getBitmapSizeByC( mBitmap.copy(Bitmap.Config.RGB_565, true),256,144);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bmp != null) {
                    gesture_thum.setVisibility(View.VISIBLE);
                    gesture_thum.setImageBitmap(bmp);
                    mHandler.removeCallbacks(thumRunnable);
                    mHandler.postDelayed(thumRunnable, 2000);
                }
            }
        });
        if( isVga || MainApplication.PICTURE_HEIGHT == 720)
        FileUtil.notifyUpdate(this, new File(savePathOfmpeg),"image/jpeg");
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (success) {
            mBitmap.recycle();
            if (!mBitmap1.isRecycled()) {
            }
            mBitmap1.recycle();
        }
    }
    private void savePictureJPEG(byte[] bytes){
        String photoName = AppUtils.getLocalPhotoName();
        String basePath = AppUtils.getCameraPath()+ File.separator + photoName;
        String path = basePath;
        Bitmap mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        if (bmp != null && !bmp.isRecycled())
        {
            bmp.recycle();
            bmp = null;
        }
        bmp = BitmapUtil.getBitmapSizeByC( mBitmap.copy(Bitmap.Config.RGB_565, true),256,144);

        Bitmap mBitmapUp = BitmapUtil.adjustBitmapSizeByC(mBitmap, pictureWidth, pictureHeight,
             -pivotoldX,-pivotoldY, (int) videoAngle, videoScale,null,false);

        savePathOfmpeg = path;
        AppUtils.bitmapToFile( getApplicationContext(), mBitmapUp, path,photoName,89);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bmp != null) {
                    gesture_thum.setVisibility(View.VISIBLE);
                    gesture_thum.setImageBitmap(bmp);
                    mHandler.removeCallbacks(thumRunnable);
                    mHandler.postDelayed(thumRunnable, 2000);
                }
                ToastUtils.show(R.string.take_photo_success);
            }
        });
        FileUtil.notifyUpdate(this, new File(path),"image/jpeg");
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        if (mBitmapUp != null && !mBitmapUp.isRecycled()) {
            mBitmapUp.recycle();
        }
        System.gc();
    }
    private void saveMergePicture(Bitmap bmMerge){
        if (cyvoRo==null) cyvoRo=new CyvoRo();
        downTIme=panoN;
        panoN++;
        Dbug.i("ggppptime","全景图片数量"+panoN);
        mHandler.post(downloadRunnable);
        if (panoN >= 15) {
            mHandler.removeMessages(35);
            mHandler.sendEmptyMessage(18);
            workHandler.sendEmptyMessage(1);
            mVideoCapture.setPano(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Dbug.i("ggppptime","线程-MergePicture: "+Thread.currentThread().getName()+"-"+Thread.currentThread().getId());
                    String filename = AppUtils.getQJPhotoName();
                    String path_ =AppUtils.getCameraPath() + File.separator + filename;
                    int isSaveP=-1;
                    try {
                        Dbug.i("ggppptime", "MergePicture-pro: " );
                        isSaveP= cyvoRo.finishStitcher(bmMerge, path_,filename,getApplicationContext());

                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(17);
                    }
                    if (isSaveP==0){
                        Dbug.i("ggppptime","MergePicture-拍照保存成功: ");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("全景拍照保存成功");
                            }
                        });
                        CyvoRo.stitchImageRelease();
                        isPanorama=false;
                        panoN=0;
                    }else{
                        Dbug.i("ggppptime","MergePicture-拍照合成失败: " );
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("合成失败");
                                mHandler.removeCallbacks(downloadRunnable);
                                download_progress.setVisibility(View.GONE);
                            }
                        });
                        CyvoRo.stitchImageRelease();
                        isPanorama=false;
                        panoN=0;
                    }
                    mHandler.sendEmptyMessage(17);
                }
            }).start();

        }else {
            cyvoRo.setImage(bmMerge);
        }
    }

    private void showPicture() {
    }

    private void h264ToYUV(byte[] mp4Data) {
        if( mp4Data == null ) return;
            if(!bFirstFrame_video || AppUtils.checkFrameType(mp4Data) == 0xA1A1) {
                bFirstFrame_video = false;
            } else {
                return;
            }
        out_yuv420Size[0] = 1280 * 720 * 3 / 2;
        long start=System.currentTimeMillis();
        byte [] out_yuv420 = new byte[1280 * 720 * 3 / 2];
        WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], mp4Data, mp4Data.length, out_yuv420, out_yuv420Size, null, null, null, null, out_width, out_heigh);
         synchronized (HDManualCtrlActivity.class) {
                YuvUtil.yuvI420ToNV21(out_yuv420, this.out_yuv420, out_width[0], out_heigh[0]);
                mRefreshData = true;
         }
        Dbug.i("yuv耗时测试","h264ToYUV11: "+(System.currentTimeMillis()-start));
    }

    // Reorders the planar U and V planes after the Y plane into interleaved VU (NV21)
    private void yuv420_nv21(byte[] out_yuv420) {
        System.arraycopy(out_yuv420, w_h, pU, 0, w_h / 4);
        System.arraycopy(out_yuv420, w_h + w_h / 4, pV, 0, w_h / 4);
        for (i = 0; i < w_h / 4; i++) {
            out_yuv420[w_h + i * 2] = pV[i];
            out_yuv420[w_h + i * 2 + 1] = pU[i];
        }
    }

    private int getSampleRate(int cameraType){
        DeviceSettingInfo deviceSettingInfo = MainApplication.getApplication().getDeviceSettingInfo();
        int rate = 8000;
        if(deviceSettingInfo != null) {
            if(cameraType == 2) rate = deviceSettingInfo.getRearSampleRate();
            else  rate = deviceSettingInfo.getFrontSampleRate();
        }
        return rate;
    }

    private int getVideoRate(int cameraType){
        DeviceSettingInfo deviceSettingInfo = MainApplication.getApplication().getDeviceSettingInfo();
        int rate = 30;
        if(deviceSettingInfo != null) {
            if(cameraType == 2) rate = deviceSettingInfo.getRearRate();
            else  rate = deviceSettingInfo.getFrontRate();
        }
        return rate;
    }
    private void stopLocalRecording() {
        if( mRecordVideo != null ){
        }
        if(isRecordPrepared) {
            if( (isMVMode && MainApplication.hasReadPixel || MainApplication.getApplication().getJPEG() || (videoWidth != dataWidth && MainApplication.hasReadPixel) ) ) {
                isRecording  = false;
                if(isMVMode || !MainApplication.getApplication().getJPEG()) {
                    mStreamView1.endRecord();
                    waitting.setVisibility(View.VISIBLE);
                } else {
                    canStopAvcCodec = true;
                }
            }
        }
        hideVideoUI();
        isRecordPrepared = false;
        if(isNeedZoomImg ) {
        }
    }

    private void startLocalRecording() {
        workHandler.removeMessages(25);
        isRecordPrepared = true;
        frameTotalSave = 0;
        Dbug.i("HDManualCtrlActivityTAG", "startLocalRecording: " + videoWidth);
        if (videoWidth == 1920) {//支持1080P 的录像
            if (!MainApplication.VIDEO1080P_SUPPORT && !MainApplication.hasReadPixel) {
                ToastUtils.show(mApplication.getString(R.string.recordtip1));
            }
        }
        if (videoWidth == 2048) {
            if (!MainApplication.hasReadPixel) {
                ToastUtils.show(mApplication.getString(R.string.recordtip1));
            }
        }

        if (!(isMVMode && MainApplication.hasReadPixel || MainApplication.getApplication().getJPEG()
                || videoWidth != dataWidth && MainApplication.hasReadPixel)) {
            startRecordJL();
            return;
        }
        initRecord();
        isRecording = true;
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
                if (videoWidth == 1280) startRecordJL();
                ToastUtils.show(mApplication.getString(R.string.recordtip));
                isRecording = false;
                return;
            }
        }
        showVideoUI();
    }

    private void startRecordJL() {
        if (mRecordVideo == null) {
            recordSrcData = true;
            mRecordVideo = new VideoRecord();
            mRecordVideo.setAddMusic(selectedMusic);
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
                    mRecordVideo = null;
                    isRecordPrepared = false;
                    hideVideoUI();
                }
            });
        }
    }

    private void initRecord() {
        int rate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());

        frameRateTime = 1000 / rate;
        Dbug.e("123456", "Record -rate : " + rate);
        avcCodec = new AvcEncoder(videoWidth, videoHeight, rate, 8500000);
        avcCodec.setH264CallBack(new AvcEncoder.H264CallBack() {
            @Override
            public void onFrame(byte[] yuv) {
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

    private void showVideoUI() {
        frameTotalEnd = 0;
        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);
        takevideo.setImageResource(R.drawable.btn_video_start);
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
        secondCount = 0;
        if (!selectedMusic) {
            hRecTime.removeCallbacks(recTimeThread);
        } else {
            cancelTimer();
            MusicControlUtils.getInstance().cmd_stop(this);
        }
    }

    private void showDownload(int seondCount) {
        totalTimeD = seondCount;
        downTIme = 0;
        download_progress.setVisibility(View.VISIBLE);
        download_progress.setMax(totalTimeD);
        download_progress.setProgress(0);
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
        if (mStreamView1.getWidth() > 0) {
            if (MainApplication.isGuangJiao) {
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
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                if (msg.what == 131078) {
                    Bundle b = msg.getData();
                    if (manualView.getVisibility() == View.VISIBLE) {
                        protocol1.setChannel1(b.getByte("Channel1"));
                        protocol1.setChannel2(b.getByte("Channel2"));
                        protocol1.setChannel3(b.getByte("Channel4"));
                        protocol1.setChannel4(b.getByte("Channel3"));
                    }
                }
            }

            @Override
            public void onReset(Message msg) {
                if (!isHold) {
                    protocol1.setChannel1((byte) 128);
                    protocol1.setChannel2((byte) 128);
                    protocol1.setChannel3((byte) 128);
                    protocol1.setChannel4((byte) 128);
                }
            }
        });
    }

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
                if (leftRudder_hide.getVisibility() == View.VISIBLE) {
                    if (rightmode) {
                        protocol1.setChannel2((byte) rockerPosition.y);
                        protocol1.setChannel1((byte) rockerPosition.x);
                    } else {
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
                    float lessX = rudderLessX + (rockerPosition.x - 128) / 4;
                    float lessY = rudderLessY - (rockerPosition.y - 128) / 4;
                    Dbug.i("lawwingLog", "viewTouch-lessX: " + lessX + " y:" + lessY);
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
                    int x = bundle.getByte("Channel1") & 0xff;
                    int y = (255 - bundle.getByte("Channel2")) & 0xff;
                    int degree = bundle.getInt("degreeCurrent");
                    bundle.getBoolean("step");
                    Dbug.i("HDManualCtrlActivityTAG", "motionPress = " + manualView.getMotionPress());
                    if (manualView.getMotionPress()) {
                        int vx;
                        int vy;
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
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ActivtyUtil.openToast(getApplicationContext(), (String) getText(R.string.id_doubleClickToExit));
            mExitTime = System.currentTimeMillis();
        } else {
            closeRTS(2);
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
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
        workHandler.sendEmptyMessage(1);
        i = 0;
        j = 0;
        classicalSend = false;
        if (isRecording || isRecordPrepared) {
            stopLocalRecording();
            waitting.setVisibility(View.GONE);
        }
        isOnPause = true;
        if (!flyMode)
            setMode(null);
        closeRTS(3);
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
        if (bmp != null) {
            mHandler.removeCallbacks(thumRunnable);
            mHandler.post(thumRunnable);
        }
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
        if (faceBodyThreadExecutor != null) {
            try {
                faceBodyThreadExecutor.shutdown();
                if (!faceBodyThreadExecutor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    faceBodyThreadExecutor.shutdownNow();
                }

            } catch (InterruptedException e) {
            }
        }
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
        WF_VCodec.WFVC_Destroy(m_handleVideoCodec);
        WF_VCodec.WFVC_Uninit();
        sendThread.getLooper().quit();
        sendThread.quit();
        super.onDestroy();
    }

    @OnClick(R.id.con_face)
    void chooseMode(View v) {
        if (online) {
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
            mHandler.removeCallbacks(holdRunnable);
            mHandler.postDelayed(holdRunnable, 1000);
        }
    }

    @OnClick(R.id.con_roll)
    void roll(View v) {
        if (online) {
            isRoll = true;
            rollView.setImageResource(R.mipmap.bg_roll_press);
            mHandler.postDelayed(holdRunnable, 4000);
        }
    }

    //VR切换
    @OnClick(R.id.con_vr)
    void vr(View view) {
        if (online) {
            if (isFix) {
                ToastUtils.show(R.string.pipNotHbf);
            } else {

                if (followPalm) {
                    setPalmFollow(null);
                }

                isVr = !isVr;
                if (isVr) {
                    video_layout.setBackgroundColor(getResources().getColor(R.color.black));
                    mStreamView1.setBackground(null);
                    mStreamView.setBackground(null);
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

    @OnClick(R.id.hd_con_vga2)
    void switchCamera2(View v) {
        switchCamera(v);
    }

    @OnClick(R.id.hd_con_vga)
    void switchCamera(View v) {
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

    /**
     * 无头模式
     *
     * @param v
     */
    @OnClick(R.id.con_nohead)
    void onHead(View v) {
        if (online) {
            nohead = !nohead;
            if (nohead) {
                onhead.setImageResource(R.mipmap.btn_headless_mode_pre);
                protocol1.noHead(nohead);
                protocol1.noHead_old(nohead);
                protocolHuiYuan.noHead(nohead);
                sendControlCmd();
            } else {
                onhead.setImageResource(R.mipmap.btn_headless_mode);
                protocol1.noHead(nohead);
                protocol1.noHead_old(nohead);
                protocolHuiYuan.noHead(nohead);
                sendControlCmd();
            }

        }
    }

    private void openAlbum(View v) {
        FileUtil.scanFile(mMediaScannerConnection, AppUtils.getCameraPath(), false);
        FileUtil.scanFile(mMediaScannerConnection, AppUtils.getCameraPath(), true);
        AlbumListActivity.start(HDManualCtrlActivity.this, true);
    }

    private void visibleMusic(boolean isShowed) {
        if (isShowed) {
            if (online) {
                hd_ac.setBackgroundResource(R.mipmap.background_black);
            }
            if (isRoker) {
                con_hide.setBackgroundResource(R.drawable.mv_game_pre);
            } else {
                con_hide.setBackgroundResource(R.drawable.mv_game);
            }
            RenderImageThread.iSMVmode = true;
            RenderImageThread.isRev = true;
            hideMenu();
            con_menu.setVisibility(View.INVISIBLE);
            calibration.setVisibility(View.INVISIBLE);
            con_hide.setVisibility(View.VISIBLE);
            con_file.setVisibility(View.INVISIBLE);
            fileText.setVisibility(View.INVISIBLE);
            switchCamera2.setVisibility(View.GONE);
            flyText.setVisibility(View.INVISIBLE);
            mode_layout.setVisibility(View.INVISIBLE);
            con_rockercon.setVisibility(View.INVISIBLE);
            modeText.setVisibility(View.INVISIBLE);
            onText.setVisibility(View.INVISIBLE);
            con_music.setVisibility(View.INVISIBLE);
            con_backc.setVisibility(View.INVISIBLE);
            btn_speed.setVisibility(View.INVISIBLE);
            return_control.setVisibility(View.VISIBLE);
            con_filter.setVisibility(View.VISIBLE);
            con_file1.setVisibility(View.VISIBLE);
            con_music_select.setVisibility(View.VISIBLE);
            tvMusicName.setVisibility(View.VISIBLE);
            con_rotate.setVisibility(View.VISIBLE);
            ptz_layout.setVisibility(View.INVISIBLE);
        } else {
            RenderImageThread.iSMVmode = false;
            RenderImageThread.isRev = false;
            hd_ac.setBackgroundResource(R.mipmap.background_ctrl);
            con_menu.setVisibility(View.VISIBLE);
            calibration.setVisibility(View.VISIBLE);
            con_hide.setVisibility(View.GONE);
            con_file.setVisibility(View.VISIBLE);
            if (canLand) {
            }
            con_rockercon.setVisibility(View.VISIBLE);
            con_music.setVisibility(View.VISIBLE);
            con_backc.setVisibility(View.VISIBLE);
            btn_speed.setVisibility(View.VISIBLE);
            return_control.setVisibility(View.GONE);
            con_filter.setVisibility(View.GONE);
            con_file1.setVisibility(View.GONE);
            con_music_select.setVisibility(View.GONE);
            tvMusicName.setVisibility(View.GONE);
            con_rotate.setVisibility(View.GONE);
            if (!menuShow) {
                ptz_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void switchCamera() {
        if (MainApplication.WIFI_Name == 1) {
            return;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(switchCameraRunnable);
            mHandler.postDelayed(switchCameraRunnable, 300);
        }
        if (isSwitchCamera)
            return;
    }

    /**
     * 画面翻转
     *
     * @param v
     */
    @OnClick(R.id.con_rotate)
    void hdRev(View v) {
        if (!online) {
        }
        if (isVga&&!isFix) {
            ToastUtils.show(R.string.rear_cmarea);
            return;
        }
        if (isFix) {
            ToastUtils.show(R.string.pipNotHbf);
            return;
        }
        clickButton = true;
        DeviceClientCmd.getInstance().requstFlip();
    }

    /**
     * 一键起飞
     *
     * @param v
     */
    @OnClick(R.id.con_takeoff)
    void takeoff(View v) {
        if (online) {
            canLand = true;
            protocol1.setOneKeyFly(true);
            protocolHuiYuan.setOneKeyFly(true);
            sendControlCmd();
            con_takeoff.setVisibility(View.GONE);
            con_land.setVisibility(View.VISIBLE);
            flyText.setText(R.string.con_land);
            mHandler.removeCallbacks(holdRunnable);
            mHandler.postDelayed(holdRunnable, 1000);
        }
    }

    /**
     * 一键降落
     */
    @OnClick(R.id.con_land)
    void land(View v) {
        if (online) {
            canLand = false;
            protocol1.setOneKeyDown(true);
            protocolHuiYuan.setOneKeyDown(true);
            sendControlCmd();
            con_takeoff.setVisibility(View.VISIBLE);
            flyText.setText(R.string.take_off);
            con_land.setVisibility(View.GONE);
            mHandler.removeCallbacks(holdRunnable);
            mHandler
                    .postDelayed(holdRunnable, 1000);
        }
    }

    @OnClick(R.id.con_menu)
    void setMenu(View v) {
        Dbug.i("\u8fde\u63a5test", "isConnected - " + ClientManager.getClient().isConnected());
        if (flyMode) {
            menuShow = !menuShow;
            if (menuShow) {
                showMenu();
            } else {
                hideMenu();
            }
        } else {
            menuShow = false;
        }
    }

    /**
     * 飞行模式与大师模式切换
     */
    @OnClick(2131689686)
    void setMode(View v) {
        if (MainApplication.STREAM_SIZE == 1080) {
            ToastUtils.show(R.string.nosupport);
            return;
        }
        if (isFix) {
            ToastUtils.show(R.string.pipNotHbf);
            return;
        }
        Dbug.i("HDManualCtrlActivityTAG", "setLeftWheelPosition: " + mode_layout.isShown());
        if (isVr) {
            ToastUtils.show(R.string.VRMode);
            return;
        }
        if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
            ToastUtils.show(R.string.isrear);
            return;
        }
        if (drawline) {
            ToastUtils.show(R.string.huaxian);
            return;
        }
        if (followPalm) setPalmFollow(null);
        if (palmVideo) openPalmVideo(null);
        if (AppUtils.isFastDoubleClick(1000)) {
            return;
        }
        flyMode = !flyMode;
        colorG = "R";
        if (flyMode) {
            mRectView.setVisibility(View.GONE);
            btn_speed.setVisibility(View.VISIBLE);
            con_stop.setVisibility(View.VISIBLE);
            con_music.setVisibility(View.VISIBLE);
            protocol1.setFollow(false);
            protocolHuiYuan.setFollow(false);
            mDetectionFace = false;
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
            followPalm = false;
            palmVideo = false;
            showFlyMode();
            initOpencvMode(2);
            mode_layout.setImageResource(R.mipmap.btn_flight_mode);
            mHandler.removeMessages(24);
            modeText.setText(R.string.flight_mode);
        } else {
            new MasterHelpDialog(this, new MasterHelpDialog.DeleteDialogListener() {
                @Override
                public void on_delete_dialog_listener(boolean state) {
                    if (state) {
                        if (isShowPtz) showPtz();
                        btn_speed.setVisibility(View.INVISIBLE);
                        mRectView.setLines(false);
                        con_music.setVisibility(View.GONE);
                        btn_speed.setVisibility(View.INVISIBLE);
                        hideFlyMode();
                        if (isRoker) {
                        }
                        hideMenu();
                        menuShow = false;
                        decodecRunning = false;
                        mDetectionHand = false;
                        followFaceMode = false;
                        palmVideo = false;
                        mode_layout.setImageResource(R.mipmap.btn_master_mode);
                        con_menu.setVisibility(View.INVISIBLE);
                        return_control.setVisibility(View.VISIBLE);
                        con_music.setVisibility(View.GONE);
                        initOpencvMode(1);
                        startDecode();
                        startDetectionFace();
                        mHandler.sendEmptyMessageDelayed(24, 1200);
                        modeText.setText(R.string.master_mode);
                        resetRS();
                    } else {
                        flyMode = true;
                    }
                }
            }).show();
        }
    }

    @OnClick(R.id.con_calibration)
    void calibration(View v) {
        if (online && ClientManager.getClient().isConnected()) {
            if (!isRoker)
                ToastUtils.show(R.string.cali_msg);
            calibration.setImageResource(R.drawable.calibra_nomall_pre);
            protocol1.calibration();
            protocolHuiYuan.calibration();
            sendControlCmd();
            mHandler.postDelayed(holdRunnable, 940);
        }
    }

    @OnClick(R.id.con_fix)
    void changeFix(View v) {
        if (isFix) {
            isFrontCamera = !isFrontCamera;
            DeviceClientCmd.getInstance().changeFixRTS(getRtsFormat(), 1280, 720, getVideoRate(1),
                    getSampleRate(1));
            if (isFrontCamera) {
                mApplication.getDeviceSettingInfo().setCameraType(1);
            } else {
                mApplication.getDeviceSettingInfo().setCameraType(2);
            }
        }
    }

    @OnClick(R.id.hd_rl_pip)
    void openFix(View v) {
        if (AppUtils.isFastDoubleClick(800)) {
            return;
        }
        if (palmVideo) {
            openPalmVideo(null);
        }
        if (followPalm) {
            setPalmFollow(null);
        }
        if (!flyMode) {
            ToastUtils.show(R.string.ismastermode);
            return;
        }
        if (isVr) {
            ToastUtils.show(R.string.VRMode);
            return;
        }
        closeRTS(6);
        timeR = 0;
        chooseFix = !chooseFix;
        isFrontCamera = true;
        mHandler.removeMessages(26);
        mHandler.sendEmptyMessageDelayed(26, 100);
    }

    @OnClick(R.id.con_palm)
    void openPalmVideo(View v) {
        if (!online)
            return;
        if (MainApplication.STREAM_SIZE == 1080) {
            ToastUtils.show(R.string.nosupport);
            return;
        }
        if (isFix) {
            ToastUtils.show(R.string.pipNotHbf);
            return;
        }
        if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
            ToastUtils.show(R.string.isrear);
            return;
        }
        palmVideo = !palmVideo;
        palm_follow.setImageResource(R.mipmap.bg_palm);
        followPalm = false;
        if (palmVideo) {
            candete = true;
            mRectView.setLines(true);
            open_palmVideo.setImageResource(R.mipmap.bg_palm1_press);
            mRectView.setVisibility(View.VISIBLE);
            if (!mDetectionHand) {
                startDecode();
                startDetectionHand();
            }
        } else {
            mRectView.setVisibility(View.GONE);
            open_palmVideo.setImageResource(R.mipmap.bg_palm1);
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
        }
    }

    @OnClick(R.id.con_palm_follow)
    void setPalmFollow(View v) {
        if (!online) return;
        if (MainApplication.STREAM_SIZE == 1080) {
            ToastUtils.show(R.string.nosupport);
            return;
        }
        if (drawline) {
            ToastUtils.show(R.string.huaxian);
            return;
        }
        if (isFix) {
            ToastUtils.show(R.string.pipNotHbf);
            return;
        }
        if (isVr) {
            ToastUtils.show(R.string.VRMode);
            return;
        }
        if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
            ToastUtils.show(R.string.isrear);
            return;
        }
        open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        palmVideo = false;
        if (isRoker) rockercon(null);
        followPalm = !followPalm;
        if (followPalm) {
            protocol1.setPalmFollow(true);
            protocolHuiYuan.setPalmFollow(true);

            mRectView.setLines(false);
            palm_follow.setImageResource(R.mipmap.bg_palm_pre);
            mRectView.setVisibility(View.VISIBLE);
            if (!mDetectionHand) {
                startDecode();
                startDetectionHand();
            }
            resetRS();
            if (isShowPtz) showPtz();
        } else {
            protocol1.setPalmFollow(false);
            protocolHuiYuan.setPalmFollow(false);
            mRectView.setVisibility(View.GONE);
            palm_follow.setImageResource(R.mipmap.bg_palm);
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
        }
    }

    @OnClick(R.id.con_rockercon)
    void rockercon(View v) {
        if (this.drawline) {
            ToastUtils.show(R.string.lineMode);
            return;
        }
        if (mDetectionFace && !flyMode) {
            setMode(null);
            return_control.setVisibility(View.GONE);
            con_menu.setVisibility(View.VISIBLE);
            con_music.setVisibility(View.VISIBLE);
        }
        if (followPalm) {
            setPalmFollow(null);
            return_control.setVisibility(View.GONE);
            con_menu.setVisibility(View.VISIBLE);
            con_music.setVisibility(View.VISIBLE);
        }
        this.isRoker = !this.isRoker;
        if (this.isRoker) {
            sendHandler.removeCallbacks(rcRunnable);
            sendHandler.postDelayed(rcRunnable, 200);
            rockerOff = false;
            rokerOn();
        } else {
            rockerOff = false;
            if (clientGPS != null) {
                this.clientGPS.setRockerData(this.protocol1.packageOf0());
                this.clientGPS.setData(this.protocol1.packageOf0());
            }
            this.sendHandler.removeCallbacks(this.rcRunnable);
            rokerOff();
        }
    }

    /**
     * 功能描述:摇杆打开时设置摇杆显示参数
     */
    public void rokerOn() {
        onText.setText(R.string.off);
        con_stop.setVisibility(View.VISIBLE);
        if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
            ll_trim.setVisibility(View.VISIBLE);
            trim1.setVisibility(View.VISIBLE);
            trim2.setVisibility(View.VISIBLE);
            trim3.setVisibility(View.VISIBLE);

        }
        if (isMotion) {
            rocker_hide.setVisibility(View.GONE);
            topRudder.setVisibility(View.VISIBLE);
            rl_manual.setVisibility(View.VISIBLE);
            manualView.setVisibility(View.VISIBLE);
            manualView.setRight(rightmode);
            manualView.setMotion(true);
            con_stop.setVisibility(View.VISIBLE);
        } else {
            showFlyMode();
        }

        con_rockercon.setImageResource(R.mipmap.off);
        manualView.setHold(isHold);
        if (isHold) {
            protocol1.setChannel3((byte) 0);
        } else {
            protocol1.setChannel3((byte) 0xFFFFFF80);
        }
    }

    /**
     * 功能描述:摇杆关闭时设置显示参数
     */
    public void rokerOff() {

        onText.setText(R.string.on);
        con_stop.setVisibility(View.INVISIBLE);
        trim3.setVisibility(View.INVISIBLE);
        trim4.setVisibility(View.INVISIBLE);
        ll_trim.setVisibility(View.INVISIBLE);
        hideFlyMode();

        con_rockercon.setImageResource(R.mipmap.on);

    }

    /**
     * 轨迹飞行开关
     */
    @OnClick(R.id.con_drawline)
    void drawline(View v) {
        if (mDetectionHand || mDetectionFace) {
            ToastUtils.show(R.string.dete_mode);
            return;
        }
        drawline = !drawline;
        if (drawline) {
            if (!isRoker) isRoker = true;
            if (isMotion) {
                isMotion = false;
                manualView.setMotionPress(isMotion);
                zhongliBtn.setImageResource(R.mipmap.bg_motion);
            }
            sendHandler.removeCallbacks(rcRunnable);
            sendHandler.postDelayed(rcRunnable, 50);
            rockerOff = false;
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
            if (isRoker) {
                hideFlyMode();
                rokerOn();
            }
            showFlyMode();
            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.drawable.bg_trail);
            workHandler.sendEmptyMessage(1);
        }
    }

    @OnClick(R.id.con_back)
    void back(View v) {
        if (isRecordPrepared) {
            takeVideo(takevideo);
            closeRTS(7);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.obtainMessage(11).sendToTarget();
                }
            }, 1000);
        } else {
            if (waitting.getVisibility() == View.VISIBLE) {
                ToastUtils.show(R.string.wait_process);
                return;
            }
            finish();
        }
    }

    @OnClick(R.id.con_land)
    void stop(View view) {
        if (online) {
            protocol1.stop();
            protocolHuiYuan.stop();
            sendControlCmd();
            con_takeoff.setVisibility(View.VISIBLE);
            flyText.setText(R.string.take_off);
            con_land.setVisibility(View.GONE);
            mHandler.postDelayed(holdRunnable, 1000);
        }
    }

    private void sendControlCmd() {
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("FLIGHT_CONTROL");
        settingCmd.setOperation("PUT");
        String cmd;
        if (MainApplication.isQuanzhi) {
            cmd = Protocol1.toHex(protocolHuiYuan.packaging());
        } else {
            cmd = Protocol1.toHex(protocol1.packaging());
        }
        settingCmd.setParams("DRONE_DATA", cmd);
        ClientManager.getClient().tryToPut(settingCmd, sendResponse);
    }

    @OnClick(R.id.con_action)
    void takeVideo(View view) {
        if (!online) {
            return;
        }
        if (AppUtils.isFastDoubleClick(1500)) return;
        if (mHandler != null) {
            mHandler.removeMessages(2560);
            mHandler.sendEmptyMessage(2560);
        }
    }

    private void palm_takePhoto() {
        Intent intent = new Intent();
        intent.setAction("gesture_take");
        sendBroadcast(intent);
    }

    @OnClick(R.id.con_camera)
    void takePhoto(View view) {
        if (!online) {
            return;
        }
        if (AppUtils.isFastDoubleClick(1500)) return;
        if (isMVMode && MainApplication.hasReadPixel) {
            if (!isRecording) {
                ToastUtils.show("Taking...");
                mStreamView1.setVideoSize(mStreamView1.getWidth(), mStreamView1.getHeight(), videoWidth, videoHeight);
                mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {
                    @Override
                    public void onBuffer(IntBuffer buffer) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String fileName = AppUtils.getLocalPhotoName();
                                String dscFile = AppUtils.getCameraPath() + File.separator
                                        + fileName;
                                savePathOfmpeg = dscFile;
                                Bitmap dscData = Bitmap.createBitmap(mStreamView1.getWidth(), mStreamView1.getHeight(), Bitmap.Config.ARGB_8888);
                                buffer.rewind();
                                dscData.copyPixelsFromBuffer(buffer);
                                Bitmap dscDataBmp;
                                if (isFrontCamera) {
                                    dscDataBmp = BitmapUtil.adjustBitmapSizeByC(dscData, pictureWidth, pictureHeight, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                                } else {
                                    dscDataBmp = BitmapUtil.adjustBitmapSizeByC(dscData, 1280, 720, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                                }
                                bmp = BitmapUtil.getBitmapSizeByC(dscDataBmp.copy(Bitmap.Config.RGB_565, true), 256, 144);
                                boolean result = AppUtils.bitmapToFile(getApplicationContext(), dscDataBmp, dscFile, fileName, 88);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bmp != null) {
                                            gesture_thum.setVisibility(View.VISIBLE);
                                            gesture_thum.setImageBitmap(bmp);
                                            mHandler.removeCallbacks(thumRunnable);
                                            mHandler.postDelayed(thumRunnable, 2000);
                                        }
                                        ToastUtils.show(R.string.take_photo_success);
                                    }
                                });
                                if (result) {
                                    if (!dscDataBmp.isRecycled()) {
                                        dscDataBmp.recycle();
                                    }
                                }
                                System.gc();
                                FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(dscFile), "image/jpeg");
                            }
                        }).start();
                    }

                    @Override
                    public void onError(String str) {
                        if (str.contains("failed")) {
                            aWait = true;
                            ToastUtils.show(mApplication.getString(R.string.recordtip));
                            waitting.setVisibility(View.GONE);
                        }
                        if (isRecordPrepared) {
                            stopLocalRecording();
                        }
                        if (workHandler != null) {
                            workHandler.sendEmptyMessage(25);
                        }
                    }
                }, true);
                mStreamView1.take();
            } else {
                ToastUtils.show("Recording");
            }
        } else {
            if (mHandler != null) {
                mHandler.removeMessages(2561);
                mHandler.sendEmptyMessage(2561);
                new ShootSoundTask(this).execute();
            }
        }
    }

    @OnClick(R.id.con_speed)
    void speed(View view) {
        if (speed == 0) {
            btn_speed.setImageResource(R.drawable.btn_speed_60);
            setSpeed(1);
            channel1 = (byte) 192;
            channel2 = 64;
            channel = 32;
            speed++;
        } else if (speed == 1) {
            btn_speed.setImageResource(R.drawable.btn_speed_100);
            setSpeed(2);
            channel1 = (byte) 255;
            channel2 = 0;
            channel = 64;
            speed++;
        } else if (speed == 2) {
            btn_speed.setImageResource(R.drawable.btn_speed_30);
            setSpeed(0);
            channel1 = (byte) 165;
            channel2 = 85;
            channel = 20;
            speed = 0;
        }
    }

    private void setSpeed(int speed) {
        manualView.setSpeed(speed);
        protocol1.setSpeed(speed);
        protocolHuiYuan.setSpeed(speed);
        topRudder.setSpeed(speed);
        leftRudder_hide.setSpeed(speed);
        rightRudder_hide.setSpeed(speed);
        isSpeed = speed;
    }

    public void status(String status) {
        final Message message = new Message();
        if (status.isEmpty()) {
            return;
        } else {
            if (status.equals("connect")) {
                if (isStarted) {
                    if (i_wifi_code != 0 && i_wifi_code != 2) {
                        // wifi已经中断，需要重新连接
                        message.what = 241;
                        workHandler.sendMessage(message);
                        i_wifi_code = -1;
                    }
                } else {
                    isStarted = true;
                }
            } else if (status.equals("disconnect")) {
                // 网络断开连接
                i_wifi_code = 5;
                if (isStarted) {
                } else {
                    isStarted = true;
                }
            }
        }
    }

    public void net_lost() {
        online = false;
        hd_ac.setBackgroundResource(R.mipmap.background_ctrl);
        if (!flyMode) {
            setMode(null);
        }
        closeRTS(8);
        mStreamView1.setVisibility(View.GONE);
        if (sendHandler != null) {
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(holdRunnable);
        }
        Dbug.i("123456", "net_lost_st");
        lost_net = true;
    }

    public void wifi_scan() {
        news = "unknow";
        WifiManager localWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
        if (localWifiInfo != null) {
            news = localWifiInfo.getSSID().replace("\"", "");
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (news.contains("unknow") && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) ;
            if (ishd(AppUtils.getConnectedWifiMacAddress(getApplicationContext()))) {
                online = true;
                connectDevice(null);
                init(online);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        visibleView(true);
                    }
                });

            } else {
                online = false;
            }
        } else {
            online = false;
        }
    }

    private boolean ishd(String mac) {
        boolean isHelo = false;
        String saveGoal = mac;
        if (saveGoal.equals("192.168.80.1")) {
            if (mac.contains("wifi_720")|| mac.contains("WIFI_720") || mac.contains("Wifi_camera")) {
                MainApplication.WIFI_Name=1;
                isHelo = true;
            } else if (mac.contains("WIFI_1080") || mac.contains("wifi_1080")) {
                MainApplication.WIFI_Name=1;
                isHelo = true;
            }else if (mac.contains("M8_")) {
                isHelo = true;
            } else {
                isHelo = true;
                MainApplication.WIFI_Name=0;
            }
        }
        return isHelo;
    }

    public void sendCommandToService(int command) {
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra(KEY_SERVICE_CMD, command);
        MainApplication.sendToService(getApplicationContext(), intent);
    }

    public void sendCommandToService(int command, String para) {
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", command);
        if (!TextUtils.isEmpty(para)) {
            intent.putExtra("connect_ip", para);
        }
        MainApplication.sendToService(getApplicationContext(), intent);
    }

    /**
     * 手机/遥控器的经典按钮操作
     */
    private void initClassicalBtn() {
        leftUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftUp.setBackgroundResource(R.drawable.btn_on1_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 0, event);
                return true;
            }
        });

        leftDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftDown.setBackgroundResource(R.drawable.btn_under_the1_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 1, event);
                return true;
            }
        });
        leftRLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftRLeft.setBackgroundResource(R.drawable.btn_left_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 2, event);
                return true;
            }
        });
        leftRRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftRRight.setBackgroundResource(R.drawable.btn_right_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 3, event);
                return true;
            }
        });
        leftRUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftRUp.setBackgroundResource(R.drawable.btn_on2_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 4, event);
                return true;
            }
        });
        leftRDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftRDown.setBackgroundResource(R.drawable.btn_under_the_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 5, event);
                return true;
            }
        });

        rightUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightUp.setBackgroundResource(R.drawable.btn_on1_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 0, event);
                return true;
            }
        });

        rightDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightDown.setBackgroundResource(R.drawable.btn_under_the1_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 1, event);
                return true;
            }
        });
        rightLLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightLLeft.setBackgroundResource(R.drawable.btn_left_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 2, event);
                return true;
            }
        });
        rightLRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightLRight.setBackgroundResource(R.drawable.btn_right_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 3, event);
                return true;
            }
        });
        rightLUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightLUp.setBackgroundResource(R.drawable.btn_on2_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 4, event);
                return true;
            }
        });
        rightLDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightLDown.setBackgroundResource(R.drawable.btn_under_the_pre);
                LongTouchSendCmd(HDManualCtrlActivity.this, 5, event);
                return true;
            }
        });
    }

    /**
     * 长按方向按钮发送指令
     */
    private void LongTouchSendCmd(final Activity activity, final int key, MotionEvent event) {
        Thread thread = null;
        switch (event.getAction()) {//获取当前手势操作动作的类型
            case MotionEvent.ACTION_DOWN: //手指按下操作
                longPress = true;
                classicalSend = true;
                thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        while (classicalSend) {
                            if (longPress) {
                                switch (key) {
                                    case 0: //上
                                        protocol1.setChannel3((byte) 255);
                                        break;
                                    case 1: //下
                                        protocol1.setChannel3((byte) 0);
                                        break;
                                    case 2://左
                                        protocol1.setChannel1(channel2);
                                        break;
                                    case 3://右
                                        protocol1.setChannel1(channel1);
                                        break;
                                    case 4://前
                                        protocol1.setChannel2(channel1);
                                        break;
                                    case 5://后
                                        protocol1.setChannel2(channel2);
                                        break;
                                    default:
                                        break;
                                }
                                SystemClock.sleep(100);
                            } else {
                                if (rightmode) {
                                    manualView.setLeftRudderPoint(new Point(128, 128));
                                } else {
                                    manualView.setRightRudderPoint(new Point(128, 128));
                                }
                                break;
                            }
                        }
                    }
                };
                thread.start();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:  //手指离开屏幕操作
                longPress = false;
                if (thread != null) { //停止线程
                    thread.interrupt();
                }

                if (key == 0 || key == 1) {
                    protocol1.setChannel3((byte) -128);
                } else {
                    protocol1.setChannel1((byte) -128);
                    protocol1.setChannel2((byte) -128);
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
        }
    }

    @OnClick(R.id.con_zhongli)
    void manualBtnClick(View view){
        isMotion = !isMotion;
        if(isMotion) {
            zhongliBtn.setImageResource(R.mipmap.bg_motion_press);
            if(operationgMode == 1) {
                rokerOn();
                isManual = true;
                setZhongli();

            }else{

                isManual = true;
                setZhongli();
                hideFlyMode();
                rocker_hide.setVisibility(View.GONE);
                topRudder.setVisibility(View.VISIBLE);
                rl_manual.setVisibility(View.VISIBLE);
                manualView.setVisibility(View.VISIBLE);
                manualView.setRight(rightmode);
                manualView.setMotion(true);
                con_stop.setVisibility(View.VISIBLE);
                if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
                    ll_trim.setVisibility(View.VISIBLE);
                    trim1.setVisibility(View.VISIBLE);
                    trim2.setVisibility(View.VISIBLE);
                    trim3.setVisibility(View.VISIBLE);
                }
                isRoker = true;
                con_rockercon.setImageResource(R.mipmap.off);
            }

        }else{
            isManual = false;
            setZhongli();
            manualView.setMotion(false);

            rokerOn();
            zhongliBtn.setImageResource(R.mipmap.bg_motion);
        }
        manualView.setMotionPress(isMotion);
    }

    private void setZhongli() {
        if (isManual) {
            motionView.setGrayFlagr(isManual);
            isManual = false;
        } else {
            motionView.setGrayFlagr(isManual);
            isManual = true;
            if (rightmode) {
                manualView.setLeftRudderPoint(new Point(128, 128));
            } else {
                manualView.setRightRudderPoint(new Point(128, 128));
            }
        }
        Dbug.i("HDManualCtrlActivityTAG", "isManual" + isManual);
    }

    public void showMode() {
        if (flightMode) {
            protocol1.setFollow(false);
            protocolHuiYuan.setFollow(false);
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionFace = false;
            mDetectionHand = false;
            followPalm = false;
            palmVideo = false;
            mRectView.setVisibility(View.GONE);
            initOpencvMode(2);
            mode_layout.setImageResource(R.mipmap.btn_flight_mode);
            onText.setText(R.string.on);
            modeText.setText(R.string.flight_mode);
            manualViewInit();
        } else {
            menuShow = false;
            hideMenu();
            hideFlyMode();
            mRectView.setLines(false);
            con_music.setVisibility(View.GONE);
            btn_speed.setVisibility(View.INVISIBLE);
            palmVideo = false;
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
            followFaceMode = false;
            mode_layout.setImageResource(R.mipmap.btn_master_mode);
            modeText.setText(R.string.master_mode);
            onText.setText(R.string.on);
            initOpencvMode(1);
            mHandler.sendEmptyMessageDelayed(24, 1500);
            startDecode();
            startDetectionFace();
        }
    }

    private void getEditor() {
        SharedPreferences share = getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = share.edit();
        flightMode = share.getBoolean("flight", true);
        flyMode = flightMode;
        rightmode = share.getBoolean("right", false);
        operationgMode = share.getInt("operateMode", 2);
        isHold = getIntent().getBooleanExtra("hold_mode", false);
        languageMode = share.getInt("languageMode", MainApplication.getApplication().getCountry() ? 0 : 1);
        issave = share.getBoolean("saveparam", false);
        isRollShow = share.getBoolean("roll_mode", true);

        isBodyFollowShow = mApplication.getDeviceDesc().isBody_state();
        isPalmFollowShow = mApplication.getDeviceDesc().isPlam_state();
        isPanoShow = mApplication.getDeviceDesc().isPano_state();
        isGestureShow = mApplication.getDeviceDesc().isGesture_state();
        isMusicShow = mApplication.getDeviceDesc().isMusic_state();

        isRollShow = false;
        isBodyFollowShow = true;
        isPalmFollowShow = true;
        isGestureShow = true;
        isMusicShow = true;
        isPanoShow = true;
        MainApplication.getApplication().shiftLanguage(languageMode);

    }

    private void setEditor(boolean Checked) {
        editor.putBoolean("flight", Checked);
        editor.commit();
    }

    private void visibleTip() {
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

    private void showMenu() {
        if (mApplication.getDeviceSettingInfo().isExistRearView()) {   // 判断支持前后摄像头，则隐藏转体按钮
            switchCamera.setVisibility(View.VISIBLE);
            rollView.setVisibility(View.GONE);

            if (hasFix) {
                con_fix.setVisibility(View.VISIBLE);
            }

        } else {
            if(isRollShow)
                rollView.setVisibility(View.VISIBLE);
        }
        ptz_layout.setVisibility(View.INVISIBLE);
        vr.setVisibility(View.VISIBLE);
        onhead.setVisibility(View.VISIBLE);
        hd_con_rev.setVisibility(View.VISIBLE);
        con_drawline.setVisibility(View.VISIBLE);
        if(isBodyFollowShow)
            con_body.setVisibility(View.VISIBLE);
        if(isPalmFollowShow)
            palm_follow.setVisibility(View.VISIBLE);
        if(isPanoShow)
        con_panorama.setVisibility(View.VISIBLE);
        if(isGestureShow)
        open_palmVideo.setVisibility(View.VISIBLE);
    }

    private void hideMenu() {
        menuShow = false;
        con_panorama.setVisibility(View.GONE);
        open_palmVideo.setVisibility(View.GONE);
        con_fix.setVisibility(View.GONE);
        con_body.setVisibility(View.GONE);
        switchCamera.setVisibility(View.GONE);
        rollView.setVisibility(View.GONE);
        rollView.setVisibility(View.GONE);
        zhongliBtn.setVisibility(View.GONE);
        vr.setVisibility(View.GONE);
        onhead.setVisibility(View.GONE);
        con_return.setVisibility(View.GONE);
        palm_follow.setVisibility(View.GONE);
        hd_con_rev.setVisibility(View.GONE);
        con_drawline.setVisibility(View.GONE);
        choose_hd.setVisibility(View.GONE);
        ptz_layout.setVisibility(View.VISIBLE);
    }

    private void initFlyMode() {
        manualViewInit();
        motionViewInit();
        initClassicalBtn();
        topRudderInit();
        if (operationgMode == 3) {
            hideRockerInit();
        }
    }

    private void showFlyMode() {
        if (flyMode) {
            con_face.setVisibility(View.GONE);
        }
        if (!isRoker) {
            isRoker = true;
            rokerOn();
        }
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
            manualView.setRight(rightmode);
            manualView.setMotion(true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isManual) setZhongli();
                }
            }, 500);
        } else if (operationgMode == 2) {
            rocker_hide.setVisibility(View.GONE);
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

    private void hideFlyMode() {
        classicalSend = false;
        if (!mDetectionHand) {
            con_face.setImageResource(R.mipmap.bg_body);
            palm_follow.setImageResource(R.mipmap.bg_palm);
            open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        }
        if (isRoker) {
            isRoker = false;
            rokerOff();
        }
        rl_manual.setVisibility(View.INVISIBLE);
        manualView.setVisibility(View.INVISIBLE);

        if (operationgMode == 0) {
            topRudder.setVisibility(View.INVISIBLE);
            rightClassicLeft.setVisibility(View.GONE);
            rightClassicRight.setVisibility(View.GONE);
            classicLeft.setVisibility(View.GONE);
            classicRight.setVisibility(View.GONE);
        } else if (operationgMode == 1) {
            topRudder.setVisibility(View.INVISIBLE);
            manualView.setMotion(false);
        } else if (operationgMode == 2) {
            topRudder.setVisibility(View.GONE);
        } else if (operationgMode == 3) {
            topRudder.setVisibility(View.GONE);
            rocker_hide.setVisibility(View.INVISIBLE);
            hide_layout.setVisibility(View.INVISIBLE);
        }
    }

    private void setTrim() {
        trim1.onClickEvent(trim1CB);
        trim2.onClickEvent(trim2CB);
        trim3.onClickEvent(trim3CB);
        trim4.onClickEvent(trim4CB);

        SharedPreferences share = getSharedPreferences("data", Context.MODE_PRIVATE);

        if (issave && trim1 != null) {
            trim1.setPosition(share.getInt("trim1", 128));
            trim2.setPosition(share.getInt("trim2", 128));
            trim3.setPosition(share.getInt("trim4", 128));
            trim4.setPosition(share.getInt("trim4", 128));
        }
        if (rightmode) {
            manualView.setRight(true);
        }
    }

    public boolean getMotionReady() {
        if (rightmode) {
            return manualView.getLeftMotionReady();
        } else {
            return manualView.getRightMotionReady();
        }
    }

    public void fun_switchCamera() {
        int type = mApplication.getDeviceSettingInfo().getCameraType() == 1 ? 2 : 1;
        mApplication.getDeviceSettingInfo().setCameraType(type);
        Dbug.e("HDManualCtrlActivityTAG", "openrts==" );
        openRTS(4);

    }

    private void syncRearCamera() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
                    switchCamera.setVisibility(View.GONE);
                }
            }
        });
    }

    private void selsectMusic(View view) {
        MusicLibraryActivity.startForResult(this, 10086);
    }

    /**
     * 视频后台处理返回信息
     *
     * @param composeVideoUrl
     * @param outputVideoUrl
     */
    @Override
    public void onSuccess(String composeVideoUrl, String outputVideoUrl) {
        mHandler.sendEmptyMessage(17);
        canRecord = true;

        if (composeVideoUrl != null) {
            File videoComposedeFile = new File(composeVideoUrl);
            if (videoComposedeFile != null && videoComposedeFile.isFile()) {
                FileUtil.deleteFileWithPath(oldVideoUrl);
                pushData(true, composeVideoUrl);

            }
        }
        pushData(true, outputVideoUrl);
    }

    @Override
    public void onFailure() {
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        pushData(true, oldVideoUrl);
    }

    private void pushData(boolean flag, String currentRecordUrl) {
        if (currentRecordUrl != null) {
            File saveFile = new File(currentRecordUrl);
            if (saveFile != null && saveFile.isFile()) {
                String currentTime = TimeFormate
                        .formatYMD_HMS(saveFile.lastModified());
                FileInfo info = new FileInfo(saveFile.getName(), currentRecordUrl,
                        flag, saveFile.length(), currentTime,
                        1, false,
                        1);
                if (flag) {
                    info.setDuration((int)VideoUitls.getDuration(info.getPath())/1000);
                    MainApplication.getApplication().record_list.add(info);
                } else {
                    MainApplication.getApplication().snapshot_list.add(info);
                }
                FileUtil.notifyUpdate(this, new File(currentRecordUrl), "video/mp4");
            }
        }

    }

    private void mergeLocationVideo(Song musicInfo) {
        String currentRecordUrl = recordDir + "/"+ "REC_" + System.currentTimeMillis() + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).mergeLocationVideo(musicInfo, oldVideoUrl, currentRecordUrl, false);
    }

    private void videoChangeResolutionRatio(String currentRecordUrl) {
        String outputVideoUrl = recordDir + "/"+ "REC_" + System.currentTimeMillis() + "1080P" + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).exec(currentRecordUrl, outputVideoUrl);
    }

    private void saveVideoToMP4(String currentRecordUrl) {
        if (!TextUtils.isEmpty(currentRecordUrl)) {
            Uri url = Uri.parse(currentRecordUrl);
            String outputVideoUrl = recordDir + "/"+ "REC_" + System.currentTimeMillis() + "dp" + ".mp4";
            VideoManager.getInstance(getApplicationContext(), this).saveVideo(url, outputVideoUrl);
        }
    }

    private void showOrHideSelectedMuisc(boolean show) {
        if (isRecordPrepared) {
            return;
        }
        if (show) {
            if (null != song) {
                selectedMusic = true;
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
            MAX_VID_DURATION = 0;
            con_music_select.setVisibility(View.VISIBLE);
            ivMusicDel.setVisibility(View.GONE);
        }
    }

    private void startTimer() {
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

    @Override
    public void onProgress() {

    }

    private class Countdown extends CountDownTimer {
        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvRecTime.setText(DateUtil.getTime((int) (millisUntilFinished)));
            int currentProgress = MAX_VID_DURATION - (int) (millisUntilFinished);
            musicProgress.setProgress(Math.round(currentProgress / 1000.0f));
            String hms = Common.intToTime2(Math.round(currentProgress / 1000.0f));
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
                        sendHandler.removeCallbacks(rcRunnable);

                        sendHandler.post(rcRunnable);

                        isPanorama = true;
                        if (isPanorama) {
                            initVideoC();
                            mVideoCapture.setPano(true);
                            num = num.isEmpty() ? "25" : num;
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
                if (!isRecordPrepared) {
                    isMVMode = true;
                    visibleMusic(true);
                }
                break;
            case R.id.iv_add_music:
            case R.id.tv_music_name:
                selsectMusic(null);
                break;
            case R.id.con_music_select:
                if (!selectedMusic) {
                    return;
                }
                // 已选音乐时继续执行删除
            case R.id.iv_music_del:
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
                mHandler.removeMessages(29);
                mHandler.sendEmptyMessage(29);
                break;
            case R.id.con_file:
            case R.id.con_file1:
                openAlbum(v);
                break;
        }
    }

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

        filterNumber = 0;
        splitNumber = 0;
        mStreamView1.setFilter(filterNumber);
        con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
    }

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

    private void setRotate() {
        isRotate = !isRotate;
        if (isRotate) {
            if (isRoker) {
                isRoker = false;
                rokerOff();
                con_hide.setBackgroundResource(R.drawable.mv_game);
            }
            con_rotate.setBackgroundResource(R.mipmap.btn_rotate_press);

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

    private void startGpsUdp() {
        if (clientGPS == null) {
            clientGPS = UDPClientGPS.getInstance();
            clientGPS.registerGpsUdpListener(iGpsListener);
        }
        clientGPS.setUpdate(false);
        clientGPS.startGpsUdp(40);
    }

    private void closeGpsUdp() {
        if (clientGPS != null) {

            clientGPS.setUpdate(false);
            clientGPS.pause();
            clientGPS.unregisterGpsUdpListener(iGpsListener);

            clientGPS.releaseListener();
            clientGPS = null;
        }

    }

    private void refreshText() {
        if (textQueue == null || textQueue.length <= 3) {
            return;
        }
        text_0.setText(BufChangeHex.toHex(textQueue[0]));
        text_1.setText(BufChangeHex.toHex(textQueue[1]));
        text_2.setText(BufChangeHex.toHex(textQueue[2]));
        text_3.setText(BufChangeHex.toHex(textQueue[3]));
    }

    private void setText(byte[] data) {
        if (textQueue == null) {
            int pic[] = {4, 20}; // 4条，每条20字节
            textQueue = ((byte[][]) Array.newInstance(byte.class, pic));
            textQueue[0] = new byte[]{0};
            textQueue[1] = new byte[]{0};
            textQueue[2] = new byte[]{0};
            textQueue[3] = new byte[]{0};

        }
        byte[] bs = new byte[20];
        System.arraycopy(data, 0, bs, 0, 20);
        textQueue[0] = textQueue[1];
        textQueue[1] = textQueue[2];
        textQueue[2] = textQueue[3];
        textQueue[3] = bs;
    }

    private void download(FileInfo info) {
        if (null != mApplication.getUUID() && TextUtils.isEmpty(downloadDir)) {
            downloadDir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH,
                    AppUtils.checkCameraDir(info),
                    "Download", null);
        }

        String savePath = AppUtils.getCameraPath() + File.separator + AppUtils.getLocalPhotoName("te");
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

    private void handlerTaskList(boolean result) {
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
}
