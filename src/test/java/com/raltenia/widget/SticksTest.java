/*
 * Robolectric tests for the stick widgets. Each test builds a stick, either inside an Activity or
 * from an attribute set, then feeds it synthetic touches or knob positions and checks what it
 * reports. Sticks inside ManualView are observed through the channel bytes of its MsgCallback
 * messages, and standalone sticks through the points passed to a RudderListener. A press that
 * starts outside a stick's wheel must produce no report, even when later moves land inside it.
 */
package com.raltenia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.fh.listener.RudderListener;
import com.fh.util.MsgCallback;
import com.raltenia.rxdrone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SticksTest {

    private ManualView manual;
    private RockerBgView right;
    private final List<int[]> sent = new ArrayList<int[]>(); // channel1, channel2 as 0..255

    @Before
    public void layOut() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        manual = new ManualView(screen);
        screen.setContentView(manual);
        // Idling the main looper runs the pending layout, so setPosi and the child lookup below
        // happen only after the views have sizes.
        shadowOf(Looper.getMainLooper()).idle(); // laid out
        manual.setPosi();
        manual.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                // Bundle bytes are signed, so masking with 0xff maps -1 to 255 and keeps each
                // recorded channel in 0..255.
                sent.add(new int[] {msg.getData().getByte("Channel1") & 0xff,
                        msg.getData().getByte("Channel2") & 0xff});
            }

            @Override
            public void onReset(Message msg) {
            }
        });
        right = (RockerBgView) manual.findViewById(R.id.rightRudder);
    }

    private static MotionEvent ev(int action, float x, float y) {
        // Down time, event time and meta state are all zero; only the action and the coordinates
        // vary between events.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** A listener that adds each reported point to got. */
    private static RudderListener recordInto(final List<Point> got) {
        return new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int region, Point point) {
                got.add(point);
            }

            @Override
            public void onTouch(boolean isTouch) {
            }
        };
    }

    /** A self-drawn stick's attributes: knob 40, ring 255 round 300,300. */
    private static AttributeSet ringOf255At300() {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rudder_radius, "40").addAttribute(R.attr.wheel_radius, "255")
                .addAttribute(R.attr.ctrl_x, "300").addAttribute(R.attr.ctrl_y, "300").build();
    }

    @Test
    public void pressStartingOutsideTheWheelSendsNothing() {
        // Point (1,1) lies in the corner of the view, away from the wheel.
        right.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 1));
        assertTrue(sent.isEmpty());
    }

    @Test
    public void movingAfterAPressOutsideTheWheelSendsNothing() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LeftRockerBgView left = new LeftRockerBgView(screen);
        TranRockerBgView tran = new TranRockerBgView(screen);
        List<Point> got = new ArrayList<Point>();
        RudderListener record = recordInto(got);
        left.setRudderListener(record);
        tran.setRudderListener(record);
        // Both sticks share one listener and one list, so the single empty check at the end covers
        // both.
        for (RelativeLayout stick : new RelativeLayout[] {left, tran}) {
            screen.setContentView(stick);
            shadowOf(Looper.getMainLooper()).idle(); // laid out
            // The focus change runs before getCtrlPoint is read, so the centre used below is the
            // one the stick holds after it.
            stick.onWindowFocusChanged(true);
            Point centre = stick == left ? left.getCtrlPoint() : tran.getCtrlPoint();
            stick.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 1, 1)); // outside the wheel
            // This move lands 10 px right of the centre, inside the wheel, so only the earlier
            // outside press can keep it from being reported.
            stick.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, centre.x + 10, centre.y));
        }
        assertTrue(got.isEmpty());
    }

    @Test
    public void rudderViewReportsTheKnobClampedToItsRing() {
        RudderView rudder = new RudderView(RuntimeEnvironment.getApplication(), ringOf255At300());
        List<Point> got = new ArrayList<Point>();
        rudder.setRudderListener(recordInto(got));
        // (599,599) is 299 px from (300,300) on each axis, about 423 px away, which is beyond the
        // 255 ring.
        rudder.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 599, 599)); // outside the ring
        assertTrue(got.isEmpty());
        rudder.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 900, 300));
        // The move is 600 px right of the centre, past the ring, so x reads its top value 510
        // while y stays at 255, the reading for no offset.
        assertEquals(new Point(510, 255), got.get(0));
        rudder.onTouchEvent(ev(MotionEvent.ACTION_UP, 900, 300));
        // Releasing reports the centred reading (255,255) as a second point.
        assertEquals(new Point(255, 255), got.get(1));
    }

    @Test
    public void rockerViewReadsItsKnobAtAMovedCentreAsCentred() {
        RockerView rocker = new RockerView(RuntimeEnvironment.getApplication(), ringOf255At300());
        List<Point> got = new ArrayList<Point>();
        rocker.setRudderListener(recordInto(got));
        rocker.setCtrlPoint(new Point(200, 200));
        for (int i = 0; i < 9; i++) { // the values are averaged over nine samples
            rocker.setRockerPosition(new Point(200, 200));
        }
        // The ninth report is checked because each call is expected to report once; a knob placed
        // on the moved centre reads as centred, (128,128).
        assertEquals(new Point(128, 128), got.get(8));
    }
}
