package com.cyvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.fh.hdutil.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CyvoRoTest {

    @Test
    public void framesGoToTheStitcherAndItsFailureCodeComesBackWithNoFile() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(OpenCVLoader.initDebug());
        CyvoRo cyvoRo = new CyvoRo();
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(200, 120, 40));
        cyvoRo.setImage(frame);
        // the frame turned into a non-empty Mat, so it was handed on and recycled
        assertTrue(frame.isRecycled());

        Bitmap last = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        String path = AppUtils.getCameraPath() + File.separator + "PANO_1.jpg";
        // the stand-in stitcher answers Stitcher::ERR_NEED_MORE_IMGS
        assertEquals(1, cyvoRo.finishStitcher(last, path, "PANO_1.jpg", app));
        assertFalse(new File(path).exists());
        CyvoRo.stitchImageRelease();
    }
}
