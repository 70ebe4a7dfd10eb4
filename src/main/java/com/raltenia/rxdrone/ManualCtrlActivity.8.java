package com.raltenia.rxdrone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.fh.util.SettingChange;
import com.fh.util.StorageUtil;
import com.fh.util.TimeFormater;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.valtetor.view.annotation.ViewInject;
import com.valtetor.view.annotation.event.OnClick;
import com.daldanex.utils.VideoManager;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.MjpegView;

import java.io.File;

// Activity for the manual control screen: no-card recording and photo capture,
// touch handlers for the control buttons, and loading and saving preferences and tips.
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand,
        OnRecordListener, VideoManager.Callback {
    // UI
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    @ViewInject(R.id.motion_left_ma)
    private Button leftmotion;
    @ViewInject(R.id.motion_right_ma)
    private Button rightmotion;
    @ViewInject(R.id.left_up_img_ma)
    private ImageView leftUp;
    @ViewInject(R.id.left_down_img_ma)
    private ImageView leftDown;
    @ViewInject(R.id.pitch_down_img_ma)
    private ImageView leftRDown;
    @ViewInject(R.id.roll_left_img_ma)
    private ImageView leftRLeft;
    @ViewInject(R.id.roll_right_img_ma)
    private ImageView leftRRight;
    @ViewInject(R.id.pitch_up_img_ma)
    private ImageView leftRUp;

    @ViewInject(R.id.left_up_imgr_ma)
    private ImageView rightUp;
    @ViewInject(R.id.left_down_imgr_ma)
    private ImageView rightDown;
    @ViewInject(R.id.pitch_down_imgr_ma)
    private ImageView rightLDown;
    @ViewInject(R.id.roll_left_imgr_ma)
    private ImageView rightLLeft;
    @ViewInject(R.id.roll_right_imgr_ma)
    private ImageView rightLRight;
    @ViewInject(R.id.pitch_up_imgr_ma)
    private ImageView rightLUp;

    private Protocol1 protocol1 = new Protocol1();
    @ViewInject(R.id.manualView_ma)
    private ManualView manualView;
    @ViewInject(R.id.gesture_thum)
    private ImageView gesture_thum;
    public MainApplication mApplication;

    @ViewInject(R.id.con_tips)
    RelativeLayout con_tips;
    @ViewInject(R.id.tip_image1)
    ImageView tip_image1;
    @ViewInject(R.id.tip_text1)
    TextView tip_text1;
    @ViewInject(R.id.tip_text3)
    TextView tip_text3;

    // Flight mode
    private boolean flightMode = true;
    private boolean flyMode;

    private boolean online;

    private Handler mHandler;

    private AVIStreamer mAVIStreamer;
    private byte channel1;
    private byte channel2;

    // 无卡录像，无卡设置
    private boolean noCardRecording = false;
    private boolean noCardTaking = false;

    // 照片相关
    private String savePhotoName;
    private String savePhotoPath;
    private Bitmap bmp;
    /**
     * Target size for saved photos, 1280 x 720 by default.
     */
    private int photoSaveWidth = 1280;
    private int photoSaveHeight = 720;
    // 无卡录像最大录制时长
    private int noCardRecordMax = 30;
    // 记录上一次闪光灯是否打开
    private boolean isOpenFlash = false;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP. The sending thread polls it.
     */
    private boolean longPress;
    private boolean motionPress;
    private boolean classicalSend;

    /**
     * Start no-card-recording
     */
    private void startNoCardRecording() {

        // Returns early so a second call cannot start another recording on the same streamer.
        if (mAVIStreamer == null || mAVIStreamer.isRecording()) {
            Dbug.i("PreviewActivityTAG", "startNoCardRecording Already start recording=");
            return;
        }
        String state = Environment.getExternalStorageState();
        // Only runs when external storage is mounted; otherwise the call does nothing.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            long availableMemory = StorageUtil.getSdCardFreeBytes();
            // Below 50 MB free, nothing is recorded and no message is shown; noCardRecording stays
            // false.
            if (availableMemory > 50 * 1024 * 1024) {// 存储空间大于50M才可以录制
                // 100L keeps the product in long: 30 * 100 * 1024 * 1024 is 3,145,728,000, which
                // is past Integer.MAX_VALUE. With less free space than that, the cap is lowered to
                // 80% of free space in 100 MB units, e.g. 1000 MB free gives 800 / 100 = 8.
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
        mApplication.playSound1();
        if (online) {
            // When isSdcardExist() is true, a message is also posted to the handler. The local
            // capture below still runs.
            if (mApplication.isSdcardExist()) {
                if (mHandler != null)
                    mHandler.sendEmptyMessage(43969);
            }
            // Nothing is captured while noCardTaking is true; only the wait toast is shown.
            if (noCardTaking) {
                Toast.makeText(getApplicationContext(), R.string.wait, Toast.LENGTH_SHORT).show();
            } else {
                // The callback is replaced on each shot, so only the last one set receives the
                // frame.
                mjpegView.setPhotoCallback(new IActionListener<Bitmap>() {

                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        // Scaling and writing the file run off the UI thread. The thumbnail update
                        // is posted back with runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String outPath = AppUtils.getCameraPath();
                                if (TextUtils.isEmpty(outPath)) {
                                    Dbug.e("PreviewActivityTAG", "Record dir is null");
                                    return;
                                }
                                // This mutable ARGB_4444 copy is only used for the thumbnail. The
                                // saved file comes from the original bitmap scaled to
                                // photoSaveWidth x photoSaveHeight.
                                bmp = bitmap.copy(Bitmap.Config.ARGB_4444, true);
                                savePhotoPath = outPath;
                                savePhotoName = "JPG_" + TimeFormater.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";
                                final String savePath = savePhotoPath + File.separator + savePhotoName;

                                // JPEG quality 90. The thumbnail, toast and media notify happen
                                // only if the write succeeded. On failure nothing is shown.
                                if (AppUtils.bitmapToFile(getApplicationContext(),
                                        BitmapUtil.getBitmapSizeByC(bitmap, photoSaveWidth, photoSaveHeight),
                                        savePhotoPath, savePhotoName, 90)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (bmp != null) {
                                                gesture_thum.setVisibility(View.VISIBLE);
                                                gesture_thum.setImageBitmap(bmp);
                                                // Removing the pending post first restarts the 1800
                                                // ms delay, so an earlier shot's thumRunnable cannot
                                                // fire early on the new thumbnail.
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

                    // Capture errors are ignored; the user gets no feedback.
                    @Override
                    public void onError(int paramInt, String paramString) {
                    }
                });
                // The callback must already be set before the shot starts, or the frame would go
                // to the previous callback.
                mjpegView.startShot();
            }
        }
    }

    /**
     * Took no-card pictures
     */
    private void startNoCardTaking() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Same 50 MB limit as recording. At exactly 50 MB both refuse.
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
                    // mkdir creates only the last path level; the parent must already exist.
                    // Failure throws instead of returning.
                    if (!folder.mkdir()) {
                        throw new IllegalAccessError("Create " + outPath
                                + " failure.");
                    }

                }

                savePhotoPath = outPath;
                savePhotoName = "JPG_" + TimeFormater.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";
                Dbug.i("52gggg", "savePhotoPath: " + savePhotoPath);
                Dbug.w("PreviewActivityTAG", "-startNoCardTaking- isOpenFlash = " + isOpenFlash);

                if (isOpenFlash) {
                }
                // From here on, takePhoto only shows the wait toast.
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
     * Both button clusters send the same commands 0 to 5. Both motion buttons send 6.
     */
    private void initClassicalBtn() {
        leftmotion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int cmd = 6;
                LongTouchSendCmd(ManualCtrlActivity.this, cmd, event);
                // Returning true consumes ACTION_DOWN, which is needed for this view to receive
                // the matching ACTION_UP that stops sending.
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
                // The pressed image is set on every event, UP included. LongTouchSendCmd then
                // restores the normal image on UP.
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
        Dbug.i("ddggpp", "thread38:" + Thread.currentThread().getName() + " "
                + Thread.currentThread().getId() + ",main:"
                + getMainLooper().getThread().getName() + " "
                + getMainLooper().getThread().getId());
        // thread is a new local on every call, so on ACTION_UP it is still null and interrupt() is
        // not reached. The repeat thread ends when it sees longPress cleared.
        Thread thread = null;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPress = true;
                classicalSend = true;
                thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Re-applies the channel value every 100 ms while longPress is true. On
                        // release it recenters the rudder point once and leaves the loop.
                        while(classicalSend){
                            if (longPress) {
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
                                // 100 ms between updates, about ten per second.
                                SystemClock.sleep(100);
                            } else {
                                motionPress = false;
                                // rightmode picks which rudder point is recentered: the left one
                                // when true, the right one otherwise.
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
            // Only ACTION_UP recenters the channels. Any other action, including ACTION_CANCEL,
            // falls to default and changes nothing.
            case MotionEvent.ACTION_UP:
                motionPress = false;
                longPress = false;
                if (thread != null)
                    thread.interrupt();
                // Commands 0 and 1 drive channel 3, so only that one is reset. Every other command
                // resets channels 1 and 2. 0x80 is the same 128 used for the rudder point below.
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
                // All twelve backgrounds are reset whatever button was released. This runs after
                // the listener set its pressed image, so the released button ends up unpressed.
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
        // editor exists only after getEditor has run. commit writes synchronously.
        editor.putBoolean("flight", Checked);
        editor.commit();
    }

    private SettingChange setLanguage;
    // Language
    private int languageMode;
    // Control mode
    private int operationgMode;

    private SharedPreferences.Editor editor;

    private boolean rightmode;
    private boolean issave;

    /**
     * 读取配置
     */
    private void getEditor() {
        setLanguage = new SettingChange(this);
        // Preferences file "data", mode 0 (MODE_PRIVATE).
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
        // flyMode starts equal to the stored flight setting. Later changes to one do not update
        // the other.
        flyMode = flightMode;

    }

    /**
     *Set tips
     */
    private void visibleTip() {
        con_tips.setVisibility(View.VISIBLE);
        // Modes 0 to 3 are handled. Any other value leaves the tip views as they are but still
        // shows the container.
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
        // Posts message 29 after 4 s. mHandler must already be set; unlike takePhoto there is no
        // null check here.
        mHandler.sendEmptyMessageDelayed(29, 4000);
    }

    private void setTrim() {
    }

}
