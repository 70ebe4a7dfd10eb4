/*
 * Turns an on-screen joystick and the phone's accelerometer and magnetometer into two channel
 * bytes, a step flag and a compass heading, and hands each update to a MsgCallback as a Message.
 * Joystick moves arrive through the RudderListener and are sent right away. After startSensor,
 * accelerometer samples are smoothed by 16-sample moving averages and move the joystick knob when
 * gray mode or follow mode is set. Follow mode also runs a swing detector that raises the step
 * flag. Magnetic samples are combined with the latest accelerometer sample into a heading, and all
 * sensor input is ignored while Common.isManualmode() is true.
 */
package com.raltenia.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.fh.listener.RudderListener;
import com.fh.util.Common;
import com.fh.util.MathUtils;
import com.fh.util.MsgCallback;
import com.valtetor.ViewUtils;
import com.valtetor.view.annotation.ViewInject;
import com.raltenia.rxdrone.R;

public class MotionView extends RelativeLayout {
    /**
     * Filled by ViewUtils.inject in initView and null before that call.
     */
    @ViewInject(R.id.rockerView)
    private RockerView rockerView;

    private MsgCallback msgCallback;
    private GestureDetector mGesture = null;
    private Sensor aSensor;
    private Sensor mSensor;
    /**
     * Replaced in initSensor by the "sensitivity" value from the "ctrlSetting" preferences. It
     * scales smoothed tilt into a pixel offset of the knob: a tilt of 0.5 at 32 moves it 16 px.
     */
    private int sensitivity_value = 32;
    private int accelScaled;

    private Context mContext;
    private SensorManager sensorMgr;

    // x队列
    private int queueLen = 16;
    /**
     * Hold the last queueLen samples per axis for xAVG and yAVG, starting at zero. Early averages
     * are therefore pulled toward 0: one sample of 3.2 averages to 0.2.
     */
    private float[] xQueue = new float[queueLen];
    private float[] yQueue = new float[queueLen];

    // 摇杆
    private int rockerX = 128;
    /**
     * Last joystick position, updated only by the RudderListener. The centre value 128 becomes
     * -128 when cast to byte, the same value the channels start with.
     */
    private int rockerY = 128;
    private int height = 128; // 高度
    private int power = 128;
    private byte channel1 = -128;
    private byte channel2 = -128;
    private byte channel3 = -128;
    private byte channel4 = -128;
    /**
     * Sent as "Keep6" by sendValue and never changed in this class, so it is always 0.
     */
    private byte keep6 = 0;
    private byte keep7 = 0;
    private int degree;

    private SharedPreferences sp;

    private float x;
    private float y;

    private float x_max;
    private float x_min;
    private float y_max;
    private float y_min;

    private float z;

    private boolean followFlag = false;
    private boolean grayFlag = false;

    float[] accelerometerValues = new float[3];
    float[] magneticFieldValues = new float[3];
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Set by count3 on an upward swing and cleared by sendValue, so each detected swing is
     * reported in one message.
     */
    private boolean step;

