/*
 * Shows a joystick made of a wheel image and a knob image, and turns touches into a control point
 * reported through RudderListener. Touch handling moves the knob only along the horizontal line
 * through the wheel's center, clamps it to the travel radius, and scales its position into values
 * around 128 whose span depends on speed. The wheel center, travel radius and offsets are measured
 * in onWindowFocusChanged, so touch handling and setCtrlPoint rely on the view having gained
 * window focus first.
 */
package com.raltenia.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fh.listener.RudderListener;
import com.fh.util.MathUtils;
import com.raltenia.rxdrone.R;

public class LeftRockerBgView extends RelativeLayout {

    public static final int ACTION_RUDDER = 1;
    private boolean isStop = false;
    /**
     * Current knob center in layout pixels; mCtrlPoint is the wheel center and the knob's rest
     * position. The 185 values hold only until focus supplies real geometry.
     */
    private Point mRockerPosition = new Point(185, 185);
    private Point mCtrlPoint = new Point(185, 185);
    private ImageView rudderBtnWheel,rudderBtn;
    /**
     * Once onWindowFocusChanged runs, mWheelRadius is the knob's travel radius rather than the
     * image radius.
     */
    private int mRudderRadius = 69, mWheelRadius = 240;
    private RudderListener listener = null;
    private int queueLen = 9;
    /**
     * Sliding windows of the last nine inputs, used by the averaging helpers.
     */
    private float[] xQueue = new float[queueLen], yQueue = new float[queueLen];
    private boolean down = false;
    private boolean isHold;
    /**
     * Selects the output range in onTouchEvent: 2 gives about 0..256, 1 gives 50..206 and 0 gives
     * 90..166, each centred near 128. Any other value leaves both outputs at 128.
     */
    private int speed = 2;
    private Context mContext;
    /**
     * Left and top edge of the knob's travel square, so position minus offset runs from 0 to 2 *
     * mWheelRadius.
     */
    private int offsetX;
    private int offsetY;

    public LeftRockerBgView(Context context) {
        super(context);
        mContext = context;
        initView();
        initQueue();
    }

    public LeftRockerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initQueue();
        initValue(attrs);
        this.setKeepScreenOn(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    public LeftRockerBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
        initQueue();
        initValue(attrs);
    }

    /**
     * Overwrites the cached radius with half the knob's current width, which is 0 before layout.
     */
    public int getmRudderRadius() {
        if (rudderBtn != null) {
            mRudderRadius = rudderBtn.getWidth() / 2;
        }
        return mRudderRadius;
    }

