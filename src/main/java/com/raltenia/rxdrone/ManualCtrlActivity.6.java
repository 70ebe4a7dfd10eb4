package com.raltenia.rxdrone;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.fh.hdutil.AppUtils;
import com.fh.util.ActivtyUtil;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.valtetor.view.annotation.ViewInject;
import com.valtetor.view.annotation.event.OnClick;
import com.daldanex.utils.VideoManager;
import com.raltenia.dialog.MasterHelpDialog;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.MicroTrimView;
import com.raltenia.widget.MjpegView;
import com.raltenia.widget.MotionView;
import com.raltenia.widget.RectView;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {
    public MainApplication mApplication;
    private CommandHub mCommandHub;//协议管理对象
    private boolean isFill = true;
    private Bitmap bmp;
    private DisplayMetrics dm;
    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    private int mState;
    private long mExitTime;
    int mStep;//按钮按住的循环步子
    boolean stop;
    boolean canLand;
    private boolean online;//WIFI是否连接
    private boolean sendFlag;//发送线程标识
    private boolean drawline;
    private boolean grayFlag;
    private boolean arm;
    private boolean isVga;
    private boolean isVr;
    private boolean isHold;
    private boolean rightmode;//左右手切换标识
    private boolean isManual = true;//是重力还是触屏模式
    private boolean noCardRecording = false;
    private boolean sendData = true;
    private boolean menuShow;//menu标识
    private boolean Recording;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private boolean flyMode;
    private boolean followPalm;
    private boolean isRoker;
    private int isSpeed;
    private boolean palmVideo;
    private boolean followFaceMode;
    private boolean isRecording;
    private boolean motionPress;
    private boolean classicalSend;
    private int filterNumber;
    private boolean isRotate;
    private boolean isShowPtz;
    private HandlerThread sendThread;//单独处理摇杆数据发送的线程
    private RectView mRectView;
    @ViewInject(R.id.motionView)
    private MotionView motionView;
    private DeviceBroadcastReceiver mReceiver;
    private Handler holdHandler;
    private Handler workHandler;
    private Handler sendHandler;
    private Handler mHandler;
    private Handler timeHandler;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;//显示视频的View
    @ViewInject(R.id.con_calibration)
    private ImageView calibration;
    @ViewInject(R.id.con_roll)
    private ImageView rollView;
    @ViewInject(R.id.con_music)
    private ImageView con_music;
    @ViewInject(R.id.con_menu)
    private ImageView con_menu;
    @ViewInject(R.id.con_hide)
    private ImageView con_hide;
    @ViewInject(R.id.con_speed)
    private ImageView btn_speed;
    @ViewInject(R.id.con_filter)
    private ImageView con_filter;
    @ViewInject(R.id.con_rotate)
    private ImageView con_rotate;
    @ViewInject(R.id.con_return_control)
    private ImageView return_control;
    @ViewInject(R.id.con_rl_stop)
    private RelativeLayout con_stop;
    @ViewInject(R.id.con_ll_trim)
    private LinearLayout ll_trim;
    @ViewInject(R.id.trim_1)
    private MicroTrimView trim1;
    @ViewInject(R.id.trim_2)
    private MicroTrimView trim2;
    @ViewInject(R.id.trim_3)
    private MicroTrimView trim3;
    @ViewInject(R.id.manualView_ma)
    private ManualView manualView;
    @ViewInject(R.id.con_rockercon)
    private ImageView con_rockercon;
    @ViewInject(R.id.con_zhongli)
    private ImageView motionBtn;
    @ViewInject(R.id.con_takeoff)
    private ImageView con_takeoff;
    @ViewInject(R.id.con_land)
    private ImageView con_land;
    @ViewInject(R.id.text_fly)
    private TextView flyText;

    // Switches to face detection once master mode has been entered
    private Runnable masterRunnable = new Runnable() {
        @Override
        public void run() {
            colorG = "R";
            initOpencvMode(2);
            mRectView.setVisibility(View.VISIBLE);
            con_face.setVisibility(View.VISIBLE);
        }
    };

    @OnClick(R.id.con_zhongli)
    private void manualBtnClick(View view) {
        setZhongli();
    }

    private void setZhongli() {
        // Gravity mode starts only from manual mode. motionView gets the isManual value from
        // before the flip.
        if (isManual) {
            motionBtn.setImageResource(R.mipmap.bg_motion_press);
            grayFlag = true;
            motionView.setGrayFlagr(isManual);
            isManual = false;
        } else {
            grayFlag = false;
            motionView.setGrayFlagr(isManual);
            isManual = true;
            // Returning to manual centres only the stick on the side that gravity drove (128,128),
            // chosen by rightmode.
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
        protocol1.setLock(arm);
        holdHandler.postDelayed(holdRunnable, 1000);
    }

    @OnClick(R.id.stop)
    private void stop(View view) {
        protocol1.stop();
        protocolHuiYuan.stop();
        con_takeoff.setVisibility(View.VISIBLE);
        flyText.setText(R.string.take_off);
        con_land.setVisibility(View.GONE);
        holdHandler.postDelayed(holdRunnable, 1000);
    }

    @OnClick(R.id.con_roll)
    private void roll(View view) {
        if (online) {
            protocol1.roll();
            protocolHuiYuan.roll();
            rollView.setImageResource(R.mipmap.bg_roll_press);
            holdHandler.postDelayed(holdRunnable, 1000);
        }
    }

    @OnClick(R.id.up_or_down)
    private void land(View view) {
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

    @ViewInject(R.id.mode_layout)
    private ImageView mode_layout;
    @ViewInject(R.id.text_mode)
    private TextView modeText;
    @ViewInject(R.id.text_on)
    private TextView onText;

    @OnClick(R.id.con_takeoff)
    private void setMode(View v) {
        Dbug.i("PreviewActivityTAG", "setLeftWheelPosition: " + mode_layout.isShown());
        // This command is sent on every tap, before the rear-camera, VR and line-drawing checks.
        mCommandHub.sendCommand("3", "0129", "1");
        if (isVga) {
            ToastUtils.show(R.string.isrear);
        } else if (isVr) {
            ToastUtils.show(R.string.VRMode);
        } else if (drawline) {
            ToastUtils.show(R.string.huaxian);
        } else {
            // Taps less than 1000 ms apart are ignored, so one double tap cannot flip the mode
            // twice.
            if (online && !AppUtils.isFastDoubleClick(1000)) {
                // flyMode flips before the dialog opens. Confirming keeps it false (master mode),
                // and cancelling sets it back to true.
                flyMode = !flyMode;
                // Removing any queued rcRunnable first leaves at most one pending post, one second
                // out.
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
                    // Cancels a masterRunnable still queued from master mode, so it cannot turn
                    // face detection back on after flight mode is restored.
                    mHandler.removeCallbacks(masterRunnable);
                } else {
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
                                // OpenCV mode 1 is set now. masterRunnable switches it to mode 2
                                // and shows the face overlay 1500 ms later.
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
        if (online) {
            protocol1.calibration();
            protocolHuiYuan.calibration();
            calibration.setImageResource(R.drawable.calibra_nomall_pre);
            // Both protocol objects were updated above, so whichever one isQuanzhi selects holds
            // the calibration request.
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
        // The menu toggles only in flight mode. Otherwise the flag is forced to false and nothing
        // is shown or hidden.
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

    @ViewInject(R.id.con_palm)
    private ImageView open_palmVideo;
    @ViewInject(R.id.con_palm_follow)
    private ImageView palm_follow;

    @OnClick(R.id.con_palm_follow)
    private void setPalmFollow(View view) {
        if (online) {
            // Camera type 2 refuses palm follow with the rear-camera message and leaves every flag
            // unchanged.
            if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
                ToastUtils.show(R.string.isrear);
            } else {
                open_palmVideo.setImageResource(R.mipmap.bg_palm1);
                // Palm follow and palm video are exclusive, so entering either path turns palm
                // video off.
                palmVideo = false;
                followPalm = !followPalm;
                if (followPalm) {
                    modeText.setText(R.string.hand_mode);
                    mRectView.setLines(false);
                    palm_follow.setImageResource(R.mipmap.bg_palm_pre);
                    mRectView.setVisibility(View.VISIBLE);
                    // Detection starts only when hand detection is not already running, which
                    // avoids a second start.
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
            mCommandHub.requestStatus("1", "3100");
            // mState 0 sends "1", and any other value sends "0". The status request just before
            // does not change mState here.
            if (mState == 0) {
                mCommandHub.sendCommand("1", "3100", "1");
            } else {
                mCommandHub.sendCommand("1", "3100", "0");
            }
        }
    }

    @OnClick(R.id.con_rockercon)
    private void rockercon(View view) {
        if (!drawline) {
            isRoker = !isRoker;
            if (isRoker) {
                mCommandHub.sendCommand("3", "068", "1");
                mCommandHub.sendCommand("3", "0129", "1");
                sendData = true;
                // The send runnable is rescheduled the same way as in setMode, so repeated toggles
                // never stack posts.
                sendHandler.removeCallbacks(rcRunnable);
                sendHandler.postDelayed(rcRunnable, 1000);
                rokerOn();
            } else {
                sendData = false;
                rokerOff();
            }
            // Switching the rocker either way also leaves face detection if it is running.
            if (mDetectionFace) {
                returnControl(null);
            }
        }
    }

    public void rokerOn() {
        onText.setText(R.string.on);
        con_stop.setVisibility(View.VISIBLE);
        // The trim controls appear only when WIFI_Name is 3. rokerOff hides them without checking.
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
        // Channel3 becomes 0 in hold mode and -128 otherwise, applied each time the rocker is
        // turned on.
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

    public void motionViewInit() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        motionView.startSensor();
        motionView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                if (msg.what == 131077) {
                    Bundle bu = msg.getData();
                    // Masking with 255 turns the signed byte into 0..255, so a raw -128 becomes
                    // 128, the centre value used elsewhere.
                    int x = bu.getByte("Channel1") & 255;
                    // The subtraction binds before the mask, so this is (255 - raw) & 255, which
                    // flips the unsigned value of Channel2. A raw byte of -1 (unsigned 255) gives
                    // 256 & 255 = 0, and a raw 0 gives 255.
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
                                // 255 - y undoes the flip from above, so the rudder is drawn at
                                // the raw channel position while the protocol gets the
                                // speed-scaled flipped value.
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

                    // While the stick is held and no step is flagged, Channel1 is pinned at -128.
                    // Every 70th such callback also resets Channel2 to -128, and mStep restarts at
                    // 0.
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
                        // A flagged step restarts the 70-callback count used in the branch above.
                        mStep = 0;
                        System.out.println("跟随的值===================" + y);
                        // Bands for y: 191..255 gives -56, 171..190 gives -86, 0..50 gives 80.
                        // Everything else, including 51..170, falls to -128.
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

                        // Every callback with step set sends the current packet 140 times in a row
                        // on this thread. isQuanzhi decides which of the two protocol objects is
                        // packed.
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

    /**
     * Builds a rect covering the full display size. It is called again after every configuration
     * change.
     */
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

    String colorG;
    private Bitmap mBitmap;

    public String getCurSysDate() {
        // Pattern gives a 15-character stamp: eight digits, an underscore, six digits. It uses the
        // default locale and time zone.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sDateFormat.format(new Date());
        return date;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown;
        // The first back press, or any press more than 2000 ms after the last toast, only shows
        // the toast and is consumed. A second press within 2000 ms goes to the default handling.
        // Because mExitTime starts at 0, the first press always shows the toast.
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
        if (noCardRecording || isRecording) {
            takeVideo(null);
        }
        if (!flyMode) {

        }
        // Filter, filter index and rotation go back to defaults on every pause, so the preview
        // resumes unfiltered and unrotated.
        con_filter.setBackgroundResource(R.mipmap.bg_filter_select);
        mjpegView.setFilterMode(false);
        mjpegView.setFilter(0);
        filterNumber = 0;
        // Drops any pending xuanRunnable so it cannot rotate the view after the reset below.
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
        // Message 1 is queued on workHandler, and the palm and mode state is reset, so a restart
        // begins in flight mode with hand features off.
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
        // The sensor is finished only while gravity mode is active, matching setZhongli, which
        // leaves manual mode to enter it.
        if (!isManual) {
            motionView.finishSensor();
        }
        tryToStop();
        classicalSend = false;
        Recording = false;
        sendFlag = false;
        sendData = false;
        mDetectionHand = false;
        mDetectionFace = false;
        classicalSend = false;
        // The receiver is unregistered from the application context. Android throws
        // IllegalArgumentException if it is not registered there.
        getApplication().unregisterReceiver(mReceiver);
        // Pending work is cleared before the send looper quits, so no queued runnable runs against
        // a destroyed activity.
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
        sendThread.getLooper().quit();
        sendThread.quit();
        super.onDestroy();
    }

}
