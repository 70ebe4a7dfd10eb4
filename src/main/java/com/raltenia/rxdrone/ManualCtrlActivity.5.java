package com.raltenia.rxdrone;

import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.fh.hdutil.AppUtils;
import com.fh.listener.RudderListener;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.valtetor.util.CommandManager;
import com.valtetor.view.annotation.ViewInject;
import com.daldanex.utils.VideoManager;
import com.raltenia.widget.LeftRockerBgView;
import com.raltenia.widget.ManualView;
import com.raltenia.widget.MjpegView;
import com.raltenia.widget.MotionView;
import com.raltenia.widget.RockerBgView;

public class ManualCtrlActivity extends AppCompatActivity implements IConstants,IActions,ICommon,FlyCommand, OnRecordListener,VideoManager.Callback{
    @ViewInject(R.id.manualView_ma)
    private ManualView manualView;
    @ViewInject(R.id.motionView)
    private MotionView motionView;
    @ViewInject(R.id.topRudder_ma)
    private LeftRockerBgView topRudder;
    @ViewInject(R.id.right_layout_hide)
    private View right_layout_hide; //右摇杆判断区范围
    private RockerBgView rightRudder_hide; //右摇杆图片
    @ViewInject(R.id.left_layout_hide)
    private View left_layout_hide; //左摇杆判断区范围
    private RockerBgView leftRudder_hide; //左摇杆图片
    @ViewInject(R.id.rl_rec_time)
    private RelativeLayout rl_rec_time;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    @ViewInject(R.id.rocker_hide)
    private RelativeLayout rocker_hide; //摇杆图片隐藏区

    @ViewInject(R.id.scale_num)
    TextView scale_num;

    private int operationgMode;//操作模式
    private boolean isFill = true; //专/固显示
    private Protocol1 protocol1 = new Protocol1(); //摇杆数据对象
    private boolean isManual = true; //操作方式 支持重力控制
    private boolean isVr = false; // vr模式
    private boolean isHold; //定高状态标记

    private boolean rotationSense = true; //自转方向
    private int degreeSelf;
    private double rotationSpeed;
    private float xRightEvent; //右摇杆动画初始点
    private float yRightEvent; //右摇杆动画初始点
    private boolean rightmode; //摇杆操作模式
    private int point_num;
    private float downX,downY;
    private double down2CenterDistance;
    private long mLastTime;
    private long mCurTime;
    private double twoPointDistance;
    private boolean resetRotaton;
    private int mWheelRadius;
    private HandlerThread sendThread;
    private Handler sendHandler;
    private Handler workHandler;
    private Handler hRecTime;
    private Handler hRecFlag;
    private Handler holdHandler;
    private AVIStreamer mAVIStreamer;
    public MainApplication mApplication;
    private CommandManager mCommandManager;
    private CommandHub mCommandHub;
    View.OnTouchListener onRudderLTouch;
    View.OnTouchListener onRudderRTouch;
    View.OnTouchListener viewTouch;
    private boolean flyMode;
    private boolean isRoker;
    private int isSpeed;
    float scaleWidth;
    float oldScaleWidth;
    float oldAngleWidth;
    private boolean isMVMode;
    private boolean isRotate;

    public boolean rudderRTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Dbug.i("PreviewActivityTAG", "rudderRTouch_D: x:" + event.getX() + ",y:" + event.getY());
                // A new rocker is placed only in flyMode with operationgMode 3, and only when the
                // touch is at least 2/3 of the wheel radius from every screen edge. With a radius
                // of 90 that margin is 60 px; the integer division truncates, so a radius of 100
                // gives 66 px.
                if (flyMode && operationgMode == 3 && event.getY()>mWheelRadius*2/3&& event.getY()<MainApplication.screenHeight-mWheelRadius*2/3&&event.getX()<MainApplication.screenWidth-mWheelRadius*2/3&&event.getX()>mWheelRadius*2/3){
                    // Storing the touch point minus the radius lets ACTION_MOVE pass coordinates
                    // measured from the rocker's top-left corner.
                    xRightEvent = event.getX()-mWheelRadius;
                    yRightEvent = event.getY()-mWheelRadius;
                    // The event x is local to the right touch area. Adding half the screen width
                    // moves it into rocker_hide's coordinates, which holds only while that area
                    // starts at mid-screen.
                    setRightWheelPosition(event.getX()+MainApplication.screenWidth/2.0F,event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Dbug.i("PreviewActivityTAG", "实时位置R：(" + event.getX() +","+event.getY());
                rightRudder_hide.onTouchHide(event.getX()-xRightEvent, event.getY()-yRightEvent);
                break;
            case MotionEvent.ACTION_UP:
                Dbug.d("ACTION_UP", "rudderRTouch_U：(" + event.getX() +","+event.getY());
                // Message 1 is always sent on release. The following pair depends on rightmode,
                // the same flag that swaps the rocker channels in hideRockerInit.
                workHandler.sendEmptyMessage(1);
                if (rightmode) {
                    workHandler.sendEmptyMessage(22);
                    workHandler.sendEmptyMessage(23);
                } else {
                    workHandler.sendEmptyMessage(20);
                    workHandler.sendEmptyMessage(21);
                }
                // Once hidden, the rocker's listener ignores further position changes, because it
                // only writes channels while the rocker is VISIBLE.
                rightRudder_hide.setVisibility(View.INVISIBLE);
                break;
            default:
        }
        return true;
    }

