/*
 * Turns two on-screen sticks into four channel bytes and pushes them through a MsgCallback.
 * isRight picks the layout: one stick feeds channel1/channel2 from its x/y, and the other feeds
 * channel3 from x and channel4 from y, scaled by the speed gear. Every stick move packs all four
 * bytes into a Message in sendValue, so channels that did not move resend their last value. In
 * motion mode a press button controls whether outside points reach the sticks. Releasing that
 * button sends a reset and recentres the channel1/channel2 stick.
 */
package com.raltenia.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fh.listener.RudderListener;
import com.fh.util.Dbug;
import com.fh.util.MsgCallback;
import com.valtetor.ViewUtils;
import com.raltenia.rxdrone.R;

public class ManualView extends RelativeLayout {

	/**
	 * All four channels start at 0x80, the same centre used as Point(128,128) when a stick is
	 * recentred; they keep the last value so each Message carries every channel.
	 */
	private byte channel1 = (byte) 0x80;
	private byte channel2 = (byte) 0x80;
	private byte channel3 = (byte) 0x80;
	private byte channel4 = (byte) 0x80;
	
	private RockerBgView leftRudder;
	private RockerBgView rightRudder;
	private MsgCallback msgCallback;
	private Context mContext;
	
	private View rightPress,leftPress;
	/**
	 * Scratch result of the channel4 scaling, shared by both stick listeners; before the clamp it
	 * can go past the byte range.
	 */
	int channel4Value;
	private boolean isRight;
	
	private int speed = 1;
	private boolean isOnTouchL;//左摇杆     
	private boolean isOnTouchR;//右摇杆
	
	private boolean isMotion = false;//是否是体感模式
	/**
	 * motionPress is true while a press button is held or after setMotionPress(true);
	 * motionPress_set marks the latter case so that ACTION_UP does not clear it.
	 */
	private boolean motionPress = false;
	private boolean motionPress_set = false;
	int pendingIndex ;   
	
	private boolean isHold = false;//悬停开关标志位
	
