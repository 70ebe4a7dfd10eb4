/*
 * Inflates edit_dialog and looks up the title, message, number field and both buttons once, in the
 * constructor. Callers set the texts, an optional range and then the button labels with their
 * listener. The buttons do nothing until setOnclickListener has been called. Either button closes
 * the dialog before telling the listener, and the yes path clamps the typed number first.
 */
package com.raltenia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltenia.rxdrone.R;

/**
 * Asks for a whole number in a range, with a title, a message and two buttons. The number typed
 * is kept inside the range; an empty entry is passed on empty.
 */
public class EditDialog extends Dialog {

    public interface OnclickListener {
        void onYesClick(String num);

        void onNoClick();
    }

    private final TextView titleView;
    private final TextView messageView;
    private final EditText numView;
    private final Button noButton;
    private final Button yesButton;
    /**
     * These defaults span every int, so without setRange a number passes unchanged apart from
     * losing leading zeros.
     */
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    public EditDialog(Activity context) {
        super(context, R.style.Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.edit_dialog, null, false);
        setContentView(view);
        titleView = (TextView) view.findViewById(R.id.edit_dialog_title);
        messageView = (TextView) view.findViewById(R.id.edit_dialog_message);
        numView = (EditText) view.findViewById(R.id.edit_dialog_num);
        noButton = (Button) view.findViewById(R.id.edit_dialog_no);
        yesButton = (Button) view.findViewById(R.id.edit_dialog_yes);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setDefaultNum(String num) {
        numView.setText(num);
        // Puts the cursor after the last character, so typing continues the default.
        numView.setSelection(numView.length());
    }

    /**
     * min should not exceed max. If min is above max, every non-empty entry comes back as min.
     */
    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public void setOnclickListener(String noText, String yesText, final OnclickListener listener) {
        noButton.setText(noText);
        yesButton.setText(yesText);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null. It is called only after the dialog has been
                // dismissed.
                dismiss();
                listener.onNoClick();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onYesClick(inRange(numView.getText().toString().trim()));
            }
        });
    }

    private String inRange(String num) {
        // An empty or blank entry, trimmed to empty, is passed on as is and not clamped.
        if (TextUtils.isEmpty(num)) return num;
        // The entry takes at most 9 digits (edit_dialog.xml), so it always parses.
        long value = Long.parseLong(num);
        // Example: with range 1 to 100, "250" gives Math.min(100, 250) = 100, then Math.max(1,
        // 100) = 100, returned as "100". With the same range, "007" gives "7".
        return String.valueOf(Math.max(min, Math.min(max, value)));
    }
}