    /**
     * Overwrites mWheelRadius with the full image radius, replacing the reduced travel radius set
     * in onWindowFocusChanged.
     */
    public int getmWheelRadius() {
        if (rudderBtnWheel != null) {
            mWheelRadius = rudderBtnWheel.getWidth() / 2;
        }
        return mWheelRadius;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getWheelRadius() {
        return mWheelRadius;
    }

    public void setWheelRadius(int mWheelRadius) {
        this.mWheelRadius = mWheelRadius;
    }

    public Point getCtrlPoint() {
        return mCtrlPoint;
    }

    public void setCtrlPoint(Point gl) {
        // Input is on a 0..256 scale with 128 at the center. With mWheelRadius 100, gl.x 128 gives
        // offsetX + 100, the wheel center, and gl.x 256 gives the right end of travel. xAVGf
        // records the value but returns it unsmoothed.
        int x = (int) (mWheelRadius * xAVGf(gl.x) / 128.0f) + offsetX;
        int y = (int) (mWheelRadius * yAVGf(gl.y) / 128.0f) + offsetY;

        mCtrlPoint = new Point(x, y);
        mRockerPosition = new Point(mCtrlPoint);
        if (mRockerPosition != null) {
            setRockerPosition(mRockerPosition);
        }
        postInvalidate();
    }

    private void initValue(AttributeSet attrs) {
    }

    private void initView() {
        inflate(mContext, R.layout.widget_top_rudder, this);// 摇杆整体View
        rudderBtnWheel = (ImageView) findViewById(R.id.rudderTBtnWheel);
        rudderBtn = (ImageView) findViewById(R.id.rudderTBtn);
    }

    /*** 设置摇杆监听 */
    public void setRudderListener(RudderListener rockerListener) {
        listener = rockerListener;
    }

    /*** 设置摇杆位置 */
    private void setRockerPosition(Point currentPoint) {

        // Lays the knob out directly around the point, with mRudderRadius as its half size.
        if (currentPoint != null) {
            int left = currentPoint.x - mRudderRadius;
            int top = currentPoint.y - mRudderRadius;
            int right = currentPoint.x + mRudderRadius;
            int bottom = currentPoint.y + mRudderRadius;
            rudderBtn.layout(left, top, right, bottom);
            rudderBtn.postInvalidate();
            postInvalidate();
        }
    }

    /*** 设置摇杆背景位置 */
    public void setWheelPosition(Point currentPoint) {
        // Uses the image's measured half width, so the result is only meaningful after layout.
        int wheelPoint = rudderBtnWheel.getWidth() / 2;
        int left = currentPoint.x - wheelPoint;
        int top = currentPoint.y - wheelPoint;
        int right = currentPoint.x + wheelPoint;
        int bottom = currentPoint.y + wheelPoint;
        rudderBtnWheel.layout(left, top, right, bottom);
        rudderBtnWheel.postInvalidate();
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        int vx = 128;
        int vy = 128;
        // The distance from the wheel center decides both whether a press starts a drag and
        // whether a move must be clamped.
        int len = MathUtils.getLength(mCtrlPoint.x, mCtrlPoint.y, x, y);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Presses outside the wheel are consumed but start no drag, so later moves are ignored
            // until the next press inside.
            if (len > mWheelRadius) {
                return true;
            }
            // A press recentres the knob, and the listener receives 128, 128.
            mRockerPosition.set(mCtrlPoint.x, mCtrlPoint.y);

            down = true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!down) {
                return true;
            }
            if (len <= mWheelRadius) {
                // Only x follows the finger; y stays at the wheel center, so the knob moves on one
                // axis.
                mRockerPosition.set((int) x, mCtrlPoint.y);
            } else {
                Point borderPoint = MathUtils.getBorderPoint(mCtrlPoint, new Point((int) x, (int) y),
                        mWheelRadius);

                if (!MathUtils.inCircle(borderPoint.x, borderPoint.y, mCtrlPoint, mWheelRadius)) {
                    borderPoint = MathUtils.getBorderPoint(mCtrlPoint, new Point((int) x, (int) y),
                            mWheelRadius);
                }
                // Outside the wheel, the point is projected onto the rim toward the finger and
                // only its x is used.
                mRockerPosition.set(borderPoint.x, mCtrlPoint.y);
            }

            if (speed == 2) {
                // Example with mWheelRadius 100: the knob at the center gives x - offsetX = 100,
                // so vx = 100 * 256 / 200 = 128, and at the right end vx = 256. Since y stays at
                // the center, vy = 100 * 250 / 200 = 125.
                vx = (int) (0.0f + (mRockerPosition.x - offsetX) * (256f / (2.0f * mWheelRadius)));
                vy = (int) (0.0f + (2.0f * mWheelRadius - (mRockerPosition.y - offsetY)) * (250f / (2.0f * mWheelRadius)));
            }
            if (speed == 1) {
                // The center still maps to 128 (50 + 100 * 156 / 200), while the range shrinks to
                // 50..206.
                vx = (int) (50.0f + (mRockerPosition.x - offsetX) * (156f / (2.0f * mWheelRadius)));
                vy = (int) (50.0f + (2.0f * mWheelRadius - (mRockerPosition.y - offsetY)) * (156f / (2.0f * mWheelRadius)));
            }
            if (speed == 0) {
                // The center maps to 90 + 100 * 76 / 200 = 128, and the range is 90..166.
                vx = (int) (90.0f + (mRockerPosition.x - offsetX) * (76f / (2.0f * mWheelRadius)));
                vy = (int) (90.0f + (2.0f * mWheelRadius - (mRockerPosition.y - offsetY)) * (76f / (2.0f * mWheelRadius)));
            }

        }
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // With hold on, x snaps back to the center and y is kept; otherwise the knob returns
            // fully to the wheel center.
            if (isHold) {
                mRockerPosition = new Point(mCtrlPoint.x, mRockerPosition.y);
            } else {
                mRockerPosition = new Point(mCtrlPoint);
            }
            // Unlike the move branch, vy here is not inverted and has no speed scaling; at the
            // center both values give 128.
            vx = (int) ((mRockerPosition.x - offsetX) / (2.0f * mWheelRadius) * 256f);
            vy = (int) ((mRockerPosition.y - offsetY) / (2.0f * mWheelRadius) * 256f);
            down = false;
        }

        // Every event that reaches this point is reported, including cancel and other actions that
        // leave vx and vy at 128.
        if (mRockerPosition != null) {
            setRockerPosition(mRockerPosition);
            if (listener != null) {
                System.out.print("===" + mRockerPosition.x + "--" + mRockerPosition.y + "--" + vx + "--" + vy);
                listener.onSteeringWheelChanged(ACTION_RUDDER, new Point(vx, vy));
            }

        }

        postInvalidate();
        return true;
    }

    public void setHold(boolean hold) {
        isHold = hold;
        if (isHold) {
            // Parks the knob at the bottom of the wheel, one travel radius below the center.
            mRockerPosition = new Point(mCtrlPoint.x, mCtrlPoint.y + getWheelRadius());
        } else {
            mRockerPosition = new Point(mCtrlPoint);
        }
        setRockerPosition(mRockerPosition);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Geometry is taken from the images' laid-out bounds. For example, a 300 px wheel and a 60
        // px knob give a travel radius of 150 - 48 = 102.
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            mRudderRadius = rudderBtn.getWidth() / 2;
            mCtrlPoint = new Point(rudderBtnWheel.getLeft() + rudderBtnWheel.getWidth() / 2,
                    rudderBtnWheel.getTop() + rudderBtnWheel.getHeight() / 2);
            mWheelRadius = (int) (rudderBtnWheel.getWidth() / 2 - rudderBtn.getWidth() * 0.8);
            offsetX = mCtrlPoint.x - mWheelRadius;
            offsetY = mCtrlPoint.y - mWheelRadius;
            postInvalidate();
        }
    }

    /**
     * Starts both windows at zero, so the first xAVG and yAVG calls are pulled toward 0.
     */
    private void initQueue() {
        for (int i = 0; i < queueLen; i++) {
            xQueue[i] = 0;
        }
        for (int i = 0; i < queueLen; i++) {
            yQueue[i] = 0;
        }
    }

    /**
     * Moving average over the last nine values: it shifts the window left, appends m and returns
     * the mean; e.g. from all zeros, m = 9 gives 1.
     */
    private float xAVG(float m) {
        float x = m;
        float sum = 0;
        for (int i = 1; i < queueLen; i++) {
            xQueue[i - 1] = xQueue[i];
            sum += xQueue[i - 1];
        }
        xQueue[queueLen - 1] = x;
        sum += x;
        sum /= queueLen;
        return sum;
    }

    private float yAVG(float m) {
        float x = m;
        float sum = 0;
        for (int i = 1; i < queueLen; i++) {
            yQueue[i - 1] = yQueue[i];
            sum += yQueue[i - 1];
        }
        yQueue[queueLen - 1] = x;
        sum += x;
        sum /= queueLen;
        return sum;
    }

    /**
     * Performs the same window update as xAVG but returns m unchanged, so callers get no
     * smoothing.
     */
    private float xAVGf(float m) {
        float x = m;
        for (int i = 1; i < queueLen; i++) {
            xQueue[i - 1] = xQueue[i];
        }
        xQueue[queueLen - 1] = x;
        return x;
    }

    private float yAVGf(float m) {
        float x = m;
        for (int i = 1; i < queueLen; i++) {
            yQueue[i - 1] = yQueue[i];
        }
        yQueue[queueLen - 1] = x;
        return x;
    }

    /**
     * True between a press inside the wheel and its release.
     */
    public boolean getState() {
        return down;
    }

}
