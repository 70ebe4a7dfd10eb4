package com.raltenia.rxdrone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.Util.FileUtil;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.TimeFormate;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import com.raltenia.bean.FileInfo;
import com.raltenia.widget.AvcDecoder;
import com.raltenia.widget.LeftRockerBgView;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.MicroTrimView;
import com.raltenia.widget.MotionView;
import com.raltenia.widget.RectView;

import io.microshow.rxffmpeg.VideoUitls;
import java.io.File;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    private RectView mRectView;

    private LinearLayout hide_layout;

    //摄像头解码器
    private AvcDecoder mAvcDecoder;

    //人脸检测
    private boolean mDetectionFace;
    //手势检测
    private boolean mDetectionHand;
    //解码状态
    private boolean decodecRunning;

    private final Handler mHandler;

    private boolean followFaceMode;  //面部跟随状态
    private boolean palmVideo;      //手势视频
    private boolean followPalm;  //手掌跟随事态
    private boolean menuShow;
    private boolean flyMode;
    private boolean isRoker;
    private boolean longPress;
    private byte channel1, channel2;
    private boolean classicalSend;
    public static MainApplication mApplication;

    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;

    String recordDir;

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
                        // The loop stops when classicalSend goes false, which hideFlyMode sets, or
                        // when longPress goes false. Only the longPress exit also re-centres the
                        // rudder point on the way out.
                        while (classicalSend) {
                            if (longPress) {
                                switch (key) {
                                    case 0: //上
                                        // Up and down write the ends of the 0..255 range on
                                        // channel 3: 255 for up, 0 for down.
                                        protocol1.setChannel3((byte) 255);
                                        break;
                                    case 1: //下
                                        protocol1.setChannel3((byte) 0);
                                        break;
                                    case 2://左
                                        // Left and right, and back and forward, share the same two
                                        // stored values channel1 and channel2. Only the channel
                                        // they are written to differs.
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
                                // With 100 ms between writes, a held button refreshes its channel
                                // about ten times a second.
                                SystemClock.sleep(100);
                            } else {
                                if (rightmode) {
                                    // (128, 128) is the centre of the rudder pad. rightmode
                                    // decides which stick is the movable one, so it also decides
                                    // which stick gets reset.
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
            case MotionEvent.ACTION_UP:  //手指离开屏幕操作
                longPress = false;
                if (thread != null) { //停止线程
                    thread.interrupt();
                }

                if (key == 0 || key == 1) {
                    // (byte) -128 has the bit pattern 0x80, which is 128 when read unsigned. That
                    // is the middle of the 0..255 range used above. Up and down only reset channel
                    // 3; every other key resets channels 1 and 2.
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

                // The unpressed images are restored on both the left and right button sets,
                // whichever key was released.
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

    @Bind(R.id.rocker_hide)
    RelativeLayout rocker_hide;


    @Bind(R.id.con_rockercon)
    ImageView con_rockercon;

    @Bind(R.id.con_zhongli)
    ImageView zhongliBtn;

    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;

    private boolean isMotion;
    @OnClick(R.id.con_zhongli)
    void manualBtnClick(View view){
        // Each click flips motion mode. Both branches below finish by passing the new state to
        // manualView.
        isMotion = !isMotion;
        if(isMotion) {
            zhongliBtn.setImageResource(R.mipmap.bg_motion_press);
            if(operationgMode == 1) {
                rokerOn();
                // isManual is set to true first because setZhongli passes the current value to
                // motionView and then inverts it. After this call, motionView holds true and
                // isManual is false.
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
                // The trim controls are shown only when the device has no rear camera.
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

    /**
     * Sends the current isManual to motionView as its gray flag, then flips isManual. Two calls in
     * a row bring isManual back to where it started. When isManual goes from false to true, the
     * active stick is also re-centred.
     */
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

    private boolean isManual; //是否是手动

    @Bind(R.id.choose_hd)
    ImageView choose_hd;


    @Bind(R.id.con_rl_stop)
    RelativeLayout con_stop;

    @Bind(R.id.con_speed)
    ImageView btn_speed;

    /**
     * When flightMode is true, this stops decoding and face/hand detection, hides the detection
     * rectangle and switches the OpenCV mode to 2. When it is false, it hides the menu and fly
     * controls, switches the mode to 1, restarts decoding and face detection, and queues message
     * 24 after 1.5 s.
     */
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

    @Bind(R.id.con_vr)
    ImageView vr;

    @Bind(R.id.motionView)
    MotionView motionView;

    @Bind(R.id.con_drawline)
    ImageView con_drawline;
    @Bind(R.id.con_fix)
    Button con_fix;
    @Bind(R.id.text_mode)
    TextView modeText;
    @Bind(R.id.text_on)
    TextView onText;
    @Bind(R.id.mode_layout)
    ImageView mode_layout;
    @Bind(R.id.classic_left_layout)
    RelativeLayout classicLeft;

    private SharedPreferences.Editor editor;
    private boolean rightmode;//摇杆是否显示在右边
    private boolean flightMode, isHold, issave;

    /**
     * Reads the "data" preferences. If nothing is stored, the defaults are: flight mode on, sticks
     * on the left, operating mode 2, and a language chosen from the application's getCountry
     * result. hold_mode comes from the launching intent, not from preferences.
     */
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

        // These fixed values replace the ones just read from the device description and
        // preferences. The roll button is therefore always hidden, and the other feature buttons
        // are always allowed.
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
        // commit() writes synchronously on the calling thread and returns only once the write has
        // finished.
        editor.commit();
    }

    @Bind(R.id.con_tips)
    RelativeLayout con_tips;
    @Bind(R.id.tip_text1)
    TextView tip_text1;
    @Bind(R.id.tip_image1)
    ImageView tip_image1;
    @Bind(R.id.tip_text3)
    TextView tip_text3;

    /**
     * Shows the tip layout that fits each operating mode 0 to 3, then queues message 29 after 4 s.
     * Mode 2 hides the first tip text and image completely.
     */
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

    @Bind(R.id.hd_con_rev)
    ImageView hd_con_rev;

    @Bind(R.id.con_return)
    ImageView con_return;

    @Bind(R.id.con_panorama)
    ImageView con_panorama;

    @Bind(R.id.con_nohead)
    ImageView onhead;
    @Bind(R.id.con_palm)
    ImageView open_palmVideo;
    @Bind(R.id.con_palm_follow)
    ImageView palm_follow;
    @Bind(R.id.ptz_layout)
    RelativeLayout ptz_layout;
    @Bind(R.id.con_roll)
    ImageView rollView;

    private boolean isBodyFollowShow = false,isPalmFollowShow = false,isPanoShow = false,isGestureShow = false,isMusicShow = false,isRollShow = false;

    @Bind(R.id.con_body)
    ImageView con_body;
    @Bind(R.id.con_music)
    ImageView con_music;

    @Bind(R.id.hd_con_vga)
    ImageView switchCamera;


    private void showMenu() {
        // When the device has a rear camera, the camera switch takes the place of the roll button.
        // The fix button appears only if hasFix is set.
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
        // Clears menuShow here as well, so every caller leaves the menu state consistent.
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

    @Bind(R.id.manualView) //摇杆
    ManualView manualView;


    private boolean hasFix = false;

    @Bind(R.id.con_ll_trim)
    LinearLayout ll_trim;
    private int languageMode;
    private int operationgMode;

    /**
     * The hidden-rocker layout is prepared only for operating mode 3.
     */
    private void initFlyMode() {
        manualViewInit();
        motionViewInit();
        initClassicalBtn();
        topRudderInit();
        if (operationgMode == 3) {
            hideRockerInit();
        }
    }

    @Bind(R.id.pitch_up_img)   //摇杆方向
    ImageView leftRUp;
    @Bind(R.id.pitch_down_img)
    ImageView leftRDown;
    @Bind(R.id.roll_left_img)
    ImageView leftRLeft;
    @Bind(R.id.roll_right_img)
    ImageView leftRRight;
    @Bind(R.id.left_up_img)
    ImageView leftUp;
    @Bind(R.id.left_down_img)
    ImageView leftDown;
    @Bind(R.id.left_up_imgr)
    ImageView rightUp;
    @Bind(R.id.left_down_imgr)
    ImageView rightDown;
    @Bind(R.id.pitch_up_imgr)
    ImageView rightLUp;
    @Bind(R.id.pitch_down_imgr)
    ImageView rightLDown;
    @Bind(R.id.roll_left_imgr)
    ImageView rightLLeft;
    @Bind(R.id.roll_right_imgr)
    ImageView rightLRight;
    @Bind(R.id.rl_manualview)
            RelativeLayout rl_manual;

    /**
     * Operating modes: 0 shows the classic buttons on the side chosen by rightmode, 1 shows the
     * motion stick plus the top rudder, 2 shows only the stick, and 3 shows the hidden-rocker
     * layout. rokerOn runs only when isRoker was false, so repeated calls do not turn it on twice.
     */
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
            // After 500 ms, if isManual is still true, setZhongli is called once. That sends true
            // to motionView and leaves isManual false.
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
        // Setting classicalSend to false ends any long-press thread on its next check.
        classicalSend = false;
        // The follow and palm icons go back to their idle images only when hand detection is not
        // running.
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

    @Bind(R.id.trim_1)
    MicroTrimView trim1;
    @Bind(R.id.trim_2)
    MicroTrimView trim2;
    @Bind(R.id.trim_3)
    MicroTrimView trim3;
    @Bind(R.id.trim_4)
    MicroTrimView trim4;
    private MicroTrimView.ICallBack trim1CB;
    private MicroTrimView.ICallBack trim2CB;
    private MicroTrimView.ICallBack trim3CB;
    private MicroTrimView.ICallBack trim4CB;

    private void setTrim() {
        // The callbacks are attached before the saved positions are applied.
        trim1.onClickEvent(trim1CB);
        trim2.onClickEvent(trim2CB);
        trim3.onClickEvent(trim3CB);
        trim4.onClickEvent(trim4CB);

        SharedPreferences share = getSharedPreferences("data", Context.MODE_PRIVATE);

        // Saved trim positions are used only when "saveparam" is on. 128 is the centre value when
        // nothing is stored.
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

    /**
     * Reports readiness of the stick that is not fixed to the side chosen by rightmode.
     */
    public boolean getMotionReady() {
        if (rightmode) {
            return manualView.getLeftMotionReady();
        } else {
            return manualView.getRightMotionReady();
        }
    }

    public void fun_switchCamera() {
        // Toggles the camera type between 1 and 2. Any other current value becomes 2 only if it
        // was 1; otherwise it becomes 1.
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
        // Message 17 and canRecord = true undo the busy state that was set before the video job
        // started.
        mHandler.sendEmptyMessage(17);
        canRecord = true;

        if (composeVideoUrl != null) {
            File videoComposedeFile = new File(composeVideoUrl);
            // The original recording is deleted only when the composed file really exists on disk.
            if (videoComposedeFile != null && videoComposedeFile.isFile()) {
                FileUtil.deleteFileWithPath(oldVideoUrl);
                pushData(true, composeVideoUrl);

            }
        }
        // pushData ignores a null path or a missing file, so this call does nothing when there is
        // no output.
        pushData(true, outputVideoUrl);
    }

    @Override
    public void onFailure() {
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        // If processing failed, the unprocessed recording is added to the list instead.
        pushData(true, oldVideoUrl);
    }

    /**
     * flag true adds the file to the recording list with a duration; flag false adds it to the
     * snapshot list. In both cases the media library is notified with the type video/mp4.
     */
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
                    // The cast applies to the duration before the integer division. For example,
                    // 12345 ms becomes 12 s.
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
        // Produces a name such as REC_1700000000000.mp4 in recordDir. The millisecond time keeps
        // names unique between calls that are at least 1 ms apart.
        String currentRecordUrl = recordDir + "/"+ "REC_" + System.currentTimeMillis() + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        // canRecord stays false until the VideoManager callback reaches onSuccess or onFailure.
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).mergeLocationVideo(musicInfo, oldVideoUrl, currentRecordUrl, false);
    }

    private void videoChangeResolutionRatio(String currentRecordUrl) {
        // The "1080P" suffix keeps the output name different from a plain merge result made in the
        // same millisecond.
        String outputVideoUrl = recordDir + "/"+ "REC_" + System.currentTimeMillis() + "1080P" + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).exec(currentRecordUrl, outputVideoUrl);
    }

    private void saveVideoToMP4(String currentRecordUrl) {
        // An empty or null path skips the save without calling VideoManager.
        if (!TextUtils.isEmpty(currentRecordUrl)) {
            Uri url = Uri.parse(currentRecordUrl);
            String outputVideoUrl = recordDir + "/"+ "REC_" + System.currentTimeMillis() + "dp" + ".mp4";
            VideoManager.getInstance(getApplicationContext(), this).saveVideo(url, outputVideoUrl);
        }
    }

}
