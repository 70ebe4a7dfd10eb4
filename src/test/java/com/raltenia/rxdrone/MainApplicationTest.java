package com.raltenia.rxdrone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.SoundPool;

import com.daldanex.view.CrashHandler;
import com.valtetor.util.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsAndClearsTheSavedSsid() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getApplication());
        assertTrue(new File(app.getPath()).isDirectory());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(app.record_list);
        assertNotNull(app.getDeviceDesc());
        app.playSound();
        SoundPool pool = ReflectionHelpers.getField(app, "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.button46));

        // The saved SSID names a key of its own; a start clears both.
        PreferencesHelper.putStringValue(app, "current_wifi_ssid", "RX-HD");
        PreferencesHelper.putStringValue(app, "RX-HD", "secret");
        app.onCreate();
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(app);
        assertFalse(prefs.contains("current_wifi_ssid"));
        assertFalse(prefs.contains("RX-HD"));
    }
}
