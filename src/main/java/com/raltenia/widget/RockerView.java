/*
 * Draws a joystick itself on an ImageView: a cyan wheel outline with four edge arrows and a centre
 * ring around mCtrlPoint, plus a translucent filled knob at mRockerPosition. Geometry comes from
 * RxRudder attributes or setCtrlPoint. Callers move the knob with setRockerPosition, which also
 * smooths and forwards the position to the RudderListener, and may hit-test with inCircle.
 */
package com.raltenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fh.listener.RudderListener;
import com.fh.util.MathUtils;
import com.raltenia.rxdrone.R;

public class RockerView extends ImageView {

	private static final String TAG = "RockerView";
    public static final int ACTION_RUDDER = 1;
    public static final int ACTION_ATTACK = 2;
    
    private int offsetX;
    private int offsetY;

    private Point mRockerPosition;
    private Point mCtrlPoint = new Point(185, 185);
    private Point mWheelPoint = new Point(185, 185);

    private int mRudderRadius = 35;
    private int mWheelRadius = 128;

    private Context mContext;

    private Paint mPaint;

    /**
     * Wheel radius plus a knob diameter, set only in initValue, so zero with the one-argument
     * constructor.
     */
    private float attachRadius;
    
    private boolean isStop = false;
    private RudderListener listener = null;
    
    private int               queueLen    = 9;
    private float[]           xQueue      = new float[queueLen];
    private float[]           yQueue      = new float[queueLen];
    
	/**
	 * Skips initValue, so the 185,185 centre, radii 35 and 128, zero offsets and zero attachRadius
	 * apply.
	 */
	public RockerView(Context context){
		super(context);
		mContext = context;
        initQueue();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRockerPosition = new Point(mCtrlPoint);
    }

    public RockerView(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
        initQueue();
        initValue(attrs);
        
        setKeepScreenOn(true);
        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setAlpha(0);
        mPaint.setAntiAlias(true);
        // Every constructor creates mPaint and mRockerPosition, which onDraw needs.
        mRockerPosition = new Point(mCtrlPoint);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public RockerView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		mContext = context;
        initQueue();
        initValue(attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRockerPosition = new Point(mCtrlPoint);
    }

    public float getAttachRadius() {
        return attachRadius;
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

    public Point getmWheelPoint() {
        return mWheelPoint;
    }

    public Point getmRockerPosition() {
        return mRockerPosition;
    }

    /**
     * Keeps the caller's Point itself, recentres the knob on it and recomputes the offsets so the
     * centre maps to 128; mWheelPoint, used by inCircle, stays as it was.
     */
    public void setCtrlPoint(Point mCtrlPoint) {
        this.mCtrlPoint = mCtrlPoint;
        this.mRockerPosition = new Point(mCtrlPoint);
        offsetX = mCtrlPoint.x - mWheelRadius;
        offsetY = mCtrlPoint.y - mWheelRadius;
    }
    
    /**
     * Stores the given Point itself. Values are (position-offset)/(2*radius)*256 passed through
     * the nine-sample averages, with no y inversion and no clamp; a knob at the centre gives 128
     * per axis once the buffers fill, but only 128/9, truncated to 14, on the first call.
     */
    public void setRockerPosition(Point mCtrlPoint) {
        this.mRockerPosition = mCtrlPoint;
        if(listener != null) {
            int vx = (int) xAVG((mRockerPosition.x-offsetX)/(2*mWheelRadius*1.0f)*256);
            int vy = (int) yAVG((mRockerPosition.y-offsetY)/(2*mWheelRadius*1.0f)*256);
            listener.onSteeringWheelChanged(ACTION_RUDDER, new Point(vx, vy));
         }
    }
    
    public void setRockerBack() {
        // The knob now shares the centre Point; the listener is not called, so the last reported
        // values stand.
        this.mRockerPosition = mCtrlPoint;
    }
    
    private void initValue(AttributeSet attrs) {
        // Attributes are read by index: 0 knob radius (default 40), 1 wheel radius (255), 2 and 3
        // centre x and y (300); with all defaults the offsets are 45 and attachRadius is 335.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.RxRudder);
        int ctrlX = a.getInteger(2, 300);
        int ctrlY = a.getInteger(3, 300);
        mCtrlPoint = new Point(ctrlX, ctrlY);
        mWheelPoint = new Point(ctrlX, ctrlY);
        mRudderRadius = a.getInteger(0, 40);
        mWheelRadius = a.getInteger(1, 255);
        offsetX = mCtrlPoint.x - mWheelRadius;
        offsetY = mCtrlPoint.y - mWheelRadius;
        attachRadius = mWheelRadius + mRudderRadius * 2;
    }

	public void setRudderListener(RudderListener rockerListener) {
        listener = rockerListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 清空之前的绘图内容
        canvas.drawColor(Color.TRANSPARENT);
        // 画底层的轮盘
        mPaint.setColor(Color.CYAN);
        // Each arrow triangle points outward, its tip 6 px inside the rim and its 24 px wide base
        // 18 px inside; the paint is reconfigured on every draw.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
        canvas.drawCircle(mCtrlPoint.x, mCtrlPoint.y, mWheelRadius, mPaint);
        
        Path path1 = new Path();
        path1.moveTo(mCtrlPoint.x, mCtrlPoint.y - mWheelRadius + 6);// 此点为多边形的起点
        path1.lineTo(mCtrlPoint.x + 12, mCtrlPoint.y - mWheelRadius + 18);
        path1.lineTo(mCtrlPoint.x - 12, mCtrlPoint.y - mWheelRadius + 18);
        path1.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path1, mPaint);
        
        Path path2 = new Path();
        path2.moveTo(mCtrlPoint.x, mCtrlPoint.y + mWheelRadius - 6);// 此点为多边形的起点
        path2.lineTo(mCtrlPoint.x + 12, mCtrlPoint.y + mWheelRadius - 18);
        path2.lineTo(mCtrlPoint.x - 12, mCtrlPoint.y + mWheelRadius - 18);
        path2.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path2, mPaint);
        
        Path path3 = new Path();
        path3.moveTo(mCtrlPoint.x-mWheelRadius+6, mCtrlPoint.y); // 此点为多边形的起点
        path3.lineTo(mCtrlPoint.x-mWheelRadius+18, mCtrlPoint.y+12);
        path3.lineTo(mCtrlPoint.x-mWheelRadius+18, mCtrlPoint.y-12);
        path3.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path3, mPaint);
        
