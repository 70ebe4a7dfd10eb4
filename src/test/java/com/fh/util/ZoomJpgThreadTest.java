/*
 * Runs ZoomJpgThread once per case on its own thread. Each run waits with join() and then idles
 * the main looper, so the listener call is delivered and recorded as a string. A valid JPEG is
 * scaled to 32x24, written under the given folder and name, and reported with its full path.
 * Missing data or an empty name give error 1, and a folder path that is a plain file gives error
 * 3.
 */
package com.fh.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.jieli.lib.stream.udp.IActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZoomJpgThreadTest {
    /**
     * Both listener callbacks add to this list, and the asserts read it in call order. JUnit
     * builds a new instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private final IActionListener<String> listener = new IActionListener<String>() {
        @Override public void onSuccess(String path) { events.add("ok " + path); }
        @Override public void onError(int code, String msg) { events.add("error " + code); }
    };

    /**
     * Package-private so ZoomImageThreadTest can reuse it. A solid-colour bitmap of w by h,
     * compressed at quality 90, gives valid JPEG bytes of a known size.
     */
    static byte[] jpeg(int w, int h) {
        Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(30, 140, 220));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void run(byte[] data, String dir, String name) throws InterruptedException {
        ZoomJpgThread t = new ZoomJpgThread(data, dir, name, 32, 24, listener);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scalesTheJpegAndSavesItInTheFolder() throws Exception {
        // The zoom subfolder is not created here, so a success also shows that the thread creates
        // it.
        String dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/zoom";
        run(jpeg(160, 120), dir, "a.jpg");
        assertEquals("ok " + dir + "/a.jpg", events.get(0));
        Bitmap saved = BitmapFactory.decodeFile(dir + "/a.jpg");
        assertEquals(32, saved.getWidth());
        assertEquals(24, saved.getHeight());
    }

    @Test
    public void reportsMissingParamsAndAFailedSave() throws Exception {
        File notADir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "plain");
        // A plain file stands where the last case expects a folder, so saving into it must fail.
        notADir.createNewFile();
        run(null, notADir.getParent(), "a.jpg");
        run(jpeg(16, 12), notADir.getParent(), "");
        run(jpeg(16, 12), notADir.getPath(), "c.jpg");
        assertEquals("[error 1, error 1, error 3]", events.toString());
        // The failed first case must leave no file behind in the parent folder.
        assertFalse(new File(notADir.getParent(), "a.jpg").exists());
    }
}
