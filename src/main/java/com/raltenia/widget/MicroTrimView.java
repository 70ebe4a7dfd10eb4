/*
 * Trim control built around a SeekBar that cannot be dragged: touches on the bar are swallowed,
 * and four controls (two image buttons and two plain views) step the value by two. Each step plays
 * the default notification sound unless it lands on 128. pos mirrors the bar, updated on every
 * progress change and on window focus. Every change is reported to the ICallBack registered
 * through onClickEvent. Range, start value and orientation come from the RxMicroTrim styled
 * attributes.
 */
package com.raltenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.raltenia.rxdrone.R;

public class MicroTrimView extends LinearLayout {

	private static final String TAG = "MicroTrimView_TAG";

	private SeekBar seekBar;
	private ImageButton subBtn, addBtn;
	/**
	 * Start value used when no attributes are read; the attribute constructors replace it with the
	 * position attribute, which defaults to 128.
	 */
	private int position = 127;
	private int ctrlY = 127;
	private int minRange = 0;
	private int maxRange = 255;
	/**
	 * pos mirrors the SeekBar progress; it stays 0 until a progress change or window focus copies
	 * the bar's value in.
	 */
	private int pos,mPos;
	private String title = "";
	private View vsub,vadd;
	private Context mContext;
	private ICallBack iCallBack = null;
	private ImageView bg;
	/**
	 * Stays false in the one-argument constructor, which skips initValue, so that path inflates
	 * the vertical layout.
	 */
	private boolean isHorizontal; //微调是否水平
		
	public MicroTrimView(Context context) {
		super(context);
		mContext = context;
		initView(mContext);
	}
	public MicroTrimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initValue(attrs);
		initView(context);
	}
	public MicroTrimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initValue(attrs);
		initView(mContext);
	}

	/**
	 * Reads attribute indexes 0, 1 and 2 as max range (default 0xFF), start position (default 128)
	 * and horizontal flag (default true); it must run before initView, which uses all three.
	 */
	private void initValue(AttributeSet attrs) {
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.RxMicroTrim);
        maxRange = a.getInteger(0, 0xFF);
		position = a.getInteger(1, 128);
		isHorizontal = a.getBoolean(2, true);
	}
	/**
	 * 播放系统提示音
	 * @param context
	 */
	 private static void startAlarm(Context context) {
	   Uri notification = RingtoneManager
	     .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	   if (notification == null)
	    return;
	   Ringtone r = RingtoneManager.getRingtone(context, notification);
	   r.play();
	 }
	 /**
		 * 播放系统提示音
		 * @param context
		 */
		 private static void startAlarm1(Context context) {
		   Uri notification = RingtoneManager
		     .getDefaultUri(RingtoneManager.TYPE_ALARM);
		   if (notification == null)
		    return;
		   Ringtone r = RingtoneManager.getRingtone(context, notification);
		   r.play();
		 }
	private void initView(Context context) {
		if(isHorizontal) {
			View.inflate(context, R.layout.widget_rx_microtrim_h, this);
			seekBar = (SeekBar) findViewById(R.id.seekBar);
		}else {
			//竖向
			View.inflate(context, R.layout.widget_rx_microtrim, this);
			seekBar = (VerticalSeekBar) findViewById(R.id.seekBar);
		}
		seekBar.setMax(maxRange);
		// The change listener is not attached yet, so this first progress reaches neither pos nor
		// the callback.
		seekBar.setProgress(position);
		subBtn = (ImageButton) findViewById(R.id.subBtn);
		addBtn = (ImageButton) findViewById(R.id.addBtn);
		vsub = findViewById(R.id.trim_vsub);
		vadd = findViewById(R.id.trim_vadd);
		vsub.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps down by two: from pos=1 the requested -1 is clamped by SeekBar to 0, and
				// from 130 the step lands on 128 and plays no sound.
				if(pos > 0) {
					pos--;
					pos--;
					if(pos!=128) {
						startAlarm(mContext);
					}
					seekBar.setProgress(pos);
				}
			}
		});
		vadd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The upper check compares against the bar's max, and SeekBar clamps an overshoot
				// such as max+1 down to max.
				if(pos < seekBar.getMax()){
					pos++;
					pos++;
					if(pos!=128) {
						startAlarm(mContext);
					}
					seekBar.setProgress(pos);
				}
			}
		});
		subBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pos > 0) {
					pos--;
					pos--;
					if(pos!=128) {
						startAlarm(mContext);
					}
					seekBar.setProgress(pos);
				}
			}
		});
		addBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pos < seekBar.getMax()){
					pos++;
					pos++;
					if(pos!=128) {
						startAlarm(mContext);
					}
					seekBar.setProgress(pos);
				}
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Fires for button steps and setPosition as well as any other progress change,
				// whatever fromUser says, so the callback sees every value.
				pos = progress;
				if (null != iCallBack) {
					iCallBack.onClickButton(pos);
				}
			}
		});

		seekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps the bar from being dragged; only the buttons and
				// setPosition move it.
				return true;// 禁止滑动触摸
			}
		});
	}
	
	public int getPosition() {
		return pos;
	}
	
	/**
	 * 设置默认点
	 * @param pos
	 */
	public void setPosition(int pos) {
		// Sets pos directly, so the next step starts from here even when the progress is unchanged
		// and no change event fires.
		this.pos = pos;
		seekBar.setProgress(pos);
	}
	
	public void onClickEvent(ICallBack iCallBack) {
		this.iCallBack = iCallBack;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Copies the bar's progress into pos when focus is gained, which picks up the first
		// progress set before the listener existed.
		if(hasWindowFocus) {
			pos = seekBar.getProgress();
		}
	}
	
	public interface ICallBack {
		void onClickButton(int pos);
	}
}
