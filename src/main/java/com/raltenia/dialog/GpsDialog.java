/*
 * Shows a yes/no prompt whose title, message and button labels are set from string resource ids
 * through the setd* methods. It reports the choice to DialogListener. The views are looked up in
 * the constructor, so those setters work before show(). onCreate wires the two buttons, and each
 * one sets state and calls dismiss(), where the listener receives the result.
 */
package com.raltenia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltenia.rxdrone.R;

public class GpsDialog extends Dialog {
	private DialogListener m_listener;
	private Activity m_context;
	private LayoutInflater inflater;
	/**
	 * False unless sure was tapped, so closing the dialog any other way reports false.
	 */
	private boolean state = false;
	private TextView title;
	private TextView message;
	private ImageView mImageView;
	private Button sure;
	private Button cancel;

	public interface DialogListener {
		public void on_dialog_listener(boolean state);
	}

	public GpsDialog(Activity context, DialogListener listener) {
		super(context, R.style.Dialog);
		setTitle("");
		m_listener = listener;
		m_context = context;
		inflater = (LayoutInflater) m_context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.gps_dialog, null, false);
		setContentView(view);
		// These lookups run right after setContentView, which is what lets the setters below
		// change text before the dialog is shown.
		this.title = (TextView) findViewById(R.id.title_d);
		this.message = (TextView) findViewById(R.id.message_tip);
		this.mImageView = (ImageView) findViewById(R.id.dialog_warrimg);
		this.sure = (Button) findViewById(R.id.sure);
		this.cancel = (Button) findViewById(R.id.cancel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				state = true;
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				state = false;
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after super.dismiss() on each dismiss() call, passing the last value of state.
		m_listener.on_dialog_listener(state);
	}

	/**
	 * The argument is a string resource id, not literal text, because it goes to
	 * TextView.setText(int).
	 */
	public void setdTitle(int t) {
		title.setText(t);
	}

	public void setdMessage(int m) {
		message.setText(m);
	}

	public void setdPositiveButton(int s) {
		sure.setText(s);
	}

	public void setdNegativeButton(int n) {
		cancel.setText(n);
	}
}
