/*
 * Implements an on-screen joystick as a layout holding a wheel image, a knob image and a path
 * overlay, and turns touches into 0..255 stick values sent to a RudderListener as ACTION_RUDDER
 * points. onWindowFocusChanged or setPosi must run after layout to derive the wheel centre, the
 * travel radius and the offsets that every value mapping subtracts; before that the field defaults
 * apply. onTouchEvent and onTouchHide move mRockerPosition, map it through the speed, hold and
 * motion settings, lay the knob out there and notify the listener. setHold, setDrawLineEnable,
 * setBackground and setCtrlPoint change shared state (mCtrlPoint, mRockerPosition, isHold,
 * isMotion, offsets) that the next touch reads.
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
import com.fh.util.Dbug;
import com.fh.util.MathUtils;
import com.raltenia.rxdrone.R;

public class RockerBgView extends RelativeLayout {

	private static final String TAG = "RockerBgView";
    public static final int ACTION_RUDDER = 1;
    
    /**
     * Top-left corner of the square of side 2*mWheelRadius around the centre, so a knob position
     * minus these offsets falls in 0..2*mWheelRadius.
     */
    private int offsetX;
    private int offsetY;

    private Point mRockerPosition = new Point(185, 185);
    private Point mCtrlPoint = new Point(185, 185);
    private Point homeCtrlPoint = new Point(185, 185);

    /**
     * Radii used until onWindowFocusChanged or setPosi recompute them from the image widths.
     */
    private int mRudderRadius = 69; //摇杆半径
    private int mWheelRadius = 240; //背景半径

    private ImageView rudderBtnWheel;

    private ImageView rudderBtn;

    private PathView pathView;

    private Context mContext;

    private RudderListener listener = null;
    private boolean isDrawLine;
    private boolean isHold;

    /**
     * Buffers of the last nine samples for the moving averages; initQueue zeroes them.
     */
    private int               queueLen    = 9;
    private float[]           xQueue      = new float[queueLen];
    private float[]           yQueue      = new float[queueLen];
    
    /**
     * Set by an ACTION_DOWN that lands inside the wheel and cleared by ACTION_UP; read through
     * getState.
     */
    private boolean           down        = false;
    
    /**
     * Selects the output range of move events: 2 spans about 0..255, 1 spans 50..206 and 0 spans
     * 90..166, each centred near 128; any other value leaves move events at 128,128 unless hold is
     * on.
     */
    private int speed=2; 

    /**
     * Displacement of the relocated wheel from homeCtrlPoint in draw-line mode, subtracted in
     * every mapping so values stay relative to the wheel's new place; zero otherwise.
     */
    int offetx = 0;
    int offety = 0;
    private boolean hideMotionEvent;
    private boolean motionReady=false;
    private boolean isMotion;
    private boolean mReady;

    public RockerBgView(Context context){
		super(context);
		mContext = context;
		isMotion=false;
		mReady=false;
        initView();
        initQueue();
        setKeepScreenOn(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public RockerBgView(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		isMotion=false;
		mReady=false;
        initView();
        initQueue();
        initValue(attrs);
        setKeepScreenOn(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Unlike the other two constructors, this one neither keeps the screen on nor makes the view
     * focusable.
     */
    public RockerBgView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		mContext = context;
		isMotion=false;
		mReady=false;
        initView();
        initQueue();
        initValue(attrs);
    }

    /**
     * Refreshes mRudderRadius from the knob's current width, so it yields 0 before the knob is
     * measured.
     */
    public int getmRudderRadius() {
		if(rudderBtn!=null){
			mRudderRadius = rudderBtn.getWidth() / 2;
		}
        return mRudderRadius;
    }

	/**
	 * Overwrites mWheelRadius with half the wheel image width, replacing the smaller travel radius
	 * from onWindowFocusChanged; touch limits and value mapping then use this larger radius.
	 */
	public int getmWheelRadius() {
		if(rudderBtnWheel!=null){
			mWheelRadius = rudderBtnWheel.getWidth() / 2;
		}
        return mWheelRadius;
    }
	
	public void setSpeed(int speed){
		this.speed=speed;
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

    // 将 0..256 的控制值换算为轮盘内的坐标
    public void setCtrlPoint(Point mCtrlPoint) {
    	// Maps an external 0..256 value to a wheel coordinate as value*mWheelRadius/128 plus the
    	// offset; with radius 100 and offsetX 50, x=128 gives 150, the centre, and x=0 gives the
    	// left edge 50, while y=0 gives the top edge. xAVGf and yAVGf return their input
    	// unchanged.
    	int vx = (int) (xAVGf(mCtrlPoint.x) * mWheelRadius/ 128) + offsetX;
        int vy = (int) (yAVGf(mCtrlPoint.y) * mWheelRadius/ 128) + offsetY;
        // The result replaces mCtrlPoint, so later touches measure distance from it and a release
        // returns the knob there; with hold on the knob itself is not moved.
        this.mCtrlPoint=new Point(vx,vy);
        if(!isHold)
        	this.mRockerPosition = new Point(this.mCtrlPoint);
        if (mRockerPosition != null) {
            setRockerPosition(mRockerPosition);
        }
        postInvalidate();
    }
    
    private void initValue(AttributeSet attrs) {
    }

    private void initView() {

        // The inflated layout must contain these three ids with these view types, or the casts and
        // the setRocker call fail.
        View.inflate(mContext, R.layout.widget_rx_rudder, this);
        rudderBtnWheel = (ImageView) findViewById(R.id.rudderBtnWheel);
        rudderBtn = (ImageView) findViewById(R.id.rudderBtn);
        pathView = (PathView) findViewById(R.id.rocker_pathview);
        pathView.setRocker(this);
    }
    
    /**
     * Records that a mode was chosen and swaps artwork; in motion mode the knob is locked to the
     * centre column and the listener always receives x 128.
     */
    public void setBackground(boolean isM){
    	mReady=true;
    	if(isM){
    		isMotion=isM;
    		rudderBtnWheel.setBackgroundResource(R.drawable.bg_body_feeling1);
    		rudderBtn.setBackgroundResource(R.drawable.btn_body_feeling1);
    	}else{
    		isMotion=isM;
    		rudderBtnWheel.setBackgroundResource(R.mipmap.rocker_wheel);
    		rudderBtn.setBackgroundResource(R.mipmap.rocker_btn);
    	}
    }

    public void setPathViwVisib(boolean v) {
        if (v) {
            pathView.setVisibility(VISIBLE);
        } else {
            pathView.setVisibility(GONE);
        }
    }
	
	public void setWheelVisib(boolean isV){
		if(isV){
			rudderBtnWheel.setVisibility(VISIBLE);
			rudderBtn.setVisibility(VISIBLE);
		}else{
			rudderBtnWheel.setVisibility(GONE);
			rudderBtn.setVisibility(GONE);
		}
	}

	public void setRudderListener(RudderListener rockerListener) {
        listener = rockerListener;
    }

    /**
     * Lays the knob out as a square of side 2*mRudderRadius centred on point by calling layout
     * directly; a null point leaves it where it is.
     */
    private void setRockerPosition(Point point) {
        if (point != null) {
            int left = point.x - mRudderRadius;
            int top = point.y - mRudderRadius;
            int right = point.x + mRudderRadius;
            int bottom = point.y + mRudderRadius;
            
            rudderBtn.layout(left, top, right, bottom);
            rudderBtn.postInvalidate();
            postInvalidate();
        }
    }

    /**
     * Centres the wheel image on point using its current measured width.
     */
    public void setWheelPosition(Point point) {
    	int hw = rudderBtnWheel.getWidth()/2;
        
    	int left = point.x - hw;
        int top = point.y - hw;
        int right = point.x + hw;
        int bottom = point.y + hw;

        rudderBtnWheel.layout(left, top, right, bottom);
        rudderBtnWheel.postInvalidate();
        postInvalidate();
    }
    
    public void setHideEvent(boolean hideRight){
    	hideMotionEvent=hideRight;
    }
    
    /**
     * Consumes every event. Down, move and up are handled in turn, then the knob is laid out at
     * mRockerPosition and the listener gets both values clamped to 0..255; any other action, such
     * as cancel, reports the initial 128,128. len is measured from mCtrlPoint before a draw-line
     * down moves it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int vx=128;
        int vy=128;
        int len = MathUtils.getLength(mCtrlPoint.x, mCtrlPoint.y, x, y);
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            // The listener is optional; it is notified only when one has been set.
	            if (listener != null) listener.onTouch(true);
	            Dbug.i("rocker","rocker move...");
	    	    if (isDrawLine) {
	            	// In draw-line mode the wheel jumps to the touch point, and the offset from
	            	// home keeps value mapping relative to that new place.
	            	offetx = (int) x - homeCtrlPoint.x;
	                offety = (int) y - homeCtrlPoint.y;
	                
	                setWheelPosition(new Point((int)x, (int)y));
	                setRockerPosition(new Point((int)x, (int)y));
	                
	                mCtrlPoint = new Point((int)x, (int)y);
	            }

	            // 如果触屏点到中心的距离大于轮盘半径,则不做处理
            	if (len > mWheelRadius) {
            		// A down outside the wheel returns early: down stays false and
            		// onSteeringWheelChanged is not called, though onTouch(true) already was.
            		motionReady=false;
	            	return true;
	            }
	            
            	// Without hold the knob snaps to the centre and vx,vy stay 128; with hold the knob
            	// keeps its position and its full-range values are reported.
            	if(!isHold){
	            	mRockerPosition.set(mCtrlPoint.x, mCtrlPoint.y);
            	}else{
            		vx = (int) (0 + (mRockerPosition.x - offetx - offsetX) * (256/(2*mWheelRadius*1.0f )));
            		vy = (int) (0 + (2*mWheelRadius-(mRockerPosition.y - offety - offsetY)) * (255/(2*mWheelRadius*1.0f )));
            	}
	            down = true;
	        }
	        // 如果触屏点在摇杆范围内,则摇杆跟随触屏点
	        if (event.getAction() == MotionEvent.ACTION_MOVE) {
	        
	            if (listener != null) listener.onTouch(true);
	            Dbug.i("rocker","rocker move...");
	            // Inside the wheel the knob follows the finger; in motion mode only its y follows
	            // and x stays on the centre column.
	            if (len <= mWheelRadius) {
	            	motionReady=true;
	            	if(isMotion){
	            		mRockerPosition.set(mCtrlPoint.x,(int) y);
	            	}else{
	            		mRockerPosition.set((int) x, (int) y);
	            	}
	            }
	            // 如果触屏点在摇杆范围外,则摇杆落在以摇杆中心点为圆心，摇杆活动区域半径为半径的圆周上
	            else {
	            	motionReady=false;
	                // Outside the wheel the knob is placed where MathUtils.getBorderPoint puts it
	                // for the wheel edge between centre and finger.
	                Point borderPoint = MathUtils.getBorderPoint(mCtrlPoint, new Point((int) x, (int) y), mWheelRadius);
	                if (!MathUtils.inCircle(borderPoint.x, borderPoint.y, mCtrlPoint, mWheelRadius))
	                    borderPoint = MathUtils.getBorderPoint(mCtrlPoint, new Point((int) x, (int) y), mWheelRadius);
	                if(isMotion){
	                	 mRockerPosition.set(mCtrlPoint.x,borderPoint.y);
	                }else{
	                	mRockerPosition.set(borderPoint.x, borderPoint.y);
	                }
	            }

		         if(speed==2){
		            
		    		 // Worked example with radius 100 and zero offsets: relative positions run
		    		 // 0..200, x maps as rel*256/200, so 100 gives 128 and 200 gives 256, clamped
		    		 // later; y is inverted, so top gives 255, centre 127 and bottom 0.
		    		 vx = (int) (0 + (mRockerPosition.x - offetx - offsetX) * (256/(2*mWheelRadius*1.0f )));
		    		 vy = (int) (0 + (2*mWheelRadius-(mRockerPosition.y - offety - offsetY)) * (255/(2*mWheelRadius*1.0f )));
		    	 
		    	 }
		         if(speed==1){
		        	 // With radius 100, the centre gives 50+100*156/200 = 128 and the edges give
		        	 // 50 and 206.
		        	 vx = (int) (50 + (mRockerPosition.x - offetx - offsetX) * (156/(2*mWheelRadius*1.0f )));
		    		 vy = (int) (50 +(2*mWheelRadius-(mRockerPosition.y - offety - offsetY)) * (156/(2*mWheelRadius*1.0f )));
		    	
		         }
		         if(speed==0){
		        	 // With radius 100, the centre gives 90+100*76/200 = 128 and the edges give 90
		        	 // and 166.
		        	 vx = (int) (90 + (mRockerPosition.x - offetx - offsetX) * (76/(2*mWheelRadius*1.0f )));
		    		 vy = (int) (90 + (2*mWheelRadius-(mRockerPosition.y - offety - offsetY)) * (76/(2*mWheelRadius*1.0f )));
		         }
		         
		         // Hold overrides the speed setting with the full range.
		         if(isHold){
		        	 vx = (int) (0 + (mRockerPosition.x - offetx - offsetX) * (256/(2*mWheelRadius*1.0f )));
		    		 vy = (int) (0 + (2*mWheelRadius-(mRockerPosition.y - offety - offsetY)) * (255/(2*mWheelRadius*1.0f )));
		         }
	        }
	        // 如果小球抬起,则摇杆恢复到初始位置
	        if (event.getAction() == MotionEvent.ACTION_UP) {
	        	if (listener != null) listener.onTouch(false);
	            motionReady=false;
	            if(isHold){
	            	 // With hold the knob returns to the centre column but keeps its height; vy is
	            	 // inverted, so a knob at the bottom (rel 200 of 200) gives 256, then 255-256
	            	 // = -1, clamped to 0.
	            	 mRockerPosition = new Point(mCtrlPoint.x, mRockerPosition.y);
	            	 vy = (int) ((mRockerPosition.y - offety - offsetY)
	                         / (2*mWheelRadius*(1.0f)) * 256);
	                 vy = 255 - vy;
	            }else{
	            	// Without hold the knob returns to the centre, which maps to 128 on both axes
	            	// (rel 100 of 200 times 256), so the missing y inversion changes nothing here.
	            	mRockerPosition = new Point(mCtrlPoint);
	                vy = (int) ((mRockerPosition.y - offety - offsetY)
	                        / (2*mWheelRadius*(1.0f)) * 256);
	            }
	            
                vx = (int) ((mRockerPosition.x - offetx - offsetX)
                        / (2*mWheelRadius*(1.0f)) * 256);
	            down = false;
	        }
	        if (mRockerPosition != null) {
	            setRockerPosition(mRockerPosition);
	            if(listener != null) {
	                
	                // The mappings can yield 256 or -1 at the edges, hence the clamp.
	                if (vy > 255) vy = 255;
	                else if (vy < 0) vy =0;
	                
	                if (vx > 255) vx = 255;
	                else if (vx < 0) vx =0;
	                
	                if(isMotion){
	                   	listener.onSteeringWheelChanged(ACTION_RUDDER, new Point(128, vy));
	                 }else{
	                   	listener.onSteeringWheelChanged(ACTION_RUDDER, new Point(vx, vy));
	                 }
	            }
	        }
		    postInvalidate();
		    

		    return true;
    }
    
    /**
     * Positions the knob from a coordinate supplied by the caller rather than a touch event and
     * notifies with the same speed mapping as a move, but ignores isMotion and isHold and never
     * calls onTouch or changes down.
     */
    public void onTouchHide(float x,float y){
    	int vx=128;
        int vy=128;
        int len = MathUtils.getLength(mCtrlPoint.x, mCtrlPoint.y, x, y);
         if (len <= mWheelRadius) {
        	mRockerPosition.set((int) x, (int) y);
         }
         // 如果触屏点在摇杆范围外,则摇杆落在以摇杆中心点为圆心，摇杆活动区域半径为半径的圆周上
         else {
        	motionReady=false;
        	Point borderPoint = MathUtils.getBorderPoint(mCtrlPoint, new Point((int) x, (int) y), mWheelRadius);
            if (!MathUtils.inCircle(borderPoint.x, borderPoint.y, mCtrlPoint, mWheelRadius))
            	borderPoint = MathUtils.getBorderPoint(mCtrlPoint, new Point((int) x, (int) y), mWheelRadius);
            mRockerPosition.set(borderPoint.x, borderPoint.y);
            
         }
         
         if(speed==2){
             
    		 vx = (int) (0 + (mRockerPosition.x - offetx - offsetX) * (256/(2*mWheelRadius*1.0f )));
    		 vy = (int) (0 + (2*mWheelRadius-(mRockerPosition.y - offety - offsetY)) * (255/(2*mWheelRadius*1.0f )));
    	 
    	 }
         if(speed==1){
        	 vx = (int) (50 + (mRockerPosition.x - offetx - offsetX) * (156/(2*mWheelRadius*1.0f )));
    		 vy = (int) (50 +(2*mWheelRadius-(mRockerPosition.y - offety - offsetY)) * (156/(2*mWheelRadius*1.0f )));
    	
         }
         if(speed==0){
        	 vx = (int) (90 + (mRockerPosition.x - offetx - offsetX) * (76/(2*mWheelRadius*1.0f )));
    		 vy = (int) (90 + (2*mWheelRadius-(mRockerPosition.y - offety - offsetY)) * (76/(2*mWheelRadius*1.0f )));
         }
        		
         if (mRockerPosition != null) {
             setRockerPosition(mRockerPosition);
             if(listener != null) {
                    listener.onSteeringWheelChanged(ACTION_RUDDER, new Point(vx, vy));
                 }
             }
	    postInvalidate();
    }
    
    /**
     * Disabling clears the displacement, returns wheel and knob to the home centre and ends the
     * path animation; enabling only sets the flag, and the wheel moves on the next down.
     */
    public void setDrawLineEnable(boolean enable) {
        isDrawLine = enable;
        if (!isDrawLine) {
            offetx = 0;
            offety = 0;
            // Shares the same Point object as homeCtrlPoint rather than copying it.
            mCtrlPoint = homeCtrlPoint;
            setWheelPosition(mCtrlPoint);
            setRockerPosition(mCtrlPoint);
            pathView.finishFlyAnim();
        }
    }
    
    /**
     * Hold parks the knob at the bottom of the wheel (centre y plus travel radius), which maps to
     * the lowest vy, and a release keeps that height; turning hold off recentres the knob.
     */
    public void setHold(boolean hold) {
        isHold = hold;
        if (isHold) {
            mRockerPosition = new Point(mCtrlPoint.x, mCtrlPoint.y + getWheelRadius());
        }else{
        	mRockerPosition = new Point(mCtrlPoint);
        }
        setRockerPosition(mRockerPosition);
    }
    
    /**
     * With window focus the images have been laid out, so centre, radii and offsets are taken from
     * them; travel radius is half the wheel width minus 0.8 of the knob width, e.g. wheel 480 and
     * knob 138 give 240-110.4, truncated to 129. homeCtrlPoint shares the same Point.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        
        if (hasWindowFocus) {
            mRudderRadius = rudderBtn.getWidth() / 2;
            mCtrlPoint = new Point(rudderBtnWheel.getLeft() + rudderBtnWheel.getWidth() / 2, rudderBtnWheel.getTop()
                    + rudderBtnWheel.getHeight() / 2);
            homeCtrlPoint = mCtrlPoint;
            mWheelRadius = (int) (rudderBtnWheel.getWidth()/2 - rudderBtn.getWidth()*0.8);
            
            offsetX = mCtrlPoint.x - mWheelRadius;
            offsetY = mCtrlPoint.y - mWheelRadius;
            postInvalidate();
        }
    }

    /**
     * Repeats the onWindowFocusChanged computation for callers that need it without a focus
     * change.
     */
    public void setPosi(){
    	mRudderRadius = rudderBtn.getWidth() / 2;
        mCtrlPoint = new Point(rudderBtnWheel.getLeft() + rudderBtnWheel.getWidth() / 2, rudderBtnWheel.getTop()
                + rudderBtnWheel.getHeight() / 2);
        homeCtrlPoint = mCtrlPoint;
        mWheelRadius = (int) (rudderBtnWheel.getWidth()/2 - rudderBtn.getWidth()*0.8);
        
        offsetX = mCtrlPoint.x - mWheelRadius;
        offsetY = mCtrlPoint.y - mWheelRadius;
        postInvalidate();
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
     * Shifts the buffer left, appends x and returns the mean of all nine slots; from zeroed
     * buffers a first sample of 90 returns 10, and a steady input is reached only after nine
     * calls.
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
    /**
     * Shifts the buffer and stores t, but returns t unchanged, so setCtrlPoint gets no smoothing.
     */
    private float xAVGf(float t)
    {
    	float x=t;
        for (int i=1;i<queueLen;i++){
            xQueue[i-1]=xQueue[i];
        }
        xQueue[queueLen-1]=x;
        return x;
    }
    private float yAVGf(float t)
    {
    	float x=t;
        for (int i=1;i<queueLen;i++){
            xQueue[i-1]=xQueue[i];
        }
        yQueue[queueLen-1]=x;
        return x;
    }
    
    public boolean getState(){
    	return down;
    }
    
    /**
     * True while the latest move lay inside the wheel; cleared by an out-of-wheel down, an outside
     * move or a release.
     */
    public boolean getMotionReady(){
    	return motionReady;
    }
}