        Path path4 = new Path();
        path4.moveTo(mCtrlPoint.x+mWheelRadius-6, mCtrlPoint.y); // 此点为多边形的起点
        path4.lineTo(mCtrlPoint.x+mWheelRadius-18, mCtrlPoint.y+12);
        path4.lineTo(mCtrlPoint.x+mWheelRadius-18, mCtrlPoint.y-12);
        path4.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path4, mPaint);
        
        canvas.drawCircle(mCtrlPoint.x, mCtrlPoint.y, mRudderRadius, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.argb(80, 0xbf, 0x90, 0x00));
        // Only the knob is filled and drawn at mRockerPosition; everything else is drawn around
        // mCtrlPoint.
        canvas.drawCircle(mRockerPosition.x, mRockerPosition.y, mRudderRadius, mPaint);
    }
    public boolean inCircle(float tx, float ty) {
        // Hit-tests against mWheelPoint, which only initValue sets, rather than the drawn centre.
        return MathUtils.inCircle(tx, ty, mWheelPoint, mWheelRadius);
    }
    
    private void initQueue() {
        for (int i=0;i<queueLen;i++){
            xQueue[i]=0;
        }
        for (int i=0;i<queueLen;i++){
            yQueue[i]=0;
        }
    }

    /**
     * Shifts the buffer left, appends x and returns the mean of all nine slots, so a steady input
     * is reached only after nine calls.
     */
    private float xAVG(float x)
    {
        float t=0;
        for (int i=1;i<queueLen;i++){
            xQueue[i-1]=xQueue[i];
            t+=xQueue[i-1];
        }
        xQueue[queueLen-1]=x;
        t+=x;
        return t/queueLen;
    }
    private float yAVG(float x)
    {
        float t=0;
        for (int i=1;i<queueLen;i++){
            yQueue[i-1]=yQueue[i];
            t+=yQueue[i-1];
        }
        yQueue[queueLen-1]=x;
        t+=x;
        return t/queueLen;
    }
}
