/*
 * Offers two choices through the text_sure and text_cancel views, which act as buttons. Each one
 * sets state and calls dismiss(), and the overridden dismiss() passes that state to the listener.
 * Its nested listener interface is separate from the one in DeleteDialog and carries only the
 * boolean.
 */
package com.raltenia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raltenia.rxdrone.R;

public class MasterHelpDialog extends Dialog {
	private DeleteDialogListener m_listener;
	private LayoutInflater inflater;
	private Activity m_context;
	/**
	 * Remains false unless text_sure was tapped, so any other dismissal reports false.
	 */
	private boolean state = false;

	public interface DeleteDialogListener {
		public void on_delete_dialog_listener(boolean state);
	}

	public MasterHelpDialog(Activity context, DeleteDialogListener listener) {
		super(context, R.style.Dialog);
		setTitle("");
		m_listener = listener;
		m_context = context;
		inflater = (LayoutInflater) m_context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_master, null, false);
		setContentView(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These views are found in onCreate, which works because the constructor has already set
		// the content view.
		TextView sure = (TextView) findViewById(R.id.text_sure);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				state = true;
				dismiss();
			}
		});

		TextView cancel = (TextView) findViewById(R.id.text_cancel);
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
		// Runs after super.dismiss(), once for each dismiss() call, with the last state set.
		m_listener.on_delete_dialog_listener(state);
	}
}
