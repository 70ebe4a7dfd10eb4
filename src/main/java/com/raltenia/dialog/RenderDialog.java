/*
 * Shows two radio groups near the bottom of the screen and reports each choice through
 * FilterCallback. One group picks a split count and the other picks a filter index. The
 * constructor inflates the layout and moves the window. It then checks the buttons matching the
 * starting splitNum and filterNum before it attaches the change listeners. The filter setup also
 * calls onFilteSuccess for the starting index, so that callback runs once during construction. The
 * split setup reports nothing until the user changes the choice.
 */
package com.raltenia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.raltenia.rxdrone.R;

public class RenderDialog extends Dialog {
	private Activity m_context;
	private LayoutInflater inflater;
	/**
	 * Holds an index from 0 to 7 for the filter buttons; a value outside that range leaves no
	 * filter button checked and makes no startup callback.
	 */
	private int filterNumber = 0;
	/**
	 * Matches the split buttons only when it is 1, 2, 3, 4, 6 or 9; any other value leaves every
	 * split button unchecked.
	 */
	private int splitNumber;
	private FilterCallback filterCallback;
	private RadioGroup renderRadioGroup;
	private RadioGroup splitRadioGroup;
	int i = 0;

	public interface FilterCallback {
		public void onFilteSuccess(int position);
		
		public void onSplitSuccess(int num);
	}

	public RenderDialog(Activity context, int filterNum, int splitNum, FilterCallback callback) {
		super(context, R.style.Dialog);
		setTitle("");
		m_context = context;
		inflater = (LayoutInflater) m_context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.render_dialog, null, false);
		setContentView(view);
		this.filterCallback = callback;
		this.filterNumber = filterNum;
		this.splitNumber = splitNum;
		// The display height read here sets how far the dialog sits from the bottom edge.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int widthPixels= outMetrics.widthPixels;
		int windowHeight= outMetrics.heightPixels;
		 WindowManager.LayoutParams params = getWindow().getAttributes();
		    params.gravity = Gravity.BOTTOM;  // 显示在底部
		    // For example, on a display 1920 pixels high the dialog sits 192 pixels above the
		    // bottom edge.
		    params.y = (int) (windowHeight*0.1);  // 设置y坐标

		    getWindow().setAttributes(params);
		// Both init methods run right after setContentView, so findViewById already finds the
		// layout's radio buttons and onCreate needs no setup of its own.
		initSplitView();
		initRenderView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	

	private void initSplitView() {
		splitRadioGroup = (RadioGroup) findViewById(R.id.split);
		RadioButton splitOne = (RadioButton) findViewById(R.id.split_one);
		RadioButton splitTwo = (RadioButton) findViewById(R.id.split_two);
		RadioButton splitThree = (RadioButton) findViewById(R.id.split_three);
		RadioButton splitFour = (RadioButton) findViewById(R.id.split_four);
		RadioButton splitSix = (RadioButton) findViewById(R.id.split_six);
		RadioButton splitNine = (RadioButton) findViewById(R.id.split_nine);
		// All six buttons are cleared first, so only the button matching splitNumber ends up
		// selected.
		splitOne.setChecked(false);
		splitTwo.setChecked(false);
		splitThree.setChecked(false);
		splitFour.setChecked(false);
		splitSix.setChecked(false);
		splitNine.setChecked(false);
		switch (splitNumber) {
		case 1:
			splitOne.setChecked(true);
			break;
		case 2:
			splitTwo.setChecked(true);
			break;
		case 3:
			splitThree.setChecked(true);
			break;
		case 4:
			splitFour.setChecked(true);
			break;
		case 6:
			splitSix.setChecked(true);
			break;
		case 9:
			splitNine.setChecked(true);
			break;
		}
		// The listener is attached after the initial check, so restoring splitNumber above does
		// not call onSplitSuccess.
		splitRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The id is read back from the group instead of using the parameter; an id with no
				// case, such as -1 when nothing is checked, reports nothing.
				checkedId = group.getCheckedRadioButtonId();
				switch (checkedId) {
				case R.id.split_one:
					filterCallback.onSplitSuccess(1);
					break;
				case R.id.split_two:
					filterCallback.onSplitSuccess(2);
					break;
				case R.id.split_three:
					filterCallback.onSplitSuccess(3);
					break;
				case R.id.split_four:
					filterCallback.onSplitSuccess(4);
					break;
				case R.id.split_six:
					filterCallback.onSplitSuccess(6);
					break;
				case R.id.split_nine:
					filterCallback.onSplitSuccess(9);
					break;
				}
			}
		});
	}

	private void initRenderView() {
		renderRadioGroup = (RadioGroup) findViewById(R.id.render);
		RadioButton renderOne = (RadioButton) findViewById(R.id.render_one);
		RadioButton renderTwo = (RadioButton) findViewById(R.id.render_two);
		RadioButton renderThree = (RadioButton) findViewById(R.id.render_three);
		RadioButton renderFour = (RadioButton) findViewById(R.id.render_four);
		RadioButton renderFive = (RadioButton) findViewById(R.id.render_five);
		RadioButton renderSix = (RadioButton) findViewById(R.id.render_six);
		RadioButton renderSeven = (RadioButton) findViewById(R.id.render_seven);
		RadioButton renderEight = (RadioButton) findViewById(R.id.render_eight);
		renderOne.setChecked(false);
		renderTwo.setChecked(false);
		renderThree.setChecked(false);
		renderFour.setChecked(false);
		renderFive.setChecked(false);
		renderSix.setChecked(false);
		renderSeven.setChecked(false);
		renderEight.setChecked(false);
		// Unlike the split setup, each matched starting index also calls onFilteSuccess directly,
		// because the listener is not attached yet and these calls are the only report of the
		// starting filter.
		switch (filterNumber) {
		case 0:
			renderOne.setChecked(true);
			filterCallback.onFilteSuccess(0);
			break;
		case 1:
			renderTwo.setChecked(true);
			filterCallback.onFilteSuccess(1);
			break;
		case 2:
			renderThree.setChecked(true);
			filterCallback.onFilteSuccess(2);
			break;
		case 3:
			renderFour.setChecked(true);
			filterCallback.onFilteSuccess(3);
			break;
		case 4:
			renderFive.setChecked(true);
			filterCallback.onFilteSuccess(4);
			break;
		case 5:
			renderSix.setChecked(true);
			filterCallback.onFilteSuccess(5);
			break;
		case 6:
			renderSeven.setChecked(true);
			filterCallback.onFilteSuccess(6);
			break;
		case 7:
			renderEight.setChecked(true);
			filterCallback.onFilteSuccess(7);
			break;
		}
		renderRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				checkedId = group.getCheckedRadioButtonId();
				// Buttons map to a zero-based index: render_one reports 0 and render_eight reports
				// 7, matching the startup switch above.
				switch (checkedId) {
				case R.id.render_one:
					filterCallback.onFilteSuccess(0);
					break;
				case R.id.render_two:
					filterCallback.onFilteSuccess(1);
					break;
				case R.id.render_three:
					filterCallback.onFilteSuccess(2);
					break;
				case R.id.render_four:
					filterCallback.onFilteSuccess(3);
					break;
				case R.id.render_five:
					filterCallback.onFilteSuccess(4);
					break;
				case R.id.render_six:
					filterCallback.onFilteSuccess(5);
					break;
				case R.id.render_seven:
					filterCallback.onFilteSuccess(6);
					break;
				case R.id.render_eight:
					filterCallback.onFilteSuccess(7);
					break;
				}
			}
		});
	}
}
