/*
 * Draws a round joystick on a transparent SurfaceView and reports the knob position to a
 * RudderListener. The constructors read the center and both radii from XML attributes, and drawBg
 * then paints the ring and four arrowheads once into an off-screen bitmap. A render thread is
 * started in surfaceCreated and joined in surfaceDestroyed; it copies that bitmap, plus a red knob
 * at mRockerPosition, onto the surface about every 30 ms. onTouchEvent runs on the UI thread,
 * moves or recenters mRockerPosition and sends its offset coordinates to the listener, so the two
 * threads share mRockerPosition, mPaint and isStop.
 */
package com.raltenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fh.listener.RudderListener;
import com.fh.util.MathUtils;
import com.raltenia.rxdrone.R;

public class RudderView extends SurfaceView implements Runnable, SurfaceHolder.Callback {

    private static final String TAG = "RudderView";
    //移动事件
    public static final int ACTION_RUDDER = 1;
    //攻击事件
    public static final int ACTION_ATTACK = ACTION_RUDDER + 1;

    private Thread mThread;
    private SurfaceHolder mHolder;

    /**
     * Set on the UI thread and read by the render loop on every pass; volatile makes the change
     * visible there so run() can exit.
     */
    private volatile boolean isStop = false;

    //摇杆的中心点坐标
    private Point mCtrlPoint = new Point(185, 185);

    //下面摇杆的半径
    private int mRudderRadius = 35;

    //摇杆的最大移动半径
    private int mWheelRadius = 128;

    private Paint mPaint;
    /**
     * Current knob center in view pixels; it starts as a copy of mCtrlPoint, so moving the knob
     * never moves the center.
     */
    private Point mRockerPosition;

    /**
     * Holds the ring image from drawBg; run() copies it into every frame instead of redrawing the
     * paths.
     */
    private Bitmap bgBitmap = null;
    private RudderListener listener = null;

    private Context mContext;

    // 回调时用该字段来偏移坐标
    private int offsetX;
    private int offsetY;

    /**
     * Sets up the view the same way as the two-argument constructor, with default attributes.
     */
    public RudderView(Context context) {
        this(context, null);
    }

    public RudderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets up the holder, the render thread, the paint and the knob for every constructor.
     */
    public RudderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // Every constructor reaches this line, so the field defaults (center 185,185, radii 35 and
        // 128) are replaced here by attribute values or by initValue's own defaults.
        initValue(attrs);
        setKeepScreenOn(true);

        mHolder = getHolder();
        mHolder.addCallback(this);
        // This thread object is replaced in surfaceCreated before anything starts it, so the loop
        // runs only once a surface exists.
        mThread = new Thread(this);

        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        // The zero alpha set here is overwritten by the setColor calls in drawBg, because those
        // colors carry full alpha.
        mPaint.setAlpha(0);
        mPaint.setAntiAlias(true);

