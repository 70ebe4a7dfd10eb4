/*
 * Asks the user to confirm a deletion and reports the answer through DeleteDialogListener when the
 * dialog closes. The sure button sets state to true and cancel sets it to false, and both then
 * call dismiss(). The overridden dismiss() passes the listener the two selection flags, that state
 * and the value given at construction.
 */
package com.raltenia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.raltenia.rxdrone.R;

public class DeleteDialog extends Dialog {
	private DeleteDialogListener m_listener;
	private Activity m_context;
	private LayoutInflater inflater;
	/**
	 * Stays false unless the sure button is tapped, so closing the dialog by any other route
	 * reports false.
	 */
	private boolean state = false;
	/**
	 * Both flags default to true and only the second constructor changes them; the listener gets
	 * them back unchanged.
	 */
	boolean selectedPicsNull = true;
	boolean selectedVideosNull = true;
	/**
	 * Copied from in_value and handed back to the listener untouched.
	 */
	private int out_value;
	private boolean m_model;

	public interface DeleteDialogListener {
		public void on_delete_dialog_listener(boolean selectedPicsNull,
				boolean selectedVideosNull, boolean state,int out_value);
	}

	public DeleteDialog(Activity context, DeleteDialogListener listener,
			int in_value, boolean model) {
		super(context, R.style.Dialog);
		setTitle("");
		m_listener = listener;
		m_context = context;
		inflater = (LayoutInflater) m_context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// The layout is set in the constructor, so findViewById in onCreate already finds the sure
		// and cancel buttons.
		View view = inflater.inflate(R.layout.delete_dialog, null, false);
		this.out_value = in_value;
		setContentView(view);
		this.m_model = model;
	}

	public DeleteDialog(Activity context, boolean selectedPicsNull,
			boolean selectedVideosNull, DeleteDialogListener listener,
			int in_value, boolean model) {
		super(context, R.style.Dialog);
		setTitle("");
		m_listener = listener;
		m_context = context;
		this.selectedPicsNull = selectedPicsNull;
		this.selectedVideosNull = selectedVideosNull;
		inflater = (LayoutInflater) m_context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.delete_dialog, null, false);
		this.out_value = in_value;
		setContentView(view);
		this.m_model = model;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button sure = (Button) findViewById(R.id.sure);
		// When model is true, the confirm button shows the deletevideo string in place of the
		// layout's own text.
		if (this.m_model) {
			sure.setText(R.string.deletevideo);
		}
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				state = true;
				dismiss();
			}
		});
		Button cancel = (Button) findViewById(R.id.cancel);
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
		// The listener is called after super.dismiss() on every dismiss() call, carrying whatever
		// state was last set.
		super.dismiss();
		m_listener.on_delete_dialog_listener(selectedPicsNull,
				selectedVideosNull, state, out_value);
	}
}