    public MotionView(Context context) {
        super(context);
        this.mContext = context;
        initView(mContext);
    }

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(mContext);
    }

    public MotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(mContext);
    }

    /**
     * The layout must be inflated and injected before the listener is attached, because rockerView
     * is null until inject runs.
     */
    private void initView(Context context) {
        initQueue();
        View.inflate(context, R.layout.view_rx_motion, this);
        ViewUtils.inject(this);

        rockerView.setRudderListener(listener);
        if (this.thread == null) {
            this.thread = new Thread(this.Refresh);
            this.thread.start();
        }
    }

    /**
     * Reads the saved sensitivity and registers lsn for both the accelerometer and the magnetic
     * sensor at game rate. Sensor events start only after this runs.
     */
    private void initSensor() {
        sp = mContext.getSharedPreferences("ctrlSetting", Context.MODE_PRIVATE);
        sensitivity_value = sp.getInt("sensitivity", 32);
        // 获取SensorManager
        sensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        aSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        sensorMgr.registerListener(lsn, aSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorMgr.registerListener(lsn, mSensor, SensorManager.SENSOR_DELAY_GAME);

    }

    public void setGrayFlagr(boolean gray) {
        this.grayFlag = gray;
    }

    /**
     * Detects swings in the acceleration magnitude with a hysteresis of 1.6. While rising it
     * tracks the peak and turns to falling once a reading drops more than 1.6 below it. While
     * falling it tracks the low point and turns to rising once a reading climbs more than 1.6
     * above it, setting step. Example: peak 11.5, then 9.8 gives falling, and the second block
     * immediately resets _lstValue to 9.8. A later 11.5 gives rising and step.
     */
    private void count3(float values[]) {

        double range = 1.6;
        _curValue = magnitude(values[0], values[1], values[2]);

        if (_motiveState) {
            if (_curValue >= _lstValue)
                _lstValue = _curValue;
            else {
                if (Math.abs(_curValue - _lstValue) > range) {
                    _oriValue = _curValue;
                    _motiveState = false;
                }
            }

        }
        if (!_motiveState) {
            if (_curValue <= _lstValue)
                _lstValue = _curValue;
            else {
                if (Math.abs(_curValue - _lstValue) > range) {
                    // 向上
                    _oriValue = _curValue;
                    System.out.println("跟随的值===================true");
                    _motiveState = true;
                    step = true;

                }
            }

        }
    }

    /**
     * Euclidean length of the vector, about 9.8 for a phone at rest.
     */
    public double magnitude(float x, float y, float z) {
        double magnitude = 0;
        magnitude = Math.sqrt(x * x + y * y + z * z);
        return magnitude;
    }

    public void setFollowFlag(boolean on) {
        this.followFlag = on;
    }

    /**
     * Magnitude times 10, about 98 at rest, with a dead band of 95 to 105 that leaves both
     * channels at -128. Readings below 95 are mirrored as 200 - accel. Example: accel 120 gives
     * (80*90)/95 = 75. With value[0] > 1 it becomes 255 - 75 = 180, stored as byte -76.
     */
    private void count(float[] value) {

        int accel = (int) (Math.sqrt(value[0] * value[0] + value[1] * value[1]
                + value[2] * value[2]) * 10);

        channel1 = -128;
        channel2 = -128;

        if (accel > 105 || accel < 95) {
            if (accel < 95) {
                accel = 200 - accel;
            }
            channel2 = (byte) ((200 - accel) * 90 / 95);
            if (accel > 200) {
                channel2 = 0;
            }

            if (value[0] > 1) {
                channel2 = (byte) (255 - channel2);
            }
        }

        sendValue();

    }

    /**
     * Acts only when the scaled magnitude exceeds 105 and the previous trigger value. The else
     * branch sends centred channels only while last_a is still 0, that is, before any trigger.
     */
    private void count1(float[] value) {

        accelScaled = (int) (Math.sqrt(value[0] * value[0] + value[1]
                * value[1] + value[2] * value[2]) * 10);

        if (accelScaled > 99) {
            System.out.println("fol a的值 " + accelScaled + "  va0 " + value[0]
                    + "  va1 " + value[1] + "  va2 " + value[2]);
        }
        if (accelScaled <= 94) {
            System.out.println("fol a的值 " + accelScaled + "  va0 " + value[0]
                    + "  va1 " + value[1] + "  va2 " + value[2]);
        }

        if ((last_a < accelScaled && accelScaled > 105)) {

            // Sideways x readings outside -3..5 set channel2 with the same formula as count,
            // flipped to 255 - value for the positive side.
            if (value[0] < -3 || value[0] > 5) {
                channel2 = (byte) ((200 - accelScaled) * 90 / 95);

                if (accelScaled > 200) {
                    channel2 = 0;
                }

                if (value[0] > 5) {
                    channel2 = (byte) (255 - channel2);
                }
                System.out.println("fol channel2" + channel2);

            }

            // y readings beyond ±5 set channel1 the same way, flipped for the positive side.
            // Between -5 and 5 channel1 keeps its previous value.
            if (value[1] < -5) {
                channel1 = (byte) ((200 - accelScaled) * 90 / 95);
                if (accelScaled > 200) {
                    channel1 = 0;
                }
            } else if (value[1] > 5) {
                channel1 = (byte) ((200 - accelScaled) * 90 / 95);
                if (accelScaled > 200) {
                    channel1 = 0;
                }
                channel1 = (byte) (255 - channel1);
            }


            System.out.println("fol channerl1" + channel1);

            sendValue();

            last_a = accelScaled;
        } else if (last_a == 0) {
            channel2 = -128;
            channel1 = -128;
            sendValue();
        }

    }

    private int last_a = 0;

    /**
     * Uses integer arithmetic throughout. Example with accelScaled 120: c2 is 136. If value[0] <
     * 1, 136/120 = 1 and 1*100 = 100. Otherwise 136*120/100 = 163, stored as byte -93.
     */
    private void count2(float[] value) {

        accelScaled = (int) (Math.sqrt(value[0] * value[0] + value[1]
                * value[1] + value[2] * value[2]) * 10);
        System.out.println("a的值为" + accelScaled + "last_a为" + last_a);
        if ((last_a < accelScaled && accelScaled > 105)) {

            int c2 = 128;

            if (accelScaled > 150) {
                c2 = 152;
            } else if (accelScaled > 110) {
                c2 = 136;
            }

            if (value[0] < 1) {

                c2 = c2 / accelScaled * 100;
                if (c2 < 0) {
                    c2 = 0;
                }
                channel2 = (byte) c2;
            } else {
                c2 = c2 * accelScaled / 100;
                if (c2 > 255) {
                    c2 = 255;
                }
                channel2 = (byte) c2;
            }

            sendValue();
            last_a = accelScaled;
        } else if (last_a == 0) {
            channel2 = -128;
            sendValue();
        }

    }

    /**
     * Builds a rotation matrix from the latest accelerometer and magnetic samples and takes the
     * azimuth in degrees. Negative values are shifted into 0..360, so -90 becomes 270.
     */
    private void calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        SensorManager.getRotationMatrix(R, null, accelerometerValues,
                magneticFieldValues);
        SensorManager.getOrientation(R, values);

        values[0] = (float) Math.toDegrees(values[0]);

        degree = Math.round(values[0]);
        if (degree > -180 && degree < 0) {
            degree = 360 + degree;
        }
        sendValue();


    }

    /**
     * Within 0.2 of zero on both averaged axes the knob returns to centre. Otherwise a target
     * point is offset from the wheel centre by tilt times sensitivity. Beyond getAttachRadius
     * nothing is sent or drawn. The channels sent come from rockerX and rockerY, which this method
     * never changes.
     */
    private void drawBySensor() {

        if ((Math.abs(x) < 0.2 && Math.abs(y) < 0.2)) {
            // 回归中心点
            channel1 = (byte) rockerX;
            channel2 = (byte) rockerY;
            sendValue();

            rockerView.setRockerBack();
            rockerView.postInvalidate();
        } else {
            float tx = x * sensitivity_value
                    + rockerView.getmWheelPoint().y;
            float ty = y * sensitivity_value
                    + rockerView.getmWheelPoint().y;

            // 计算小球圆心到大环圆心的距离
            int len = MathUtils.getLength(
                    rockerView.getmWheelPoint(), new Point((int) tx,
                            (int) ty));
            // 在图内
            if (len <= rockerView.getAttachRadius()) {
                // 小球在大环里面可以自由移动
                if (rockerView.inCircle(tx, ty)) {

                    channel1 = (byte) rockerX;
                    channel2 = (byte) rockerY;
                    sendValue();

                    Point tempPoint = new Point((int) tx, (int) ty);
                    rockerView.setRockerPosition(tempPoint);
                    rockerView.postInvalidate();

                }
                // 小球只能在大环边上移动
                else {
                    // The target is inside the attach radius but outside the free circle, so the
                    // knob is placed on the wheel's border toward the target.
                    Point temp = MathUtils.getBorderPoint(
                            rockerView.getmWheelPoint(), new Point(
                                    (int) tx, (int) ty), rockerView
                                    .getWheelRadius());
                    channel1 = (byte) rockerX;
                    channel2 = (byte) rockerY;
                    sendValue();

                    rockerView.setRockerPosition(temp);
                    rockerView.postInvalidate();

                }
            }

        }
    }

    /**
     * The x value is taken from axis 1 and y from axis 0. Drawing happens only when exactly one of
     * followFlag and grayFlag is set; both set or both clear move nothing.
     */
    SensorEventListener lsn = new SensorEventListener() {
        public void onSensorChanged(SensorEvent e) {

            if (!Common.isManualmode()) {
                if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                    if (!followFlag && grayFlag) {

                        x = xAVG(e.values[1]);
                        y = yAVG(e.values[0]);

                        drawBySensor();

                    }
                    if (followFlag && !grayFlag) {
                        count3(e.values);
                        x = xAVG(e.values[1]);
                        y = yAVG(e.values[0]);
                        drawBySensor();
                    }

                    // Kept so calculateOrientation, which runs only on magnetic events, has the
                    // latest accelerometer reading.
                    accelerometerValues = e.values;
                }
                if (e.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                    magneticFieldValues = e.values;

                    calculateOrientation();
                }
            }

        }

        public void onAccuracyChanged(Sensor s, int accuracy) {

        }

    };


    // 速度
    private int speed;
    /**
     * count3 state: it starts in the rising state with a reference of 0, so the first readings
     * only raise _lstValue.
     */
    private boolean _motiveState = true;
    private double _oriValue = 0;
    private double _lstValue = 0;
    private double _curValue = 0;
    private RudderListener listener = new RudderListener() {

        @Override
        public void onTouch(boolean isTouch) {


        }

        @Override
        public void onSteeringWheelChanged(int angle, Point point) {
            // Stores the position for later sensor-driven sends and sends it at once. Each
            // coordinate is cast to a signed byte, so 200 goes out as -56.
            rockerX = point.x;
            rockerY = point.y;
            channel1 = (byte) rockerX;
            channel2 = (byte) rockerY;
            sendValue();

        }
    };

    public void startSensor() {
        initSensor();
    }

    /**
     * Must follow startSensor, because sensorMgr is only assigned in initSensor.
     */
    public void finishSensor() {
        sensorMgr.unregisterListener(lsn);
    }

    private Thread thread = null;
    Runnable Refresh = new Runnable() {
        public void run() {

        }
    };
    private int time = 0;

    public void setMsgCallback(MsgCallback msgCallback) {
        this.msgCallback = msgCallback;
    }

    /**
     * Does nothing without a callback. step is therefore cleared only when a message is actually
     * delivered, and a swing detected earlier stays pending until then.
     */
    private void sendValue() {
        if (msgCallback != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putByte("Channel1", channel1);
            bundle.putByte("Channel2", channel2);
            bundle.putByte("Keep6", keep6);
            bundle.putBoolean("step", step);
            bundle.putInt("degreeCurrent", degree);
            message.what = 131077;
            message.setData(bundle);
            msgCallback.onCallback(message);
            step = false;
        }
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    private void initQueue() {
        for (int i = 0; i < queueLen; ++i)
            xQueue[i] = 0;
        for (int i = 0; i < queueLen; ++i)
            yQueue[i] = 0;

    }

    /**
     * Shifts the window left to drop the oldest sample, summing the 15 kept values. It then
     * appends x and divides by 16. Example: fifteen 1.0s plus a new 2.0 give 17/16 = 1.0625.
     */
    private float xAVG(float x) {
        float t = 0;
        for (int i = 1; i < queueLen; ++i) {
            xQueue[i - 1] = xQueue[i];
            t += xQueue[i - 1];
        }
        xQueue[queueLen - 1] = x;
        t += x;
        return t / queueLen;
    }

    /**
     * Same window average as xAVG, over yQueue.
     */
    private float yAVG(float x) {
        float t = 0;
        for (int i = 1; i < queueLen; ++i) {
            yQueue[i - 1] = yQueue[i];
            t += yQueue[i - 1];
        }
        yQueue[queueLen - 1] = x;
        t += x;
        return t / queueLen;
    }

}