	public ManualView(Context context) {
		super(context);
		mContext = context;
		initView(mContext);
	}
	public ManualView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(mContext);
	}
	public ManualView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(mContext);
	}
	private void initView(Context context) {
		View.inflate(context, R.layout.view_rx_manual, this);
		ViewUtils.inject(this);
		leftPress = this.findViewById(R.id.leftmotion_press);
		rightPress = this.findViewById(R.id.rightmotion_press);
		
		leftRudder = (RockerBgView) findViewById(R.id.leftRudder);
		rightRudder = (RockerBgView) findViewById(R.id.rightRudder);
		
            // With isRight false this stick drives channel3 from x and channel4 from y; with
            // isRight true it drives channel1/channel2 directly.
            leftRudder.setRudderListener(new RudderListener() {
			@Override
			public void onSteeringWheelChanged(int action, Point rockerPosition) {
				Dbug.i("leftRudder的位置", rockerPosition.x+"y的值"+rockerPosition.y);
				if(isRight) {
					channel1 = (byte) rockerPosition.x;
					channel2 = (byte) rockerPosition.y;
					}else {
					channel3 = (byte) rockerPosition.x;
					
					if(speed==0) {
						// Gear 0 maps y=90 to 0 and y=128 to 128, so 38 units of travel span 128
						// steps; for example y=109 gives (19/38)*128=64, and results over 0xFF are
						// pinned to 0xFF.
						channel4Value =(int) (((((double)(rockerPosition.y)-90)) / 38.0d) * 128.0d);
							if (channel4Value > 0xFF) {
								channel4 = (byte) 0xFF;
							} else {
								// The byte cast keeps the low eight bits, so 200 is stored as -56
								// with the bit pattern 0xC8.
								channel4 = (byte)channel4Value;;
							}
					}
					if(speed==1) {
						
						// Gear 1 uses a wider span: y=50 gives 0 and y=128 gives 128, so y=89
						// gives (39/78)*128=64; 256 or more is pinned to 0xFF.
						channel4Value =(int) (((((double)(rockerPosition.y)-50)) / 78.0d) * 128.0d);
						if (channel4Value >= 256) {
							channel4 = (byte) 0xFF;
						} else {
							channel4 = (byte)channel4Value;
						}
					}
					if(speed==2) {
						channel4 = (byte)rockerPosition.y;
						}
					// Runs after the gear branches, so hold mode overrides their result with raw
					// y.
					if(isHold) {
						channel4 = (byte) rockerPosition.y;
					}
				}
				// Runs in both branches, so every stick movement sends the full four-channel
				// Message.
				sendValue();
				}
			@Override
			public void onTouch(boolean isOnTouch) {
				isOnTouchL = isOnTouch;
			}
		}) ;
		
		// Mirrors the left listener, with the roles swapped by isRight.
		rightRudder.setRudderListener(new RudderListener() {
			@Override
			public void onSteeringWheelChanged(int action, Point rockerPosition) {
				Dbug.i("rightRudder的位置", rockerPosition.x+"y的值"+rockerPosition.y);
				if(isRight) {
					channel3 = (byte) rockerPosition.x;
					if(speed==0) {
						channel4Value =(int) (((((double)(rockerPosition.y)-90)) / 38.0d) * 128.0d);
							// Only exactly 256 is pinned here; any other value goes through the
							// byte cast.
							if (channel4Value == 256) {
								channel4 = (byte) 0xFF;
							} else {
								channel4 = (byte)channel4Value;
							}
						
						}
						if(speed==1) {
							
							channel4Value =(int) (((((double)(rockerPosition.y)-50)) / 78.0d) * 128.0d);
							
							if (channel4Value == 256) {
								channel4 = (byte) 0xFF;
							} else {
								channel4 = (byte)channel4Value;
							}
						}
						if(speed==2) {
							channel4 = (byte) rockerPosition.y;
						}
						if(isHold) {
							channel4 = (byte) rockerPosition.y;
						}
					}else {
						channel1 = (byte) rockerPosition.x;
						channel2 = (byte) rockerPosition.y;
					}
			 sendValue();
			}
			@Override
			public void onTouch(boolean isOnTouch) {
				isOnTouchR = isOnTouch;
			}
		}) ;
		
		// Both press buttons share one handler; returning true consumes the whole gesture, so
		// ACTION_UP reaches LongTouchSendCmd.
		leftPress.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LongTouchSendCmd(event);
				return true;
			}
		});
		rightPress.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LongTouchSendCmd(event);
				return true;
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

	}

	public void setMsgCallback(MsgCallback callback) {
		this.msgCallback = callback;
	}
	
	/**
	 * @param right(true:right; false:left)
	 */
	public void setRight(boolean right) {
		this.isRight = right;
	}
	/**
	 * 暂时取消手动模式摇杆的绘图轨迹
	 * @param isShow
	 */
	public void setDrawLineEnable(boolean isShow) {
		// Applies to whichever stick feeds channel1/channel2.
		if(isRight) {
			leftRudder.setDrawLineEnable(isShow);
		}else {
			rightRudder.setDrawLineEnable(isShow);
		}
	}
	/*
	 * 编队隐藏手动摇杆
	 */
	public void setRightRoker(boolean isVisibity) {
		if(isRight) {
			if(!isVisibity) {
				// In both branches the wheel gets the inverse of the flag and the path view gets
				// the flag itself.
				leftRudder.setWheelVisib(isVisibity==true?false:true);
				leftRudder.setPathViwVisib(isVisibity);
			}else {
				leftRudder.setWheelVisib(isVisibity==true?false:true);
				leftRudder.setPathViwVisib(isVisibity);
			}
		}else {
				if(!isVisibity) {
					rightRudder.setWheelVisib(isVisibity==true?false:true);
					rightRudder.setPathViwVisib(isVisibity);
				}else {
					rightRudder.setWheelVisib(isVisibity==true?false:true);
					rightRudder.setPathViwVisib(isVisibity);
				}
		}
	}
	/**
	 * 悬停开关标志位
	 */
	public void setHold(boolean isHold) {
		// Hold is passed to the stick that feeds channel4, and the local flag makes the listeners
		// send raw y.
		if(isRight) {
			rightRudder.setHold(isHold);
		}else {
			leftRudder.setHold(isHold);
		}
		this.isHold = isHold;	
		
	}
	
	/**
	 * Builds a new Message with what=131078 and the four channels under keys Channel1 to Channel4;
	 * nothing is sent until setMsgCallback has been called.
	 */
	private void sendValue() {
		if (null != msgCallback) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putByte("Channel1", channel1);
			bundle.putByte("Channel2", channel2);
			bundle.putByte("Channel3", channel3);
			bundle.putByte("Channel4", channel4);
			msg.what = 131078;
			msg.setData(bundle);
			msgCallback.onCallback(msg);
		}
	}
	
	/**
	 * Sends the same what code with an empty Bundle, through onReset rather than onCallback.
	 */
	private void resetValue() {
		if(null != msgCallback) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			msg.what = 131078;
			msg.setData(bundle);
			msgCallback.onReset(msg);
		}
	}
	//油门挡位
	public void setSpeed(int currentGears) {
		speed = currentGears;
		leftRudder.setSpeed(speed);
		rightRudder.setSpeed(speed);
	}
	//四旋 手动模式
	public void setRightRudderPoint(Point point) {
		// In motion mode an outside point moves the stick only while a press is active; otherwise
		// it always applies.
		if(isMotion) {
			if(motionPress) {
				rightRudder.setCtrlPoint(point);
			}
		}else {
			rightRudder.setCtrlPoint(point);
		}
	}
	//四旋 手动模式
	public void setLeftRudderPoint(Point point) {
		if(isMotion) {
			if(motionPress) {
				leftRudder.setCtrlPoint(point);
			}
		}else {
			leftRudder.setCtrlPoint(point);
		}
	}
	
	
	/**
	 * True when no press is active.
	 */
	public boolean getRightState() {
			return !motionPress;
	}
	public boolean getRockerState() {
		return leftRudder.getState() || rightRudder.getState();
	}
	
	//设置体感模式
	public void setMotion(boolean motion) {
		isMotion = motion;
		// The stick feeding channel3/channel4 gets the highlighted background, but in non-motion
		// mode both backgrounds are cleared again below.
		if(isRight) {
			rightRudder.setBackground(true);
			leftRudder.setBackground(false);
		}else {
			leftRudder.setBackground(true);
			rightRudder.setBackground(false);
		}
		
		if(isMotion) {
			if(isRight) {
				leftPress.setVisibility(View.VISIBLE);
				rightPress.setVisibility(View.GONE);
			}else {
				rightPress.setVisibility(View.VISIBLE);
				leftPress.setVisibility(View.GONE);
			}
		}else {
			leftPress.setVisibility(View.GONE);
			rightPress.setVisibility(View.GONE);
			rightRudder.setBackground(false);
			leftRudder.setBackground(false);
		}
	}
	
	
	public boolean getLeftMotionReady() {
		return leftRudder.getMotionReady();
	}
	
	public boolean getRightMotionReady() {
		return rightRudder.getMotionReady();
	}
	
	public void setPosi() {
		leftRudder.setPosi();
		rightRudder.setPosi();
	}
	
	//按键触发重力
	private void LongTouchSendCmd(MotionEvent event) {
		
		Dbug.i("556", "重力manualview: ");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			motionPress = true;
			break;

		// On release, unless setMotionPress(true) has latched the press, clear it, send a reset
		// and recentre the channel1/channel2 stick at 128,128.
		case MotionEvent.ACTION_UP://松手回复中立位置
			if (!motionPress_set) {
				motionPress = false;
				 resetValue();
				 if (isRight) {
						leftRudder.setCtrlPoint(new Point(128,128));
					}else {
						rightRudder.setCtrlPoint(new Point(128,128));
					}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Latch set from code: true keeps motionPress on through button releases, while false clears
	 * it and does the same reset and recentring as a release.
	 */
	public void setMotionPress(boolean selected) {
		motionPress = selected;
			if (!motionPress) {
				motionPress_set = false;
				 resetValue();
				 if (isRight) {
						leftRudder.setCtrlPoint(new Point(128,128));
					}else {
						rightRudder.setCtrlPoint(new Point(128,128));
					}
			}else {
				motionPress_set = true;
			}
		
	}
	
	public boolean getMotionPress() {
		return motionPress;
	}
	/**
	 * True while either stick reports a touch through its listener's onTouch.
	 */
	public boolean isOnTouch() {
		Dbug.i("manualview", "isOnTouchL = "+isOnTouchL+" ,isOnTouchR =  "+isOnTouchR);
		return isOnTouchL || isOnTouchR;
	}
	
}
