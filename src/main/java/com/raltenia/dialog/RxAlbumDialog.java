/*
 * Shows the dialog_album layout and wires its two buttons. Both buttons close the dialog, and the
 * open button then starts AlbumListActivity from the activity given at construction.
 */
package com.raltenia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.daldanex.activity.AlbumListActivity;
import com.raltenia.rxdrone.R;

/**
 * The main screen's album menu: opens the album of the photos and videos on the phone, or closes.
 */
public class RxAlbumDialog extends Dialog {

    public RxAlbumDialog(final Activity activity) {
        super(activity, R.style.Dialog);
        setContentView(R.layout.dialog_album);
        findViewById(R.id.album_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before the album starts. The start uses the activity
                // captured when the dialog was built.
                AlbumListActivity.start(activity, true);
            }
        });
        findViewById(R.id.album_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
