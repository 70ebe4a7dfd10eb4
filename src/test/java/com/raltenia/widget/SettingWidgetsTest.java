/*
 * Checks three setting widgets built from attribute sets, each driven by clicking its own child
 * buttons found by id. RxNumber is checked for plus, minus and typed text, RxSeekBar for its
 * clamped position and title, and MicroTrimView for its lower end. The positions that the widgets'
 * callbacks report are collected in reported.
 */
package com.raltenia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.raltenia.rxdrone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain Application replaces the manifest's one, so the app's own start-up code does not run for
 * these widgets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingWidgetsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<Integer> reported = new ArrayList<Integer>();

    @Test
    public void rxNumberPlusAndMinusStayInsideTheRange() {
        RxNumber number = new RxNumber(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rxnum_max_value, "5").addAttribute(R.attr.rxnum_curr_value, "3")
                .addAttribute(R.attr.rxnum_title, "Gain").build());
        // From 3, the first click gives 4 and the other three leave it there, so plus stops below
        // the maximum of 5.
        for (int i = 0; i < 4; i++) {
            number.findViewById(R.id.addBtn).performClick();
        }
        assertEquals(4, number.getCurrValue()); // one short of the maximum
        assertEquals("4", ((EditText) number.findViewById(R.id.numberET)).getText().toString());
        assertEquals("Gain(4)", ((TextView) number.findViewById(R.id.title)).getText().toString());
        // Six clicks from 4 end at 1, so minus never goes below 1.
        for (int i = 0; i < 6; i++) {
            number.findViewById(R.id.subBtn).performClick();
        }
        assertEquals(1, number.getCurrValue());
        // The setter clamps to the maximum itself, giving 5, one more than plus can reach.
        number.setCurrValue(99);
        assertEquals(5, number.getCurrValue());
    }

    @Test
    public void rxNumberKeepsItsValueWhenTheTextIsNoNumber() {
        RxNumber number = new RxNumber(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rxnum_title, "Gain").build());
        ((EditText) number.findViewById(R.id.numberET)).setText("abc");
        // With no max or current attribute given, 12 is the default, and the unparsable text
        // leaves it in place while a toast led by the title appears.
        assertEquals(12, number.getCurrValue());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Gain"));
    }

    @Test
    public void rxSeekBarShowsItsValueInItsTitle() {
        RxSeekBar bar = new RxSeekBar(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.max_value, "10").addAttribute(R.attr.title, "Pitch").build());
        bar.onClickEvent(new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                reported.add(pos);
            }
        });
        TextView title = (TextView) bar.findViewById(R.id.title);
        // 30 is clamped to the maximum of 10, and the title follows the clamped value.
        bar.setPosition(30);
        assertEquals(10, bar.getPosition());
        assertEquals("Pitch(10)", title.getText().toString());
        bar.findViewById(R.id.add_btn).performClick(); // already past max - 1
        assertEquals(10, bar.getPosition());
        // Minus goes from 10 to 9, and the callback reports the new position.
        bar.findViewById(R.id.sub_btn).performClick();
        assertEquals(9, bar.getPosition());
        assertEquals("Pitch(9)", title.getText().toString());
        assertEquals(Integer.valueOf(9), reported.get(reported.size() - 1));
    }

    @Test
    public void microTrimStopsAtItsEnds() {
        MicroTrimView trim = new MicroTrimView(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.trim_horizontal, "false").build());
        trim.onClickEvent(new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                reported.add(pos);
            }
        });
        trim.setPosition(0);
        // Cleared after setPosition, so only what the click reports is left.
        reported.clear();
        // At position 0 the click neither moves the trim nor calls back.
        trim.findViewById(R.id.subBtn).performClick();
        assertEquals(0, trim.getPosition());
        assertTrue(reported.isEmpty());
    }
}