    public boolean viewTouch(View v, MotionEvent event) {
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
                long speedTime = System.currentTimeMillis() - mCurTime;
                double distance = AppUtils.getDistance(event.getY(), downY);
                double speedYRock = distance/speedTime;
                // A fling spins the picture: under 200 ms from down to up and more than a third of
                // the screen height. Example: 400 px in 100 ms gives rotationSpeed 4.0 px/ms.
                if (isRotate && speedTime < 200 && distance > MainApplication.screenHeight/3.0F){
                    // The spin direction follows the swipe around the centre. Down on the right
                    // half or up on the left half gives rotationSense true; the other two cases
                    // give false.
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
                    // The spin starts from the last scale that was actually applied.
                    scaleWidth = oldScaleWidth;
                    rotationSpeed = speedYRock;
                    Dbug.i("rrrrr", "viewTouch: " + rotationSpeed);
                    degreeSelf = AppUtils.computeCurrentAngle(event.getX(),event.getY(),MainApplication.screenWidth/2.0F,MainApplication.screenHeight/2.0F);
                    mHandler.removeCallbacks(xuanRunnable);
                    mHandler.post(xuanRunnable);
                }else if (resetRotaton){
                    // After a double tap, the side of the screen where it landed picks the
                    // rotation: right half gives 0°, left half gives 180°.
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

            case MotionEvent.ACTION_POINTER_DOWN://主要用于取得缩放比例
                twoPointDistance = AppUtils.spacing(event);
                // Starting from oldScaleWidth keeps a new pinch continuous with the scale already
                // on screen. twoPointDistance is the spacing the pinch is measured against.
                scaleWidth = oldScaleWidth;
                point_num++;
                // falls through to ACTION_MOVE
            case MotionEvent.ACTION_MOVE:
                Dbug.i("PreviewActivityTAG", "实时位置L：(" + event.getX() +","+event.getY());
                if (point_num == 1) {
                    if (isRotate){
                        double moveDistance = AppUtils.spacingCenter(event);
                        // One finger in rotate mode scales by how far the finger has moved from
                        // the centre since the down event, at 6/screenWidth per pixel. On a 1920
                        // px wide screen, 320 px farther out adds 1.0.
                        float scale = (float) (scaleWidth+(moveDistance-down2CenterDistance)*6/MainApplication.screenWidth);
                        setScaleOfIjk(scale);
                        oldAngleWidth = AppUtils.computeCurrentAngle(event.getX(),event.getY(),MainApplication.screenWidth/2.0F,MainApplication.screenHeight/2.0F);
                        mjpegView.setRotation(oldAngleWidth);
                    }
                } else if (point_num == 2) {
                    if(isVr){
                        // In VR mode a two-finger gesture is left unconsumed.
                        return false;
                    }
                    if (!isRotate && !isRoker){
                        scale_num.setVisibility(View.VISIBLE);
                        double Distance = AppUtils.spacing(event);
                        double space = (Distance - twoPointDistance);
                        double d = scaleWidth;
                        // Pinch gain is 3/screenWidth per pixel of spacing change. On a 1920 px
                        // wide screen, spreading the fingers 640 px adds 1.0.
                        float f = (float) (d + space * 3 / MainApplication.screenWidth);
                        // A pinch is applied only at 1x or more, so pinching cannot shrink the
                        // picture below its normal size.
                        if (f >= 1) {
                            // The label truncates to one decimal and stops at 4.0x. For example,
                            // 2.57 shows as "2.5x".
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
     * Clamps the picture scale to 0.2–4.0 and remembers the value used as the base for the next
     * gesture. Only NaN reaches the last branch.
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
            mjpegView.setSize(1.0f,1.0f);
        }
        oldScaleWidth = f;
    }

    /** 摇杆图片显示位置设置 */
    public void setLeftWheelPosition(float mLocationX, float mLocationY) {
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
     * Needs at least two pointers in the event; getX(1) and getY(1) fail with only one.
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
    private DeviceBroadcastReceiver mReceiver;
    private Handler mHandler;

    @Override
    protected void onResume() {
        super.onResume();
        // The handlers are created once and reused across later resumes.
        if (hRecTime == null) {
            hRecTime = new Handler();
        }
        if (hRecFlag == null) {
            hRecFlag = new Handler();
        }
        if (holdHandler == null) {
            holdHandler = new Handler();
        }

        if (sendHandler == null) {
            // sendThread must already be started, or getLooper() has no looper to hand over.
            sendHandler = new Handler(sendThread.getLooper(), null);
        }

        syncDeviceStatus();

        // Both modes show the mode; MV mode also shows the music controls.
        if (!isMVMode) {
            showMode();
        } else {
            showMode();
            visibleMusic(true);
        }
        manualView.setHold(isHold);
        // While holding, channel 3 is forced to 0. Otherwise it is set to 0x80.
        if (isHold){
            protocol1.setChannel3 ((byte)0);
        }else {
            protocol1.setChannel3 ((byte)0x80);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Widths are known only after layout, which is why they are read here. The second
        // assignment wins, so both rockers are positioned with half the left rocker's width.
        mWheelRadius = rightRudder_hide.getWidth() / 2;
        mWheelRadius = leftRudder_hide.getWidth() / 2;
        Dbug.i("PreviewActivityTAG", "showFlyMode: " + rightRudder_hide.getWidth()+" "+leftRudder_hide.getWidth());
    }

    /**
     * mCommandHub must be set before this runs. The AVIStreamer and receiver are created only
     * once.
     */
    private void initComm() {
        mCommandManager = CommandManager.getInstance();

        mCommandHub.requestStatus("1", "0056");
        mCommandHub.requestStatus("1", "0057");
        mCommandHub.requestStatus("1", "0052");
        mCommandHub.requestStatus("1", "0027");
        mCommandHub.requestStatus("1", "0009");
        mCommandHub.requestStatus("3", "0136");
        mCommandHub.requestStatus("1", "3100");
        if (mAVIStreamer == null) {
            mAVIStreamer = new AVIStreamer();
            mAVIStreamer.setOnRecordListener(this);
        }
        registerBroadcastReceiver();
    }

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
        // Registered on the application context, so unregistering must use getApplication() too.
        getApplication().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Asks the device again for any status this app has not stored. An empty stored value is
     * treated as "-403", and "-1" on some codes is treated the same way.
     */
    private void syncDeviceStatus() {
        String status;
        Dbug.i("PreviewActivityTAG", "syncDeviceStatus is start!");
        status = mCommandManager.getDeviceStatus("0001");
        if (TextUtils.isEmpty(status)) {
            status = "-403";
        }
        // Which follow-up status is checked depends on the value of "0001": "0" checks "0027" and
        // "1" checks "0009".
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
        // "0031" is requested on every sync, whatever is stored.
        mCommandHub.requestStatus("1", "0031");
        boolean isFront = mApplication.getFrontLastState();
        boolean isRear = mApplication.getRearLastState();
        Dbug.w("PreviewActivityTAG","-syncDeviceStatus- isFront : "+isFront+" , isRear : "+isRear+"");
        if (isRear){
            mCommandHub.requestStatus("1", "0061");
        }
        if (isFront){
            mCommandHub.requestStatus("1", "0050");
        }
        // When neither the front nor the rear state is known, both are requested.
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

    public void manualViewInit() {
        isManual = true;
        manualView.setVisibility(View.VISIBLE);
        motionView.setVisibility(View.GONE);
        // 128 cast to a byte is 0x80, the same value onResume puts on channel 3 when not holding.
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                switch (msg.what) {
                    case 131078:
                        Bundle bundle = msg.getData();
                        protocol1.setChannel1(bundle.getByte("Channel1"));
                        protocol1.setChannel2(bundle.getByte("Channel2"));
                        // The bundle's "Channel4" feeds channel 3 and "Channel3" feeds channel 4.
                        // Keep this crossing if the keys change.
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
     * The rockers write channels only while visible. rightmode swaps their roles: when true, left
     * drives channels 1/2 and right drives 3/4; when false, the reverse.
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
                        // Casting to a byte keeps the low 8 bits, so 200 becomes -56 (0xC8) with
                        // the bit pattern unchanged.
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

    private void topRudderInit() {
        topRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                System.out.println("toproker的位置" + rockerPosition.x + "y的值" + rockerPosition.y);
                Dbug.i("ddggpp", "thread30:" + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + ",main:" + getMainLooper().getThread().getName() + " " + getMainLooper().getThread().getId());
                if (topRudder.getVisibility() == View.VISIBLE) {

                    // Only the x position is sent, on channel 4; the top rocker's y is ignored.
                    protocol1.setChannel4((byte) rockerPosition.x);
                }
            }

            @Override
            public void onTouch(boolean istouch) {

            }
        });
    }
}
