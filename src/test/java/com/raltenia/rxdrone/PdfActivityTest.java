/*
 * Robolectric tests for the help screen: each opens PdfActivity with the plain intent the app
 * uses, after optionally storing a language mode in the "data" preferences, then reads the
 * "current/total" page label. Vertical drags sent to the PDF view must move the label forward and
 * back, and a tap on the exit view must finish the activity. The first test depends on order: it
 * opens with no stored mode first, because the later mode 0 stays in the preferences.
 */
package com.raltenia.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {

    /** Opens the help as MainActivity's help buttons do: a plain intent, the language from prefs "data". */
    private PdfActivity openHelp(Integer languageMode) {
        Context app = RuntimeEnvironment.getApplication();
        if (languageMode != null) {
            // commit() writes synchronously, so the mode is already stored when setup() runs
            // onCreate and the activity reads the language.
            app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("languageMode", languageMode).commit();
        }
        return Robolectric.buildActivity(PdfActivity.class, new Intent(app, PdfActivity.class)).setup().get();
    }

    /**
     * Sends only a DOWN at fromY and an UP at toY 50 ms later, with no MOVE in between. Equal y
     * values make a tap, as on the exit view.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void helpShowsTheManualOfTheLanguageAndSwipingPages() {
        // no stored mode on an English system: help_en.pdf, 4 pages
        PdfActivity help = openHelp(null);
        assertEquals("1/4", help.text.getText().toString());
        // Moving up from 400 to 100 turns to the next page; the reverse drag below turns back.
        drag(help.pdfView, 400, 100);
        assertEquals("2/4", help.text.getText().toString());
        drag(help.pdfView, 100, 400);
        assertEquals("1/4", help.text.getText().toString());
        // mode 0 (Chinese) picks help.pdf, 3 pages
        assertEquals("1/3", openHelp(0).text.getText().toString());
    }

    @Test
    public void exitButtonFinishes() {
        PdfActivity help = openHelp(null);
        // Same start and end point, so the activity sees a tap rather than a swipe.
        drag(help.exit, 10, 10);
        assertTrue(help.isFinishing());
    }
}
