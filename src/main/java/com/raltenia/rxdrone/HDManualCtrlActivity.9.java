package com.raltenia.rxdrone;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.task.UDPClientGPS;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.utils.VideoManager;
import com.raltenia.dialog.MasterHelpDialog;
import com.raltenia.widget.AvcDecoder;
import com.raltenia.widget.LeftRockerBgView;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.MicroTrimView;
import com.raltenia.widget.RectView;
import com.raltenia.widget.RenderImageThread;

/**
 * @see 高清 手动
 */
public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {

    private boolean isRoker;
    private boolean isMotion;
    /** 摇杆控制 Timer */
    private Runnable rcRunnable;
    private boolean rightmode;
    private boolean isHold;
    @Bind(R.id.mode_layout)
    ImageView mode_layout;
    @Bind(R.id.ptz_layout)
    RelativeLayout ptz_layout;
    @Bind(R.id.con_takeoff)
    ImageView con_takeoff;
    @Bind(R.id.con_land)
    ImageView con_land;
    @Bind(R.id.con_rockercon)
    ImageView con_rockercon;
    @Bind(R.id.con_drawline)
    ImageView con_drawline;
    @Bind(R.id.con_nohead)
    ImageView onhead;
    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;
    @Bind(R.id.hd_con_vga2)
    ImageView switchCamera2;
    @Bind(R.id.con_video)
    ImageView takevideo;

    @Bind(R.id.hd_ac)
    RelativeLayout hd_ac;
    @Bind(R.id.con_speed)
    ImageView btn_speed;
    @Bind(R.id.con_backc)
    ImageView con_backc;
    @Bind(R.id.con_zhongli)
    ImageView zhongliBtn;
    private boolean isVr;
    @Bind(R.id.con_filter)
    ImageView con_filter;

    private boolean isRecordPrepared;
    @Bind(R.id.con_rl_stop)
    RelativeLayout con_stop;
    @Bind(R.id.con_ll_trim)
    LinearLayout ll_trim;
    @Bind(R.id.trim_1)
    MicroTrimView trim1;
    @Bind(R.id.trim_2)
    MicroTrimView trim2;
    @Bind(R.id.trim_3)
    MicroTrimView trim3;
    @Bind(R.id.trim_4)
    MicroTrimView trim4;
    @Bind(R.id.con_rotate)
    ImageView con_rotate;
    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;
    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.rl_manualview)
    RelativeLayout rl_manual;
    @Bind(R.id.con_palm)
    ImageView open_palmVideo;
    @Bind(R.id.con_palm_follow)
    ImageView palm_follow;
    @Bind(R.id.con_hide)
    ImageView con_hide;
    @Bind(R.id.con_music)
    ImageView con_music;
    @Bind(R.id.con_file)
    ImageView con_file;
    @Bind(R.id.con_file1)
    ImageView con_file1;
    @Bind(R.id.con_music_select)
    ImageView con_music_select;
    @Bind(R.id.tv_music_name)
    TextView tvMusicName;
    @Bind(R.id.text_file)
    TextView fileText;
    @Bind(R.id.text_fly)
    TextView flyText;
    @Bind(R.id.text_mode)
    TextView modeText;
    @Bind(R.id.text_on)
    TextView onText;
    @Bind(R.id.con_menu)
    ImageView con_menu;
    @Bind(R.id.con_return_control)
    ImageView return_control;
    @Bind(R.id.con_calibration)
    ImageView calibration;
    @Bind(R.id.rocker_hide)
    RelativeLayout rocker_hide;
    private boolean drawline;
    private boolean clickButton;
    private boolean isVga;
    boolean canLand;
    private Handler sendHandler;
    private boolean isFrontCamera;
    private boolean isSwitchCamera;
    private boolean menuShow;
    private boolean flyMode;
    private boolean isShowPtz;
    private RectView mRectView;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private String colorG;
    private boolean candete;
    private boolean decodecRunning;
    private boolean followPalm;
    private boolean chooseFix;
    private boolean palmVideo;
    private boolean online;
    private AvcDecoder mAvcDecoder;
    private MediaScannerConnection mMediaScannerConnection;
    private boolean isFix;
    boolean rockerOff;

    @Bind(R.id.waitting)
    TextView waitting;
    private Runnable switchCameraRunnable;
    private Handler workHandler;
    private int timeR;
    private boolean followFaceMode;

    public static MainApplication mApplication;

    private UDPClientGPS clientGPS;
    private int operationgMode;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    Runnable holdRunnable;
    private final Handler mHandler;
    private int i;

    /**
     * 无头模式
     *
     * @param v
     */
    @OnClick(R.id.con_nohead)
    void onHead(View v) {
        if (online) {
            // This toggles only while online, so the icon cannot go out of step with a drone that
            // never got the command.
            nohead = !nohead;
            if (nohead) {
                onhead.setImageResource(R.mipmap.btn_headless_mode_pre);
                // Both the current and the older no-head encodings are set on protocol1, so either
                // device type gets the change.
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

    private boolean nohead;

    private void openAlbum(View v) {
        // The camera folder is scanned twice, with false and then true, before the album opens so
        // new media is listed.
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
            // The static render flags are shared with the render thread, so music/MV mode also
            // changes how frames are drawn.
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
            // The pan-tilt panel comes back only when the menu is closed, since the menu takes the
            // same space.
            if (!menuShow) {
                ptz_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void switchCamera() {
        // Camera switching is skipped for WIFI_Name 1. Otherwise the switch is debounced: each
        // call reposts the runnable 300 ms later.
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
        // Flip is refused for the rear camera and in picture-in-picture mode, with a different
        // message for each.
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
            // The one-key flags are set on both protocols, so the command goes out whichever
            // protocol the connected device uses.
            protocol1.setOneKeyFly(true);
            protocolHuiYuan.setOneKeyFly(true);
            sendControlCmd();
            con_takeoff.setVisibility(View.GONE);
            con_land.setVisibility(View.VISIBLE);
            flyText.setText(R.string.con_land);
            // Any pending hold runnable is cancelled before rescheduling, so several taps within
            // the 1 s window run it only once.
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
        // Master mode and palm features are not available when the stream is 1080.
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
        // Palm follow and palm video are closed first, because each toggles its own state when
        // called again. They must not stay on across a mode change.
        if (followPalm) setPalmFollow(null);
        if (palmVideo) openPalmVideo(null);
        // The fast-click guard comes after palm modes are closed, so a rejected double tap still
        // leaves those modes off.
        if (AppUtils.isFastDoubleClick(1000)) {
            return;
        }
        // The mode flips before the master-mode dialog opens. If the user declines, the listener
        // sets flyMode back to true to undo the flip.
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
            // Message 24 is queued 1200 ms after entering master mode. It is removed here so a
            // pending one cannot fire once fly mode is back.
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
                        // Message 24 is delayed, so decoding and face detection have started
                        // before it is handled.
                        mHandler.sendEmptyMessageDelayed(24, 1200);
                        modeText.setText(R.string.master_mode);
                        resetRS();
                    } else {
                        // This restores fly mode when the dialog is cancelled, matching the flip
                        // made before the dialog opened.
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
            // This runs the hold runnable 940 ms after the calibration command. Unlike takeoff and
            // land, a pending one is not removed first.
            mHandler.postDelayed(holdRunnable, 940);
        }
    }

    @OnClick(R.id.con_fix)
    void changeFix(View v) {
        if (isFix) {
            isFrontCamera = !isFrontCamera;
            // Fix mode always asks for a 1280x720 stream. Only the camera choice changes between
            // front (type 1) and rear (type 2).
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
        // The current stream is closed before the picture-in-picture flag toggles. Message 26 is
        // posted after 100 ms so the close has time to run first.
        closeRTS(6);
        timeR = 0;
        chooseFix = !chooseFix;
        isFrontCamera = true;
        // Any pending message 26 is dropped first, so fast repeated taps leave only one scheduled
        // switch.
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
        // Palm video and palm follow exclude each other. Follow is reset and its icon cleared
        // before the video flag is applied.
        palmVideo = !palmVideo;
        palm_follow.setImageResource(R.mipmap.bg_palm);
        followPalm = false;
        if (palmVideo) {
            candete = true;
            mRectView.setLines(true);
            open_palmVideo.setImageResource(R.mipmap.bg_palm1_press);
            mRectView.setVisibility(View.VISIBLE);
            // Decoding and hand detection start only if hand detection is not already running, so
            // a second start is avoided.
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
        // The rocker is turned off before palm follow changes state, because the drone is steered
        // by the palm instead of the sticks.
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
        // Face detection runs only in master mode (flyMode false), so switching back through
        // setMode ends it before the rocker takes over.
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
        // The flag is flipped only after a face or palm mode has been left, so the rocker never
        // starts on top of an active detection mode.
        this.isRoker = !this.isRoker;
        if (this.isRoker) {
            sendHandler.removeCallbacks(rcRunnable);
            sendHandler.postDelayed(rcRunnable, 200);
            rockerOff = false;
            rokerOn();
        } else {
            rockerOff = false;
            if (clientGPS != null) {
                // On rocker off, the GPS client gets the protocol's zero package as both rocker
                // data and send data, so the last stick values are not resent.
                this.clientGPS.setRockerData(this.protocol1.packageOf0());
                this.clientGPS.setData(this.protocol1.packageOf0());
            }
            // Stopping rcRunnable stops the periodic rocker send. It was scheduled on the same
            // sendHandler when the rocker was turned on.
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
            // 0xFFFFFF80 cast to byte keeps only the low eight bits, so the channel gets 0x80
            // (-128 signed), while hold mode sends 0 instead.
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
        // Trajectory flight is refused while hand or face detection runs, and setMode and
        // setPalmFollow refuse in turn while drawline is set, so these modes exclude one another.
        if (mDetectionHand || mDetectionFace) {
            ToastUtils.show(R.string.dete_mode);
            return;
        }
        drawline = !drawline;
        if (drawline) {
            // Trajectory flight forces the rocker flag on without calling rokerOn, so the rocker
            // UI state is set up here by hand instead.
            if (!isRoker) isRoker = true;
            // Gravity (motion) control is switched off while drawing a line, so the two input
            // sources never drive the manual view at the same time.
            if (isMotion) {
                isMotion = false;
                manualView.setMotionPress(isMotion);
                zhongliBtn.setImageResource(R.mipmap.bg_motion);
            }
            sendHandler.removeCallbacks(rcRunnable);
            // The 50 ms start delay here is shorter than the 200 ms used when the rocker is
            // toggled on.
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
            // When leaving trajectory mode with the rocker still on, the rocker display is rebuilt
            // through rokerOn before the fly-mode controls come back.
            if (isRoker) {
                hideFlyMode();
                rokerOn();
            }
            showFlyMode();
            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.drawable.bg_trail);
            // Message 1 goes to the work handler after trajectory mode ends. What that handler
            // does with it is not shown here.
            workHandler.sendEmptyMessage(1);
        }
    }

    @OnClick(R.id.con_back)
    void back(View v) {
        if (isRecordPrepared) {
            // When recording, the video is stopped and the stream closed first. Message 11 is sent
            // 1 s later so those steps can finish before leaving.
            takeVideo(takevideo);
            closeRTS(7);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.obtainMessage(11).sendToTarget();
                }
            }, 1000);
        } else {
            // The activity stays open while the wait indicator shows, so processing is not cut
            // off.
            if (waitting.getVisibility() == View.VISIBLE) {
                ToastUtils.show(R.string.wait_process);
                return;
            }
            finish();
        }
    }


}
