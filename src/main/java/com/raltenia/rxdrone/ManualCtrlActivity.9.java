package com.raltenia.rxdrone;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Util.FileUtil;
import com.fh.util.Common;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.valtetor.ViewUtils;
import com.valtetor.view.annotation.ViewInject;
import com.daldanex.bean.Song;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.VideoManager;
import com.raltenia.widget.LeftRockerBgView;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.MicroTrimView;
import com.raltenia.widget.MjpegView;
import com.raltenia.widget.MyProgressBar;
import com.raltenia.widget.RectView;
import com.raltenia.widget.RockerBgView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manual-control screen: shows the MJPEG stream, switches between flight mode and master mode,
 * turns detection rectangles into channel values in protocol1, and records video with optional
 * music merged in afterwards.
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand,
        OnRecordListener, VideoManager.Callback {

    @ViewInject(R.id.ptz_layout)
    private RelativeLayout ptz_layout;

    //专家模式
    @ViewInject(R.id.mode_layout)
    private ImageView mode_layout;

    //on/off文字
    @ViewInject(R.id.text_on)
    private TextView onText;

    //模式文字（飞行模式/专家模式）
    @ViewInject(R.id.text_mode)
    private TextView modeText;

    //视频流
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;

    //绘制矩形框
    private RectView mRectView;

    //视角调整按钮
    @ViewInject(R.id.con_roll)
    private ImageView rollView;

    //视角开关
    @ViewInject(R.id.con_vga)
    private ImageView switchCamera;

    //录像
    @ViewInject(R.id.con_video)
    private ImageView takevideo;
    @ViewInject(R.id.rl_rec_time)
    private RelativeLayout rl_rec_time;
    @ViewInject(R.id.con_return)
    private ImageView con_return;

    @ViewInject(R.id.con_music)
    private ImageView con_music;

    @ViewInject(R.id.con_speed)
    private ImageView btn_speed;

    @ViewInject(R.id.motion_left_ma)
    private Button leftmotion;
    @ViewInject(R.id.motion_right_ma)
    private Button rightmotion;
    @ViewInject(R.id.classic_left_layout_ma)
    private RelativeLayout classicLeft;
    @ViewInject(R.id.classic_right_layout_ma)
    private RelativeLayout classicRight;
    @ViewInject(R.id.topRudder_ma)
    private LeftRockerBgView topRudder;
    @ViewInject(R.id.rl_manualview_ma)
    private RelativeLayout rl_manual;
    @ViewInject(R.id.manualView_ma)
    private ManualView manualView;
    @ViewInject(R.id.righthand_classic_left_layout_ma)
    private RelativeLayout rightClassicLeft;
    @ViewInject(R.id.righthand_classic_right_layout_ma)
    private RelativeLayout rightClassicRight;
    @ViewInject(R.id.rocker_hide)
    private RelativeLayout rocker_hide;
    @ViewInject(R.id.con_palm)
    private ImageView open_palmVideo;
    @ViewInject(R.id.con_fix)
    private Button con_fix;

    @ViewInject((R.id.con_body))
    private ImageView con_body;
    @ViewInject(R.id.con_drawline)
    private ImageView con_drawline;
    @ViewInject(R.id.con_nohead)
    private ImageView onhead;
    @ViewInject(R.id.con_vr)
    private ImageView vr;
    private LinearLayout hide_layout;
    @ViewInject(R.id.con_face)
    private ImageView con_face;
    @ViewInject(R.id.con_palm_follow)
    private ImageView palm_follow;

    @ViewInject(R.id.trim_1)
    private MicroTrimView trim1;
    @ViewInject(R.id.trim_2)
    private MicroTrimView trim2;
    @ViewInject(R.id.trim_3)
    private MicroTrimView trim3;

    private CommandHub mCommandHub;
    private boolean canRecord;
    private Handler hRecFlag;
    private Handler hRecTime;
    private MyProgressBar download_progress;
    private boolean rightmode; //左右手模式
    private RockerBgView leftRudder_hide;
    private RockerBgView rightRudder_hide;
    @ViewInject(R.id.waitting)
    TextView waitting;
    @ViewInject(R.id.current_time)
    TextView current_time;
    @ViewInject(R.id.total_time)
    TextView total_time;
    private SeekBar musicProgress;

    @ViewInject(R.id.con_rev)
    private ImageView con_rev;

    private boolean menuShow;
    private boolean isRoker;
    public MainApplication mApplication;
    /**
     * action send wifi data protocol thread
     **/
    private HandlerThread sendThread;
    private Handler workHandler;

    private long lastSendTime;
    private int secondCount = 0;

    private boolean hasFix = false;
    /**
     * Channel values written here by sendFollowData are held only briefly; delayed workHandler
     * messages restore them.
     */
    private Protocol1 protocol1 = new Protocol1();
    private boolean isManual = true;
    private boolean flightMode = true;
    private boolean followPalm;
    private boolean flyMode;
    private boolean classicalSend;

    private void showMenu() {
        // WIFI_Name 3 skips the palm-follow, mode, body and camera buttons; con_fix additionally
        // needs WIFI_Name other than 1 and hasFix.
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

    public void showMode() {
        // Both commands are sent on every call, before either branch runs.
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
            // Face detection starts at once in opencv mode 1; 1.5 s later masterRunnable switches
            // to mode 2 and shows the rectangle and face button.
            mHandler.postDelayed(masterRunnable, 1500);
            startDetectionFace();
        }
    }

    private Runnable masterRunnable = new Runnable() {
        @Override
        public void run() {
            colorG = "R";
            initOpencvMode(2);
            mRectView.setVisibility(View.VISIBLE);
            con_face.setVisibility(View.VISIBLE);
        }
    };


    //初始化飞行模式界面
    private void initFlyMode() {
        manualViewInit();
        // Mode 2 needs no setup here; showFlyMode calls manualViewInit for it. Modes 0 and 1
        // initialise the same two views in opposite order.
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

            // Runs once, 1 s later, on the Timer's own thread rather than the main thread, and
            // only if isManual is still true by then. Each entry into mode 1 creates a new Timer.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (isManual) {
                        setZhongli();
                    }
                }
            };
            Timer tm = new Timer();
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

    private void hideFlyMode() {
        classicalSend = false;
        con_face.setImageResource(R.mipmap.bg_body);
        palm_follow.setImageResource(R.mipmap.bg_palm);
        open_palmVideo.setImageResource(R.mipmap.bg_palm1);
        // These views are hidden for every operating mode; the branches below hide only what each
        // mode showed.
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

    private float pScreenWidth;
    private float initWidth;
    private float initHeight;
    private float cBodyWidth;
    private float cPalmWidth;

    /**
     * Detection rectangle touch listener
     **/
    View.OnTouchListener onRectTouch;
    View.OnTouchListener viewTouch;
    /**
     * Selects the control layout: 0 and 1 use the top rudder, 2 is the no-head layout, 3 uses the
     * hidden rockers.
     */
    private int operationgMode;
    private boolean palmVideo;

    private Handler mHandler;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private boolean followFaceMode;

    /**
     * 录像时间刷新线程
     **/
    Runnable recTimeThread;

    /**
     * 录像flag闪烁线程
     **/
    Runnable recFlagThread;

    /**
     * Turns a detection rectangle into steering values. Each value is held for roughly 100 ms
     * before a delayed message restores it.
     */
    private void sendFollowData(Rect rectDete) {
        if (workHandler != null || sendThread.getLooper() == null) {
            Dbug.i("akaka", "sendFollowData: " + (System.currentTimeMillis() - lastSendTime));
            lastSendTime = System.currentTimeMillis();
            int w = rectDete.right - rectDete.left;
            int h = rectDete.bottom - rectDete.top;
            // Rectangles smaller than 20 px in both width and height are ignored.
            if (w < 20 && h < 20)
                return;
            // A rectangle larger than three quarters of the screen in both directions is also
            // ignored.
            if (w > mApplication.screenWidth * 3.0f / 4 && h > mApplication.screenHeight * 3.0f / 4) {
                return;
            }
            // Pending restore messages from the previous rectangle are dropped, so only the newest
            // rectangle's restore timers stay queued.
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
                // The 80 px lift is skipped if it would put the point above 50. With top 100 and h
                // 100 the centre is 150, giving 70. With top 40 and h 60 the centre is 70; 70 - 80
                // is below 50, so 70 is kept.
                centerH = rectDete.top + h / 2 - 80 < 50 ? rectDete.top + h / 2 : rectDete.top + h / 2 - 80;
                initRectSized = cBodyWidth;
            }
            if (flyMode) {
                int rectX = 128;
                // 128 is neutral. The centre is mapped to 0..255 only outside an 80 px dead band
                // around pScreenWidth. For example, with screenWidth 1280 and centerW 320 the
                // value is 64.
                if (centerW < pScreenWidth - 80 && centerW > 0) {
                    rectX = (int) (centerW * 256 / mApplication.screenWidth);
                } else if (centerW > pScreenWidth + 80 && centerW < mApplication.screenWidth) {
                    rectX = (int) (centerW * 256 / mApplication.screenWidth);
                }
                protocol1.setChannel4(rectX, 7);
                //保持跟踪100毫秒后恢复正常的4通道参数
                workHandler.sendEmptyMessageDelayed(1, 100);
            } else {
                // Outside fly mode the dead band is 70 px, and the rectangle width also drives
                // channel 2 forward or back.
                int rectX = 128, rectU = 128;
                if (centerW < pScreenWidth - 70 && centerW > 0) {
                    rectX = (int) (centerW * 256 / mApplication.screenWidth);
                } else if (centerW > pScreenWidth + 70 && centerW < mApplication.screenWidth) {
                    rectX = (int) (centerW * 256 / mApplication.screenWidth);
                }
                protocol1.setChannel4(rectX, 6);
                //前后
                if (w < initRectSized - 30 && w > 50) {
                    rectU = (int) (128 + (initRectSized - w) * 128 / initRectSized);
                } else if (w > initRectSized + 30 && w < 2 * initRectSized) {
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
            // Below the ±30 px band around initHeight the value scales toward 0 at the screen
            // bottom; above it, toward 256 at the top. With screenHeight 720 and initHeight 360,
            // centerH 500 gives 85 and centerH 165 gives 192.
            if (centerH > initHeight + 30 && centerH < mApplication.screenHeight) {
                h1 = (int) (128 * (mApplication.screenHeight - centerH) / (mApplication.screenHeight - initHeight - 30));
            }else if (centerH < initHeight - 30 && centerH>0)
                h1 = (int) (256 - 128 * (centerH / (initHeight - 30)));
            else
                Dbug.i("gestureData上下Reset", centerH + " " + initHeight + "= Reset");
            // Channel 3 is written on every accepted rectangle, including 128 inside the dead
            // band.
            protocol1.setChannel3(h1, 5);
            //保持100毫秒后恢复正常3通道数据
            workHandler.sendEmptyMessageDelayed(22, 100);
        }
    }

    private void initView() {
        // Must run before any @ViewInject field is used; mjpegView is used just below.
        ViewUtils.inject(this);
        mRectView = (RectView) findViewById(R.id.rect_view_ma);
        hide_layout = (LinearLayout) findViewById(R.id.hide_layout);
        leftRudder_hide = (RockerBgView) findViewById(R.id.leftRudder_hide);
        rightRudder_hide = (RockerBgView) findViewById(R.id.rightRudder_hide);
        musicProgress = (SeekBar) findViewById(R.id.music_player_progress);

        // setOnTouchListener receives the current field values, so viewTouch and onRectTouch must
        // already be assigned; assigning them later does not register them.
        mjpegView.setOnTouchListener(viewTouch);
        mRectView.setOnTouchListener(onRectTouch);
        download_progress = (MyProgressBar) findViewById(R.id.download_progress);
    }

    private void visibleView() {
        // The switch value is fixed at 1, so only ptz_layout is hidden.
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

    String recordDir;

    private void initFile() {
        File sdCardDir = Environment.getExternalStorageDirectory();
        // Every recording output path below is built from recordDir, so this must run before
        // recording or merging.
        recordDir = sdCardDir.getPath() + "/DCIM/Camera";
        File file = new File(recordDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void showVideoUI()
    {
        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);
        takevideo.setImageResource(R.drawable.btn_video_start);
        // Without music, recTimeThread updates the elapsed time. With music, the progress bar
        // covers the song length in seconds (185000 ms gives 185), and a countdown and playback
        // start together.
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
        takevideo.setImageResource(R.drawable.btn_video_suspended);
        rl_rec_time.setVisibility(View.GONE);
        hRecFlag.removeCallbacks(recFlagThread);
        // Reset so the next recording counts from zero.
        secondCount=0;
        if (!selectedMusic)
            hRecTime.removeCallbacks(recTimeThread);
        else {
            cancelTimer();
            MusicControlUtils.getInstance().cmd_stop(this);
        }
    }
    String oldVideoUrl;

    private void mergeLocationVideo(Song songLocat) {
        String outVideoUrl = recordDir + "/REC_" + System.currentTimeMillis() + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        // Recording stays disabled until VideoManager reports onSuccess or onFailure.
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(),this).mergeLocationVideo(songLocat,oldVideoUrl,outVideoUrl,false);
    }

    private void videoChangeResolutionRatio(String oldVideoUrl) {
        String outVideoUrl = recordDir + "/REC_" + System.currentTimeMillis() +"1080P"+ ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(),this).exec(oldVideoUrl,outVideoUrl);
    }

    private void saveVideoToMP4(String videoPath) {
        if (!TextUtils.isEmpty(videoPath)) {
            Uri uri = Uri.parse(videoPath);
            Dbug.i("uri","saveVideoToMP4: "+uri);
            String outputVideoUrl = recordDir + "/REC_" + System.currentTimeMillis() + "dp" + ".mp4";
            VideoManager.getInstance(getApplicationContext(),this).saveVideo(uri,outputVideoUrl);
        }
    }

    Song song;
    public int MAX_VID_DURATION;
    private Countdown mCountdown;
    boolean selectedMusic;

    private void startTimer() {
        // An existing countdown is reused. cancelTimer nulls it, so the next start builds one from
        // the current MAX_VID_DURATION.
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
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                // Only a RESULT_OK result that carries a Song under "data" selects music; other
                // results leave song unchanged.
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

    @Override
    public void onSuccess(String out1video, String outVideoUrl) {
        // Both callbacks send message 17 and re-enable recording.
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        if (out1video != null ){
            Dbug.i("rxffmpeg","视频删除");
            File video1 = new File(out1video);
            // The source recording is deleted and the intermediate file published only if
            // out1video exists as a file. outVideoUrl is always published.
            if (video1 != null && video1.isFile()){
                FileUtil.deleteFileWithPath(oldVideoUrl);
                Dbug.i("rxffmpeg","视频删除"+":"+oldVideoUrl);
                pushData(true,out1video);
            }
        }
        pushData(true,outVideoUrl);
    }

    @Override
    public void onFailure() {
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        // When processing fails, the unprocessed recording is published instead.
        pushData(true,oldVideoUrl);
    }

    @Override
    public void onProgress() {
        Dbug.i("rxffmpeg","onProgress");
    }
}
