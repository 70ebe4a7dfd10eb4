/*
 * Shows DeleteDialog and GpsDialog over an empty Robolectric activity and records what their
 * listeners report. DeleteDialog labels its sure button by the kind being deleted. It reports the
 * same values on sure and again on cancel. GpsDialog shows the title set before show() together
 * with the GPS message. It reports false for cancel and true for sure.
 */
package com.raltenia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.widget.Button;
import android.widget.TextView;

import com.raltenia.rxdrone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {

    /**
     * Built fully created and resumed, so dialogs have a window owner. JUnit makes a new instance
     * per test, so each test gets its own activity and an empty list.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void deleteDialogReportsTheChoiceWithWhatItWasGiven() {
        // Only videos are chosen, so the sure button must read as the video delete text. The
        // report is expected to carry false, true, true and 7.
        DeleteDialog dialog = new DeleteDialog(screen, false, true, new DeleteDialog.DeleteDialogListener() {
            @Override
            public void on_delete_dialog_listener(boolean pics, boolean videos, boolean state, int value) {
                heard.add(pics + " " + videos + " " + state + " " + value);
            }
        }, 7, true);
        dialog.show();
        Button sure = (Button) dialog.findViewById(R.id.sure);
        assertEquals(screen.getString(R.string.deletevideo), sure.getText().toString());
        sure.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("false true true 7", heard.get(0));
        dialog.show();
        dialog.cancel(); // back key: the last choice is reported again
        assertEquals("false true true 7", heard.get(1));
    }

    @Test
    public void gpsDialogShowsTheTextsItIsGivenAndReportsCancel() {
        GpsDialog dialog = new GpsDialog(screen, new GpsDialog.DialogListener() {
            @Override
            public void on_dialog_listener(boolean state) {
                heard.add("" + state);
            }
        });
        // setdTitle is called before show(), and the title view must hold that text once the
        // dialog is shown.
        dialog.setdTitle(R.string.master_title);
        dialog.show();
        assertEquals(screen.getString(R.string.master_title),
                ((TextView) dialog.findViewById(R.id.title_d)).getText().toString());
        assertEquals(screen.getString(R.string.gps_message),
                ((TextView) dialog.findViewById(R.id.message_tip)).getText().toString());
        // Cancel hides the dialog, so it is shown again before sure. The two reports arrive in
        // click order.
        dialog.findViewById(R.id.cancel).performClick();
        dialog.show();
        dialog.findViewById(R.id.sure).performClick();
        assertEquals("[false, true]", heard.toString());
    }
}
