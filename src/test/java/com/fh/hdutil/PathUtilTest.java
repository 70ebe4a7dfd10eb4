package com.fh.hdutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.raltenia.rxdrone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PathUtilTest {

    @Test
    public void initPathMakesTheAppDirsAndPinnedIdsHold() {
        Application app = RuntimeEnvironment.getApplication();
        PathUtil.initPath(app);
        assertTrue(new File(PathUtil.CRASH_PATH).isDirectory());
        assertTrue(PathUtil.SD_MUSIC_PATH.startsWith(app.getExternalFilesDir(null).getPath()));
        // the committed code names these ids as numbers
        assertEquals(2131689753, R.id.wifi_open_img);
        assertEquals(2131689686, R.id.mode_layout);
        assertEquals(com.weltedex.library.R.string.app_name, R.string.app_name);
        assertEquals("RxDrone", app.getString(com.weltedex.library.R.string.app_name));
    }
}
