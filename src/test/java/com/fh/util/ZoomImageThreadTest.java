/*
 * Runs ZoomImageThread as a queue worker: after start(), frames given to addData are handled in
 * order. A JPEG frame comes back through onSuccess scaled to the size passed to the constructor.
 * The other frame is passed on as the same object, and a frame without data is dropped. After
 * stopThread, the run ends with onError carrying NO_ERROR_END_FLAG, last of all events.
 */
package com.fh.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.fh.beans.StreamInfo;
import com.jieli.lib.stream.udp.IActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZoomImageThreadTest {

    @Test
    public void scalesJpegFramesPassesOthersAndEndsWithTheEndFlag() throws Exception {
        final List<Object> events = new ArrayList<>();
        ZoomImageThread thread = new ZoomImageThread(40, 30, new IActionListener<StreamInfo>() {
            @Override public void onSuccess(StreamInfo info) { events.add(info); }
            @Override public void onError(int code, String msg) { events.add(code); }
        });
        thread.start();
        // Only the frame built from jpeg() is scaled. This one must come back unchanged, and the
        // one with null data must not come back at all.
        StreamInfo other = new StreamInfo(1, 8, 8, new byte[]{1});
        StreamInfo empty = new StreamInfo(2, 8, 8, null);
        thread.addData(new StreamInfo(2, 160, 120, ZoomJpgThreadTest.jpeg(160, 120)));
        thread.addData(other);
        thread.addData(empty);
        // stopThread is called after the three frames are queued, yet the end flag is expected
        // only after all of them were handled.
        thread.stopThread();
        thread.join(5000);
        // Idling the main looper delivers any callbacks the thread posted to it before the events
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // the frame without data is dropped without a word
        assertEquals(3, events.size());
        StreamInfo zoomed = (StreamInfo) events.get(0);
        Bitmap bmp = BitmapFactory.decodeByteArray(zoomed.getData(), 0, zoomed.getData().length);
        assertEquals(40, bmp.getWidth());
        // The width is read from the decoded bitmap and the height from the returned StreamInfo,
        // so both the bytes and the metadata are checked.
        assertEquals(30, zoomed.getHeight());
        assertSame(other, events.get(1));
        assertEquals(ZoomImageThread.NO_ERROR_END_FLAG, events.get(2));
    }
}
