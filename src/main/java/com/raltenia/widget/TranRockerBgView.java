/*
 * Draws a joystick from an inflated layout holding a wheel image and a knob image, moves the knob
 * with touch, and reports each touch as an (angle, distance) pair through RudderListener.
 * onWindowFocusChanged must run first, because it takes the wheel centre, the travel radius and
 * the corner of the travel square from the laid-out images. onTouchEvent, setCtrlPoint and setHold
 * all place the knob relative to that centre. Knob coordinates map to outputs whose range depends
 * on speed and whose centre is 128 at every speed. setHold chooses between a knob that fully
 * recentres on release and one that keeps its vertical position.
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

public class TranRockerBgView extends RelativeLayout {
	public static final int ACTION_RUDDER = 1;
	private Context mContext;
	private boolean isStop = false ;
	private boolean isHold;
	/**
	 * Top-left corner of the square the knob travels in, so a position minus its offset runs from
	 * 0 to twice mWheelRadius.
	 */
	private int offsetX;
	private int offsetY;
	private Point mRockerPosition = new Point(185, 185); // 摇杆位置
	private Point mCtrlPoint = new Point(185, 185); // 摇杆背景坐标
	private int mRudderRadius = 30; // 摇杆的半径
	private int mWheelRadius = 100; // 摇杆运动的有效区域半径
	private RudderListener listener = null; // 摇杆监听接口
	private ImageView rudderBtn;
	private ImageView rudderBtnWheel;
	
    /**
     * Nine-slot history buffers written by xAVG and yAVG and by the shifting setters used in
     * setCtrlPoint.
     */
    private int queueLen = 9;
    private float xQueue[]=new float[queueLen];
    private float yQueue[]=new float[queueLen];
    private boolean down=false;
    /**
     * Speed level 0, 1 or 2 picks the output range in onTouchEvent; any other value leaves both
     * outputs at 128.
     */
    private int speed=2;


	public TranRockerBgView(Context context) {
		super(context);
		mContext = context;
		initView();
		initQueue();
	}
	
	/**
	 * Refreshes the knob radius from the laid-out width; before layout the width is 0, so the
	 * radius becomes 0.
	 */
	public int getmRudderRadius() {
		if(rudderBtn!=null)
			mRudderRadius=rudderBtn.getWidth()/2;
		return mRudderRadius;
	}

	/**
	 * Replaces mWheelRadius with half the wheel image width, which is larger than the travel
	 * radius set in onWindowFocusChanged.
	 */
	public int getmWheelRadius() {
		if(rudderBtnWheel!=null)
			mWheelRadius=rudderBtnWheel.getWidth()/2;
		return mWheelRadius;
	}

	public void setSpeed( int speed) {
		this.speed=speed;
	}
	
	public int getWheelRadius() {
		return mWheelRadius;
	}
	
	public void setWheelRadius(int wheelRadius) {
		this.mWheelRadius = wheelRadius;
		
	}
	
	public Point getCtrlPoint() {
		return mCtrlPoint;
	}

	/**
	 * Scales rp so that 128 lands on the wheel centre and 0 or 256 on the travel edge: with
	 * mWheelRadius 100 and rp.x 256, px is 200 plus offsetX. The result becomes both the knob
	 * position and mCtrlPoint, so later touches measure their distance from it.
	 */
	public void setCtrlPoint(Point rp) {
		int px=(int) (xAVGf(rp.x)*mWheelRadius/128)+offsetX;
		int py=(int) (yAVGf(rp.y)*mWheelRadius/128)+offsetY;
		mCtrlPoint=new Point(px,py);
		mRockerPosition =new Point(mCtrlPoint.x,mCtrlPoint.y);
		if (mRockerPosition != null) {
			setRockerPosition(mRockerPosition);
		}
		
		postInvalidate();
	}
	
	private void initValue(AttributeSet attrs) {
	}

	
	public TranRockerBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		initQueue();
		initValue(attrs);
		setKeepScreenOn(true);
		setFocusable(true);
		/*
		 * 触发空间必须同时设置可获得焦点和可在触摸模式设置焦点
		 */
		setFocusableInTouchMode(true);
	}

	
	public TranRockerBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
		initQueue();
		initValue(attrs);
	}
	

	/**
	 * 初始化界面内容
	 */
	private void initView() {
		inflate(mContext, R.layout.widget_tran_rudder, this);
		rudderBtnWheel = (ImageView) findViewById(R.id.rudderTBtnWheel_t);
		rudderBtn = (ImageView) findViewById(R.id.rudderTBtn_t);
	}


	/**
	 * 摇杆位置侦听接口
	 */
	public void setRudderListener(RudderListener rockerListener) {
		listener = rockerListener;
	}

	/**
	 * Lays out the rocker knob centred on the given point.
	 */
	private void setRockerPosition(Point p) {
		if (p != null) {
			
			int mLeft = p.x - mRudderRadius;
			int mTop = p.y - mRudderRadius;
			int mRight =p.x + mRudderRadius;
			int mBottom =p.y + mRudderRadius;
			
			rudderBtn.layout(mLeft, mTop, mRight, mBottom);
			rudderBtn.postInvalidate();
			postInvalidate();
		}
	}
	
	/**
	 * Centres the wheel image on p at its current width; the stored centre and radii stay as they
	 * were, so touch handling keeps the old centre.
	 */
	public void setWheelPosition(Point p)
	{
		int h=rudderBtnWheel.getWidth()/2;
		int mLeft = p.x - h;
		int mTop = p.y - h;
		int mRight =p.x + h;
		int mBottom =p.y + h;
		
		rudderBtnWheel.layout(mLeft, mTop, mRight, mBottom);
		rudderBtnWheel.postInvalidate();
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// 128 is the neutral pair reported for a down, for a release outside hold mode and for any
		// other action.
		int _rudder_angle=128;
		int _rudder_dis=128;
		// Distance from the centre decides whether a down is accepted and whether a move is
		// clamped.
		int len = MathUtils.getLength(mCtrlPoint.x, mCtrlPoint.y, x, y);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (len > mWheelRadius) {		// touch outside the wheel is ignored
				return true;
			} else {
				mRockerPosition.set(mCtrlPoint.x, mCtrlPoint.y);
			}
			// Moves are tracked only after a down inside the wheel.
			down=true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!down) {
				return true;
			}
			if (len <= mWheelRadius) {	// recording point
				mRockerPosition.set((int)x, (int)y);
			} else {
					// Outside the wheel the knob goes to the point MathUtils.getBorderPoint
					// returns for the touch and mWheelRadius.
					Point p=MathUtils.getBorderPoint(mCtrlPoint, new Point((int)x, (int)y), mWheelRadius); 
				if (!MathUtils.inCircle(p.x, p.y, mCtrlPoint,
						mWheelRadius)) {
					p=MathUtils.getBorderPoint(mCtrlPoint, new Point((int)x, (int)y), mWheelRadius);
				}
				mRockerPosition.set(p.x, p.y);
			}
			// Map the rocker position to output values according to the speed level
			if(speed==2)
			{
				// Speed 2 spans the full range. With R = 100 and the knob at the centre, x −
				// offsetX = 100 gives angle 128 and dis 100 × 1.25 = 125. The top edge gives dis
				// 250 and the bottom edge 0, because screen y grows downward; the side edges give
				// angle 0 and 256.
				_rudder_angle = (int) (0.0f + (mRockerPosition.x-offsetX) * (256.0f / (2.0f*mWheelRadius)));
				_rudder_dis = (int) (0.0f + (2.0f*mWheelRadius-(mRockerPosition.y-offsetY))* (250.0f / (2.0f*mWheelRadius)));
			}
			
			if(speed==1)
			{
				// Speed 1 narrows the outputs to 50..206, still 128 at the centre.
				_rudder_angle = (int) (50.0f + (mRockerPosition.x-offsetX) * (156.0f / (2.0f*mWheelRadius)));
				_rudder_dis = (int) (50.0f + (2.0f*mWheelRadius-(mRockerPosition.y-offsetY)) * (156.0f / (2.0f*mWheelRadius)));
			}
			
			if(speed==0)
			{
				// Speed 0 narrows them to 90..166.
				_rudder_angle = (int) (90.0f + (mRockerPosition.x-offsetX) * (76.0f / (2.0f*mWheelRadius)));
				_rudder_dis = (int) (90.0f + (2.0f*mWheelRadius-(mRockerPosition.y-offsetY)) * (76.0f / (2.0f*mWheelRadius)));
			}
            
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			//回中定义
			
			//不回中
			if(isHold==true)
			{
				// Only x recentres, so the vertical output survives release.
				mRockerPosition = new Point(mCtrlPoint.x, mRockerPosition.y);
			}
			else
			{
			mRockerPosition = new Point(mCtrlPoint);
			}
			// On release the knob recentres to 128,128. In hold mode the kept position is mapped
			// as in the move branch, so it reports the same values.
			if(isHold)
			{
				if(speed==2)
				{
					_rudder_angle = (int) (0.0f + (mRockerPosition.x-offsetX) * (256.0f / (2.0f*mWheelRadius)));
					_rudder_dis = (int) (0.0f + (2.0f*mWheelRadius-(mRockerPosition.y-offsetY))* (250.0f / (2.0f*mWheelRadius)));
				}
				if(speed==1)
				{
					_rudder_angle = (int) (50.0f + (mRockerPosition.x-offsetX) * (156.0f / (2.0f*mWheelRadius)));
					_rudder_dis = (int) (50.0f + (2.0f*mWheelRadius-(mRockerPosition.y-offsetY)) * (156.0f / (2.0f*mWheelRadius)));
				}
				if(speed==0)
				{
					_rudder_angle = (int) (90.0f + (mRockerPosition.x-offsetX) * (76.0f / (2.0f*mWheelRadius)));
					_rudder_dis = (int) (90.0f + (2.0f*mWheelRadius-(mRockerPosition.y-offsetY)) * (76.0f / (2.0f*mWheelRadius)));
				}
			}

			// Further moves are ignored until the next accepted down.
			down=false;
		}
		if (mRockerPosition != null) {
			setRockerPosition(mRockerPosition);
			if (listener != null) {
				System.out.print("==="+mRockerPosition.x+"--"+mRockerPosition.y+"--"+_rudder_angle+"--"+_rudder_dis);
				// The Point carries angle and dis, not screen coordinates.
				listener.onSteeringWheelChanged(ACTION_RUDDER, new Point(
						_rudder_angle, _rudder_dis));

			}
		}
		postInvalidate();
		return true;
	}
	
	/**
	 * Hold mode parks the knob on the wheel's bottom edge, which the mapping reads as the lowest
	 * dis (0 at speed 2); the listener is not called here.
	 */
	public void setHold(boolean state)
	{
		isHold=state;
		if(isHold)
			mRockerPosition = new Point(mCtrlPoint.x, mCtrlPoint.y+this.getWheelRadius());
		else
			mRockerPosition = new Point(mCtrlPoint);
		setRockerPosition(mRockerPosition);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			// Runs once the window has focus, so the images have real sizes. A 300 px wheel and a
			// 60 px knob give mWheelRadius 150 − 48 = 102, so the knob edge stops at 132 px,
			// inside the wheel image.
			mRudderRadius=rudderBtn.getWidth()/2;
			mCtrlPoint=new Point(rudderBtnWheel.getLeft()+rudderBtnWheel.getWidth()/2,rudderBtnWheel.getTop()+rudderBtnWheel.getHeight()/2);
			mWheelRadius=(int) (rudderBtnWheel.getWidth()/2-rudderBtn.getWidth()*0.8);
			offsetX=mCtrlPoint.x-mWheelRadius;
			offsetY=mCtrlPoint.y-mWheelRadius;
			postInvalidate();
		}
	}
	
	private void initQueue()
    {
    	int i;
    	for(i=0;i<queueLen;i++)
    		xQueue[i]=0;
    	for(i=0;i<queueLen;i++)
    		yQueue[i]=0;
    }
    
    /**
     * Moving average of the last nine values including x: with a zeroed queue, x = 9 returns 1.
     */
    private float xAVG(float x)
    {
    	float t=0;
    	for(int i=1;i<queueLen;i++)
    	{
    		xQueue[i-1]=xQueue[i];
    		t=t+xQueue[i-1];
    	}
    	xQueue[queueLen-1]=x;
    	t=t+x;
    	
    	return t/queueLen;
    }
    private float yAVG(float x)
    {
    	float t=0;
    	for(int i=1;i<queueLen;i++)
    	{
    		yQueue[i-1]=yQueue[i];
    		t=t+yQueue[i-1];
    	}
    	yQueue[queueLen-1]=x;
    	t=t+x;
    	
    	return t/queueLen;
    }
    
    
    /**
     * Shifts the queue and stores t like xAVG, but returns t itself, so setCtrlPoint gets no
     * smoothing.
     */
    private float xAVGf(float t)
    {
    	float x=t;
    	for(int i=1;i<queueLen;i++)
    	{
    		xQueue[i-1]=xQueue[i];
    	}
    	xQueue[queueLen-1]=x;
    	
    	return x;
    }
    
    /**
     * Returns t unchanged after writing it into the last yQueue slot.
     */
    private float yAVGf(float t)
    {
    	float x=t;
    	for(int i=1;i<queueLen;i++)
    	{
    		xQueue[i-1]=xQueue[i];
    	}
    	yQueue[queueLen-1]=x;
    	return x;
    }
    
    /**
     * True between an accepted down and the next release.
     */
    public boolean getState()
    {
    	return down;
    }
}
