package com.raltenia.rxdrone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ShootSoundTask;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.daldanex.utils.VideoManager;
import com.raltenia.service.hdservice.CommunicationService;
import com.raltenia.widget.IjkVideoView;
import com.raltenia.widget.LeftRockerBgView;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.RockerBgView;
import com.raltenia.widget.media.VideoTextureRenderer;
import java.io.File;
import java.nio.IntBuffer;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    public static MainApplication mApplication;
    private final Handler mHandler;
    String KEY_SERVICE_CMD;
    private int i_wifi_code;
    private boolean isStarted;
    //region IActions
    @Bind(R.id.hd_ac)
    RelativeLayout hd_ac;
    private boolean online;
    @Bind(R.id.con_speed)
    ImageView btn_speed;
    @Bind(R.id.waitting)
    TextView waitting;

    @Bind(R.id.gesture_thum)
    ImageView gesture_thum;

    private String savePathOfmpeg = "";
    private int pictureWidth;
    private int pictureHeight;
    private int videoWidth;
    private int videoHeight;
    private boolean aWait;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private boolean isRecordPrepared;
    private int speed;
    private int isSpeed;
    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {

        }
    };
    private float videoScale;
    private float videoAngle;
    Runnable holdRunnable;
    private Runnable thumRunnable;
    private Bitmap bmp;
    public IjkVideoView mStreamView1;
    private String news;
    private Handler sendHandler;
    private Handler workHandler;
    private boolean isFrontCamera;
    private boolean isRecording;
    private boolean lost_net;
    private boolean isMVMode;
    //region RocherBgView....
    @Bind(R.id.topRudder)
    LeftRockerBgView topRudder;
    /**
     * 下区域图标实例化
     */
    @Bind(R.id.left_up_img)
    ImageView leftUp;
    @Bind(R.id.left_down_img)
    ImageView leftDown;
    @Bind(R.id.roll_right_img)
    ImageView leftRRight;
    @Bind(R.id.roll_left_img)
    ImageView leftRLeft;
    @Bind(R.id.pitch_down_img)
    ImageView leftRDown;
    @Bind(R.id.pitch_up_img)
    ImageView leftRUp;
    @Bind(R.id.left_up_imgr)
    ImageView rightUp;
    @Bind(R.id.left_down_imgr)
    ImageView rightDown;
    @Bind(R.id.roll_right_imgr)
    ImageView rightLRight;
    @Bind(R.id.roll_left_imgr)
    ImageView rightLLeft;
    @Bind(R.id.pitch_down_imgr)
    ImageView rightLDown;
    @Bind(R.id.pitch_up_imgr)
    ImageView rightLUp;
    /**
     * 需要切换的遥感宝
     */
    RockerBgView leftRudder_hide;
    RockerBgView rightRudder_hide;
    //endregion...
    /**
     * 起飞按钮
     */
    @Bind(R.id.con_takeoff)
    ImageView con_takeoff;
    /**
     * 降落按钮
     */
    @Bind(R.id.con_land)
    ImageView con_land;
    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.text_fly)
    TextView flyText;
    private float pivotoldX;
    private float pivotoldY;
    private boolean flyMode;
    //endregion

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

    /**
     * The packet comes from ProtocolOfQuanzhi when MainApplication.isQuanzhi is set, otherwise
     * from Protocol1. It is sent hex-encoded as DRONE_DATA under topic FLIGHT_CONTROL with a PUT
     * operation.
     */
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

    private byte channel1;
    private byte channel2;
    private int channel;

    @OnClick(R.id.con_action)
    void takeVideo(View view) {
        if (!online) {
            return;
        }
        // Repeated taps within 1500 ms are ignored. Queued 2560 messages are removed before one is
        // sent, so only a single record toggle is pending.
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
        // Pixel-readback capture runs only in MV mode when the renderer can read pixels; otherwise
        // the handler path (message 2561) takes the photo and a shutter sound plays.
        if (isMVMode && MainApplication.hasReadPixel) {
            if (!isRecording) {
                ToastUtils.show("Taking...");
                mStreamView1.setVideoSize(mStreamView1.getWidth(), mStreamView1.getHeight(), videoWidth, videoHeight);
                mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {
                    @Override
                    public void onBuffer(IntBuffer buffer) {
                        // Decoding, scaling and writing the JPEG happen off the renderer callback
                        // thread. View updates go back to the UI thread through runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String fileName = AppUtils.getLocalPhotoName();
                                String dscFile = AppUtils.getCameraPath() + File.separator
                                        + fileName;
                                // savePathOfmpeg is written from the worker thread. It holds the
                                // path of the most recent capture.
                                savePathOfmpeg = dscFile;
                                // The bitmap must match the view's own width and height, because
                                // the buffer holds pixels at the view size set by setVideoSize
                                // above.
                                Bitmap dscData = Bitmap.createBitmap(mStreamView1.getWidth(), mStreamView1.getHeight(), Bitmap.Config.ARGB_8888);
                                // copyPixelsFromBuffer reads from the buffer's current position,
                                // so the buffer is rewound first; without this a reused buffer
                                // would copy from its end and fail.
                                buffer.rewind();
                                dscData.copyPixelsFromBuffer(buffer);
                                Bitmap dscDataBmp;
                                if (isFrontCamera) {
                                    dscDataBmp = BitmapUtil.adjustBitmapSizeByC(dscData, pictureWidth, pictureHeight, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                                } else {
                                    // The rear camera output is always scaled to a fixed 1280x720,
                                    // while the front camera uses pictureWidth x pictureHeight.
                                    dscDataBmp = BitmapUtil.adjustBitmapSizeByC(dscData, 1280, 720, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                                }
                                // The thumbnail is a 256x144 RGB_565 copy, so the full-size bitmap
                                // can still be recycled after it is saved.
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
                                // The full bitmap is recycled only after a successful save; on
                                // failure it is left for the collector.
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
                        // A message containing "failed" clears the waiting indicator and sets
                        // aWait. Any error also stops a prepared local recording and sends message
                        // 25 to the work handler.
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
        // The speed button cycles 0 → 1 → 2 → 0. Each step sets a matching icon, the speed level
        // and channel values: level 1 = 192/64/32, level 2 = 255/0/64, level 0 = 165/85/20. A
        // (byte) cast stores 192 and 255 as negative bytes, for example (byte)192 = -64. A speed
        // value outside 0..2 matches no branch, so the button does nothing.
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

    /**
     * The same level must reach every consumer: both protocols, the manual view and all three
     * rockers. Otherwise the displayed sensitivity and the sent sensitivity drift apart.
     */
    private void setSpeed(int speed) {
        manualView.setSpeed(speed);
        protocol1.setSpeed(speed);
        protocolHuiYuan.setSpeed(speed);
        topRudder.setSpeed(speed);
        leftRudder_hide.setSpeed(speed);
        rightRudder_hide.setSpeed(speed);
        isSpeed = speed;
    }

    /**
     * The first status call, whether "connect" or "disconnect", only marks the session as started.
     * A later "connect" after a disconnect (i_wifi_code 5) sends 241 to request reconnection and
     * resets the code to -1. An empty status is ignored.
     */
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

    /**
     * This resets the UI to offline. It leaves manual mode unless fly mode is active, closes the
     * stream with code 8 and cancels the pending holdRunnable.
     */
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

    /**
     * Only a matching network sets online and triggers connectDevice, init and a UI-thread
     * visibility update. A null WifiInfo or a non-matching network leaves online false.
     */
    public void wifi_scan() {
        news = "unknow";
        WifiManager localWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
        if (localWifiInfo != null) {
            // getSSID returns the name wrapped in quotes, so the quotes are stripped before
            // matching.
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

    /**
     * The argument is compared against an IP-style string and then checked for name markers.
     * Inside the match, every branch returns true. The 720 and 1080 markers set WIFI_Name to 1,
     * other names set it to 0, and "M8_" leaves it unchanged.
     */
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

    /**
     * This overload uses KEY_SERVICE_CMD as the extra key. The two-argument overload uses the
     * literal "service_command".
     */
    public void sendCommandToService(int command) {
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra(KEY_SERVICE_CMD, command);
        MainApplication.sendToService(getApplicationContext(), intent);
    }

    public void sendCommandToService(int command, String para) {
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", command);
        // connect_ip is added only for a non-empty parameter.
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
}