        mRockerPosition = new Point(mCtrlPoint);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setZOrderOnTop(true);
        // A transparent surface on top means the CLEAR in run() leaves only the ring and knob
        // visible over the views below.
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        // Needs mCtrlPoint and mWheelRadius from initValue, which is why it runs last.
        drawBg();
    }

    public int getWheelRadius() {
        return mWheelRadius;
    }

    public void setWheelRadius(int mWheelRadius) {
        // Only stores the radius: touch limits use it at once, but the drawn ring changes only
        // when drawBg runs again, for example through setCtrlPoint.
        this.mWheelRadius = mWheelRadius;
    }

    public Point getCtrlPoint() {
        // Returns the field itself, so changing the returned point moves the center used by touch
        // handling without redrawing the ring.
        return mCtrlPoint;
    }

    public void setCtrlPoint(Point mCtrlPoint) {
        this.mCtrlPoint = mCtrlPoint;
        // Recentering the knob and redrawing keep the ring, the knob and touch handling around the
        // new center.
        mRockerPosition = new Point(this.mCtrlPoint);
        drawBg();
    }

    private void initValue(AttributeSet attrs) {
        // Attributes are read by index: 0 is the knob radius, 1 the wheel radius, 2 the center x
        // and 3 the center y.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.RxRudder);
        int cx = a.getInteger(2, 300);
        int cy = a.getInteger(3, 300);
        mCtrlPoint = new Point(cx, cy);

        mRudderRadius = a.getInteger(0, 40);
        mWheelRadius = a.getInteger(1, 255);

        // Callbacks report the knob relative to the top-left of the ring's bounding square, and
        // these offsets are computed only here; with center (300,300) and radius 255 the offset is
        // (45,45), a centered knob reports (255,255) and x runs from 0 to 510 across the ring.
        offsetX = mCtrlPoint.x - mWheelRadius;
        offsetY = mCtrlPoint.y - mWheelRadius;
    }

    public void setRudderListener(RudderListener rockerListener) {
        this.listener = rockerListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can only be started once, so each surfaceCreated starts a fresh render thread.
        isStop = false;
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the loop and waits until run() exits after its current frame and sleep.
        this.isStop = true;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void drawBg() {
        // The canvas has a fixed size of 640 by 640, so a ring whose center plus radius passes 640
        // is cut off; the defaults reach 300 + 255 = 555.
        bgBitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bgBitmap);
        // 画摇杆
        mPaint.setColor(Color.CYAN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
        canvas.drawCircle(mCtrlPoint.x, mCtrlPoint.y, mWheelRadius, mPaint);

        // 画3角
        mPaint.setColor(Color.CYAN);
        mPaint.setStyle(Paint.Style.FILL);
        Path path1 = new Path();

        // Each arrowhead has its tip 6 px inside the ring and a 24 px base 12 px further in. With
        // the defaults the top tip is at (300,51) and its base runs from x 288 to 312 at y 63.
        // Paths 1 to 4 point up, down, left and right.
        path1.moveTo(mCtrlPoint.x, mCtrlPoint.y - mWheelRadius + 6);
        path1.lineTo(mCtrlPoint.x + 12, (mCtrlPoint.y - mWheelRadius + 6) + 12);
        path1.lineTo(mCtrlPoint.x - 12, (mCtrlPoint.y - mWheelRadius + 6) + 12);
        path1.close();
        canvas.drawPath(path1, mPaint);

        Path path2 = new Path();
        path2.moveTo(mCtrlPoint.x, mCtrlPoint.y + mWheelRadius - 6);
        path2.lineTo(mCtrlPoint.x + 12, (mCtrlPoint.y + mWheelRadius - 6) - 12);
        path2.lineTo(mCtrlPoint.x - 12, (mCtrlPoint.y + mWheelRadius - 6) - 12);
        path2.close();
        canvas.drawPath(path2, mPaint);

        Path path3 = new Path();
        path3.moveTo(mCtrlPoint.x - mWheelRadius + 6, mCtrlPoint.y);
        path3.lineTo((mCtrlPoint.x - mWheelRadius + 6) + 12, mCtrlPoint.y + 12);
        path3.lineTo((mCtrlPoint.x - mWheelRadius + 6) + 12, mCtrlPoint.y - 12);
        path3.close();
        canvas.drawPath(path3, mPaint);

        Path path4 = new Path();
        path4.moveTo(mCtrlPoint.x + mWheelRadius - 6, mCtrlPoint.y);
        path4.lineTo((mCtrlPoint.x + mWheelRadius - 6) - 12, mCtrlPoint.y + 12);
        path4.lineTo((mCtrlPoint.x + mWheelRadius - 6) - 12, mCtrlPoint.y - 12);
        path4.close();
        canvas.drawPath(path4, mPaint);
    }

    @Override
    public void run() {
        Canvas canvas = null;
        while (!isStop) {
            try {
                // lockCanvas can return null when there is no surface; the exception that follows
                // is caught below, and the loop just sleeps and tries again.
                canvas = mHolder.lockCanvas();
                // CLEAR wipes the previous frame to full transparency; without it, knobs drawn at
                // earlier positions would stay on screen.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(bgBitmap, 0, 0, mPaint);
                // mPaint still has the FILL style from the last step of drawBg, so the knob is a
                // solid red disk.
                mPaint.setColor(Color.RED);

                // 画摇杆
                canvas.drawCircle(mRockerPosition.x, mRockerPosition.y, mRudderRadius, mPaint);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Posting in finally releases the lock even when drawing throws, which the next
                // lockCanvas call needs.
                if (canvas != null) {
                    mHolder.unlockCanvasAndPost(canvas);
                }
            }

            try {
                // About 33 frames per second; the knob is redrawn on this schedule whether or not
                // it moved.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // len is compared with mWheelRadius twice: to accept or refuse a press, and to choose how
        // a move places the knob.
        int len = MathUtils.getLength(mCtrlPoint.x, mCtrlPoint.y, x, y);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 若初次落点不在摇杆范围内, 则不处理, 以玩家的直接感受来看, 就是什么事都没有发生
            if (len > mWheelRadius) {
                // Returning false declines the gesture, so later MOVE and UP events do not arrive
                // here.
                return false;
            }
        }

        Log.i(TAG, "len=" + len + ",x=" + x + ",y=" + y + ",cx=" + mCtrlPoint.x + ",cy=" + mCtrlPoint.y);

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 小球中心点在摇杆区域内
            if (len <= mWheelRadius) {
                // Inside the ring the knob follows the finger, truncated to whole pixels.
                mRockerPosition.set((int) x, (int) y);
            } else {// 小球中心点超出摇杆区域
                // Outside the ring the knob takes the point that MathUtils.getBorderPoint returns
                // for the center, the finger and the wheel radius.
                mRockerPosition = MathUtils.getBorderPoint(mCtrlPoint, new Point((int) x, (int) y), mWheelRadius);
                // 若还不在圆内, 重新计算
                if (!MathUtils.inCircle(mRockerPosition.x, mRockerPosition.y, mCtrlPoint, mWheelRadius)) {
                    mRockerPosition = MathUtils.getBorderPoint(mCtrlPoint, new Point((int) x, (int) y), mWheelRadius);
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 让摇杆恢复
            mRockerPosition = new Point(mCtrlPoint);
        }
        // 回调
        if (listener != null) {
            // Runs for DOWN, MOVE, UP and any other event that reaches this point, so the listener
            // also receives the recentered position when the finger lifts.
            int vx = mRockerPosition.x - offsetX;
            int vy = mRockerPosition.y - offsetY;

            listener.onSteeringWheelChanged(ACTION_RUDDER, new Point(vx, vy));
        }

        // Returning true keeps the gesture, so the MOVE and UP events of an accepted press keep
        // arriving.
        return true;
    }
}
