package com.raltenia.rxdrone;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.task.MediaTask;
import com.daldanex.utils.VideoManager;
import com.raltenia.widget.AvcDecoder;
import com.raltenia.widget.IjkVideoView;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.MyProgressBar;
import com.raltenia.widget.RectView;
import com.raltenia.widget.RockerBgView;

public class HDManualCtrlActivity extends AppCompatActivity implements
        IConstant, IActions, VideoManager.Callback {

    private RealtimeStream mRealtimeStream;
    private AvcDecoder mAvcDecoder;

    private Handler workHandler, sendHandler;
    private HandlerThread sendThread;
    private float stopParam;
    private int pictureWidth, pictureHeight;
    private boolean chooseFix, firstChoose, firstFollow;
    private boolean decodecRunning;
    private TextView tvFPS;
    // 実時間内容顯示的比例值
    private float mWidthRatio;
    private float mHeightRatio;
    private int dataWidth, dataHeight;
    @Bind(R.id.con_palm)
    ImageView open_palmVideo;
    @Bind(R.id.con_palm_follow)
    ImageView palm_follow;
    private MyProgressBar download_progress;
    private int timeR;
    private boolean isOnPause;
    private MediaTask photoTask;
    @Bind(R.id.ptz_layout)
    RelativeLayout ptz_layout;

    private int screenMianji;
    private int firstCenterW;

    public static MainApplication mApplication;
    private float pScreenWidth;

    private LinearLayout hide_layout;

    RockerBgView rightRudder_hide, leftRudder_hide;
    private float cBodyWidth;
    private float cPalmWidth;
    private float initHeight;
    private float initWidth;
    private EditText editText;
    private Handler rcHandler;
    private boolean isHold;
    private int mWheelRadius;
    private Handler hRecTime;
    private Handler hRecFlag;
    private int i_wifi_code;

    @Bind(R.id.manualView)
    ManualView manualView;
    private boolean followFaceMode;
    private int playbackMode;
    private int mCameraType;
    private boolean isSentOpenRtsCmd;
    @Bind(R.id.con_music)
    ImageView con_music;
    @Bind(R.id.con_rockercon)
    ImageView con_rockercon;
    @Bind(R.id.con_fix)
    Button con_fix;
    private boolean isProjection = false;

    @Bind(R.id.mode_layout)
    ImageView mode_layout;
    private RectView mRectView;
    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    private SeekBar musicProgress;
    private boolean online;
    private Protocol1 protocol1;
    private boolean mDetectionHand;
    View.OnTouchListener onRectTouch;
    boolean first_init;
    private final OnNotifyListener onNotifyListener;
    private final BroadcastReceiver mReceiver;
    private final Handler mHandler;
    private int i;
    private boolean menuShow;
    private boolean flyMode;
    private boolean isFix;
    private boolean isRoker;
    private boolean connectedS;
    private boolean isMVMode;

    private SendResponse sendResponse = new SendResponse() {
        @Override
        public void onResponse(Integer integer) {
        }
    };

    /**
     * Steers toward a detected target box; returns without queuing anything while there is no work
     * handler or while the user is touching the manual view, so touch input takes precedence.
     */
    private void sendFollowData(Rect rectDete) {
        if (workHandler == null || manualView.isOnTouch()) {
            return;
        }
        int dif = rectDete.right - rectDete.left;
        int lengths = rectDete.bottom - rectDete.top;

        int mianji = dif * lengths;
        // Boxes larger than screenMianji, boxes with both left and right at 0, and boxes with zero
        // height are all rejected, which also keeps the zero-height case out of the height-based
        // steps below.
        if (mianji > screenMianji || (rectDete.right == 0 && rectDete.left == 0) || lengths == 0) {
            return;
        }
        float targetWidth;
        int mRectCenter = rectDete.left + dif / 2;
        int mRectCenter1 = rectDete.top + lengths / 2;
        // The first box after a new choice only records its horizontal centre; following starts
        // once the centre has moved at least 80 pixels away from that point.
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

        // Pending follow-up messages from the previous frame are dropped first, so only the latest
        // box's delayed commands can still fire.
        workHandler.removeMessages(1);
        workHandler.removeMessages(20);
        workHandler.removeMessages(21);
        workHandler.removeMessages(22);
        workHandler.removeMessages(23);
        if (flyMode) {
            int ch4;
            float smallLe = 70, heightlimit = 30;

            // Inside a dead band of 70 pixels on either side of pScreenWidth the yaw channel stays
            // at the neutral value 128; outside it the centre maps linearly onto 0..255, e.g. x =
            // 300 on a 1200-wide screen gives 300*256/1200 = 64.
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
                calc_value = (int) (128 * (mApplication.screenHeight - mRectCenter1) /
                        (mApplication.screenHeight - initHeight - heightlimit));
            } else if (mRectCenter1 < initHeight - heightlimit && mRectCenter1 > 0) {
                calc_value = (int) (256 - 128 * (mRectCenter1 /
                        (initHeight - heightlimit)));
            }
            protocol1.setChannel3(calc_value, 5.0);
            return;
        }

        // Both channels default to 128, so any case not matched below sends neutral.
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
        // A box narrower than targetWidth - 10 but at least 20 wide pushes ch2 above 128. For
        // example, with targetWidth 100 and width 50: 128 + 128*(100-12-50)/(100-30) = 128 + 69 =
        // 197.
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

        // Values just off neutral are pushed out to 125 or 138, and the extremes are capped to the
        // range 30..236. As a result, 0 becomes 30 and 255 becomes 236.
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
        protocol1.setChannel3(128, 4.0);

        // follow-up commands handled by workHandler
        workHandler.sendEmptyMessageDelayed(20, 70);
        workHandler.sendEmptyMessageDelayed(21, 260);
        workHandler.sendEmptyMessageDelayed(22, 80);
        workHandler.sendEmptyMessageDelayed(23, 120);
    }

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

    private boolean isNeedZoomImg;
    View.OnTouchListener viewTouch;
    private boolean isMusicShow;

    /**
     * Only a true argument restores the normal controls. The WIFI_Name == 1 check runs in both
     * cases and hides mode_layout and con_fix either way.
     */
    private void visibleView(boolean visib) {
        if (visib) {
            mode_layout.setVisibility(View.GONE);
            con_rockercon.setVisibility(View.VISIBLE);
            // In MV mode con_music visibility is left as it is.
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

    /**
     * This does nothing when offline or paused. It only clears the first_init flag.
     */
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

    /**
     * connectedS is set to true whether or not a connect command was actually sent. No command is
     * sent at all when mApplication is null.
     */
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

    boolean isRegistered;

    /**
     * The isRegistered flag keeps registerReceiver from being called twice on repeated onStart
     * calls.
     */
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

    private boolean isVga;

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
        // This needs sendThread to be started already; getLooper is called on it without a null
        // check.
        if (sendHandler == null)
            sendHandler = new Handler(sendThread.getLooper(), null);
        init(online);
        i_wifi_code = -1;
        timeR = 0;
        isSentOpenRtsCmd = true;
        // Palm-detection decoding is stopped every time the activity resumes in fly mode, and the
        // palm buttons are reset to their off images.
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
        // A new MediaTask is created only when none exists or the previous one was interrupted, so
        // at most one runs per resume.
        if (photoTask == null || photoTask.isInterrupted()) {
            photoTask = new MediaTask(this, "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();
        }
        initComm();
        manualView.setHold(isHold);
        // Channel 3 is set to the byte 0 while hold is on and to -128 otherwise.
        if (isHold) {
            protocol1.setChannel3((byte) 0);

        } else {
            protocol1.setChannel3((byte) (-128));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The second assignment overwrites the first, so mWheelRadius ends up as half the left
        // rocker's width.
        mWheelRadius = rightRudder_hide.getWidth() / 2;
        mWheelRadius = leftRudder_hide.getWidth() / 2;
        Dbug.i("HDManualCtrlActivityTAG",
                "showFlyMode: " + rightRudder_hide.getWidth() + " " + leftRudder_hide.getWidth());
    }

    private void initComm() {
        if (ClientManager.getClient().isConnected()) {
            ClientManager.getClient().tryToSetTimeWatermark(false, sendResponse);
        }
        // initComm always ends by switching the UI to mode 257, which starts the realtime-stream
        // path.
        updateModeUI(257);
    }

    /**
     * Sends message 27 with arg1 0 to the UI handler before the device command; does nothing
     * unless a fixed stream is marked open.
     */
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

    /**
     * Message 27 with arg1 1 is posted before the request is sent, so the UI reacts even if the
     * send later fails or the client is disconnected.
     */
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
                    // Only a result of 1 counts as success. Only then is isFix set, and the TCP
                    // stream on port 2229 is created for net mode 0.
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
        // Returns early while a stream is still receiving; callers must close the current stream
        // first.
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
        // Level 2 maps to STREAM_SIZE 1090, level 1 to 720, and anything else to 480.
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
            // This runs at every resolution level and overrides the level-0 values set just above.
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

        // chooseFix selects the fixed-stream request, which always uses the rates for camera type
        // 1. Otherwise the camera's own type is used.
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
            // For net mode 0 the local TCP stream on port 2229 is created before the open request
            // is sent, so it exists before any data arrives.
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
}
