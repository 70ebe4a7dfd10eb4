package com.valtetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fh.util.MsgCallback;
import com.raltenia.rxdrone.R;
import com.raltenia.widget.MotionView;
import com.raltenia.widget.RockerView;
import com.valtetor.view.annotation.ViewInject;
import com.valtetor.view.annotation.event.OnClick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewUtilsTest {

    @Test
    public void motionViewGetsItsInjectedStickAndHearsIt() {
        MotionView motion = new MotionView(RuntimeEnvironment.getApplication());
        final List<Message> sent = new ArrayList<Message>();
        motion.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                sent.add(msg);
            }

            @Override
            public void onReset(Message msg) {
            }
        });
        RockerView stick = (RockerView) motion.findViewById(R.id.rockerView);
        stick.setRockerPosition(new Point(300, 300)); // centre of the ring set in view_rx_motion
        assertEquals(131077, sent.get(0).what);
        assertEquals(128 / 9, sent.get(0).getData().getByte("Channel1") & 0xff); // nine-sample average
    }

    /** A view wired the way MainActivity is: a field under a parent id, a private handler by number. */
    static class Panel extends FrameLayout {
        @ViewInject(value = R.id.title, parentId = R.id.render)
        private TextView inner;
        int clicks;

        Panel(Context context) {
            super(context);
            TextView outer = new TextView(context);
            outer.setId(R.id.title);
            addView(outer);
            FrameLayout parent = new FrameLayout(context);
            parent.setId(R.id.render);
            TextView in = new TextView(context);
            in.setId(R.id.title);
            parent.addView(in);
            addView(parent);
            ImageView open = new ImageView(context);
            open.setId(R.id.wifi_open_img);
            addView(open);
            ViewUtils.inject(this);
        }

        @OnClick(2131689753)
        private void openWIFI(View v) {
            clicks++;
        }
    }

    @Test
    public void fieldUnderItsParentAndPrivateClickByNumber() {
        Panel panel = new Panel(RuntimeEnvironment.getApplication());
        assertSame(((FrameLayout) panel.findViewById(R.id.render)).getChildAt(0), panel.inner);
        panel.findViewById(R.id.wifi_open_img).performClick();
        assertEquals(1, panel.clicks);
    }
}
