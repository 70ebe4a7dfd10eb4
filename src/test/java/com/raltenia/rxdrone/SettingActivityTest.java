/*
 * Robolectric tests for the settings screen. Each test opens SettingActivity through its intent
 * and clicks views with performClick, which runs listeners at once, so the "data" preferences and
 * MainApplication's static size fields can be checked right after each click. Tests that depend on
 * the device first set a DeviceDesc on the application and then open the screen, because the
 * activity reads it during setup. setUp resets the static state that would otherwise carry over
 * from earlier tests in the same JVM.
 */
package com.raltenia.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.PathUtil;
import com.raltenia.bean.FileInfo;
import com.raltenia.bean.DeviceDesc;
import com.valtetor.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/** The settings screen, opened with MainActivity's intent (extra video_type 1 for HD, 0 otherwise). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private MainApplication app;
    /**
     * The default Locale, captured before each test; tearDown puts it back so a language switch
     * here does not change the strings another test reads.
     */
    private Locale locale;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
        // the sizes are static and live on between tests
        MainApplication.VIDEO_SIZE = 720;
        // Photo size code 1 is the starting value; tests that change it rely on this reset.
        MainApplication.PICTURE_SIZE = 1;
        // False keeps the stream resolution level at 1 unless a test sets it, as openFor2K does.
        MainApplication.VIDEO1080P_SUPPORT = false;
        // a click within 1.5 s of the last one, of any test before, is dropped
        ReflectionHelpers.setStaticField(AppUtils.class, "sLastClickTime", 0L);
        // FileProvider keeps the folders of its first use, in a test before
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private SettingActivity open(int videoType) {
        // video_type 1 opens the HD variant; only the trim reset and the vermatch-based version
        // test use 0.
        Intent intent = new Intent(app, SettingActivity.class).putExtra("video_type", videoType);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static void click(SettingActivity s, int id) {
        s.findViewById(id).performClick();
    }

    private static boolean checked(SettingActivity s, int id) {
        // Works only for checkable views such as the mode, language and size buttons; any other
        // view throws ClassCastException.
        return ((CompoundButton) s.findViewById(id)).isChecked();
    }

    private SharedPreferences data() {
        // The same file the activity reads and writes; Robolectric starts each test with it empty,
        // so nothing saved leaks between tests.
        return app.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** A device description saying what the device would: photo size code, video code, firmware. */
    private void device(final String photo, final String video, final String firmware) {
        // An anonymous subclass that overrides only these three getters; the activity reads it
        // from the application when it is created, so call this before open().
        app.setDeviceDesc(new DeviceDesc() {
            @Override public String getPhoto_size() { return photo; }
            @Override public String getVidec_save() { return video; }
            @Override public String getFirmware_version() { return firmware; }
        });
    }

    @Test
    public void choicesAreSavedAndComeBackOnTheNextOpen() {
        SettingActivity s = open(1);
        // rocker_mode is operate mode 2 in the order used below.
        assertTrue(checked(s, R.id.rocker_mode)); // operate mode 2 when nothing is saved
        click(s, R.id.switch_save);
        click(s, R.id.right_mode);
        int[] modes = {R.id.classical_mode, R.id.sensery_mode, R.id.rocker_mode, R.id.hide_mode};
        // The array index is the value stored, for example sensery_mode stores 1. The loop ends on
        // hide_mode (3), which is what the reopened screen must show.
        for (int mode = 0; mode < 4; mode++) {
            click(s, modes[mode]);
            assertEquals(mode, data().getInt("operateMode", -1));
        }
        assertTrue(data().getBoolean("saveparam", false));
        assertTrue(data().getBoolean("right", false));

        // A new activity with the same preferences, so these checks prove the state comes back
        // from "data" and not from the first instance.
        SettingActivity again = open(1);
        assertTrue(checked(again, R.id.switch_save));
        assertTrue(checked(again, R.id.right_mode));
        assertTrue(checked(again, R.id.hide_mode));
    }

    @Test
    public void languageChoiceRebuildsTheScreenInThatLanguage() {
        SettingActivity s = open(1);
        int[] buttons = {R.id.german, R.id.fance, R.id.chinese, R.id.english};
        String[] titles = {"Einstellungen", "Paramètres", "设置", "Settings"};
        // Stored language codes in button order: German 2, French 3, Chinese 0, English 1. The
        // title is read again from the same activity s, so each click must replace the text in
        // place. English comes last so the screen ends in English.
        int[] modes = {2, 3, 0, 1};
        for (int i = 0; i < 4; i++) {
            click(s, buttons[i]);
            assertEquals(modes[i], data().getInt("languageMode", -1));
            assertEquals(titles[i], ((TextView) s.findViewById(R.id.setting)).getText().toString());
            assertTrue(checked(s, buttons[i]));
        }
    }

    @Test
    public void photoAndVideoSizesFollowTheDeviceAndEachOther() {
        // Photo code "2" and video code "2": the 8M button starts checked at 2560x1440, the 4K
        // video button is hidden and 1080p is offered.
        device("2", "2", "");
        SettingActivity s = open(1);
        assertTrue(checked(s, R.id.save_8m));
        assertEquals(2560, MainApplication.PICTURE_WIDTH);
        assertEquals(1440, MainApplication.PICTURE_HEIGHT);
        assertEquals(View.GONE, s.findViewById(R.id.save_4k).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.save_1080p).getVisibility());

        // The 1M choice is size code 0 at width 1280.
        click(s, R.id.save_1m);
        assertEquals(0, MainApplication.PICTURE_SIZE);
        assertEquals(1280, MainApplication.PICTURE_WIDTH);
        // 1080p video raises a 720p photo size to 1080p
        click(s, R.id.save_1080p);
        assertEquals(1080, MainApplication.VIDEO_SIZE);
        // Level 1, because setUp cleared VIDEO1080P_SUPPORT.
        assertEquals(1, AppUtils.getStreamResolutionLevel()); // no 1080p stream support
        assertTrue(checked(s, R.id.save_2m));
        assertEquals(1, MainApplication.PICTURE_SIZE);
        // and then 720p photos are refused
        click(s, R.id.save_1m);
        // The refusal is checked by its literal toast text, and the 2M choice with its 1920 width
        // is left unchanged.
        assertEquals("Do not choose", ShadowToast.getTextOfLatestToast());
        assertTrue(checked(s, R.id.save_2m));
        assertEquals(1920, MainApplication.PICTURE_WIDTH);
    }

    @Test
    public void sixKAndEightKComeBackAfterASmallerPhotoSize() {
        // Photo code "5" starts on 8K. Stepping down to 4K must leave 6K (code 4, 6144x3456) and
        // 8K (code 5, 7680x4320) still selectable.
        device("5", "2", "");
        SettingActivity s = open(1);
        assertTrue(checked(s, R.id.save_8k));
        click(s, R.id.save_4k);
        assertEquals(4096, MainApplication.PICTURE_WIDTH);
        click(s, R.id.save_6k);
        assertEquals(6144, MainApplication.PICTURE_WIDTH);
        assertEquals(3456, MainApplication.PICTURE_HEIGHT);
        assertEquals(4, MainApplication.PICTURE_SIZE);
        click(s, R.id.save_8k);
        assertEquals(7680, MainApplication.PICTURE_WIDTH);
        assertEquals(4320, MainApplication.PICTURE_HEIGHT);
        assertEquals(5, MainApplication.PICTURE_SIZE);
    }

    @Test
    public void twoKFallsBackTo720pWithoutAnAvcEncoder() {
        // Robolectric's phone lists no codec
        SettingActivity s = openFor2K();
        // With video code "3" and 1080p streaming on, the 2K button is offered even though no
        // encoder is listed.
        assertEquals(View.VISIBLE, s.findViewById(R.id.save_2k).getVisibility());
        click(s, R.id.save_2k);
        // With no encoder the 2K click shows recordtip and falls back to 720p and stream level 1.
        assertEquals(app.getString(R.string.recordtip), ShadowToast.getTextOfLatestToast());
        assertEquals(720, MainApplication.VIDEO_SIZE);
        assertTrue(checked(s, R.id.save_720P));
        assertEquals(1, AppUtils.getStreamResolutionLevel());
    }

    @Test
    public void twoKIsRecordedWithAnAvcEncoder() {
        // a phone with an AVC encoder up to level 5.1
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        // Registered before the screen opens, so the encoder check made on the 2K click sees an
        // AVC encoder of High profile, level 5.1, for a 2048x1080 format in semi-planar YUV420.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 2048, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build()).build());
        SettingActivity s = openFor2K();
        click(s, R.id.save_2k);
        assertEquals(2048, MainApplication.VIDEO_SIZE);
        // With an encoder the video size becomes 2048 and the stream level 2.
        assertEquals(2, AppUtils.getStreamResolutionLevel());
    }

    /** A device that records 2K (video code "3") on a link that streams 1080p. */
    private SettingActivity openFor2K() {
        // Photo code "1", video code "3" and an empty firmware string.
        device("1", "3", "");
        MainApplication.VIDEO1080P_SUPPORT = true;
        return open(1);
    }

    @Test
    public void resetTrimsSetsTheThreeTrimsToTheMiddle() {
        // Off-centre values for trims 1, 2 and 4 only, so each must visibly change to 128.
        data().edit().putInt("trim1", 90).putInt("trim2", 200).putInt("trim4", 10).commit();
        // The non-HD screen, where the trim reset is tested.
        SettingActivity s = open(0);
        click(s, R.id.set_resetparm);
        assertEquals(128, data().getInt("trim1", 0));
        assertEquals(128, data().getInt("trim2", 0));
        assertEquals(128, data().getInt("trim4", 0));
        assertEquals(app.getString(R.string.reset_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareVersionOfTheDeviceShows() {
        // the non-HD link saves the device's vermatch.txt; the HD device describes itself
        PreferencesHelper.putStringValue(app, "device_version_msg",
                "{\"product_type\":\"standin\",\"firmware_version\":\"standin.1.0\"}");
        // The label is the JSON's firmware_version with a leading space. It is read from
        // device_version_msg on the non-HD screen and from the DeviceDesc on the HD one, where the
        // photo and video codes do not matter.
        assertEquals(" standin.1.0", ((TextView) open(0).findViewById(R.id.wifi_version_a)).getText().toString());
        device("-1", "", "hd.2.0");
        assertEquals(" hd.2.0", ((TextView) open(1).findViewById(R.id.wifi_version_a)).getText().toString());
    }

    @Test
    public void crashLogSendsTheFirstCrashFile() throws Exception {
        SettingActivity s = open(1);
        click(s, R.id.debug_send);
        // With debug_list empty, only this fixed two-language toast appears and no chooser starts.
        assertEquals("没有崩溃错误 \n No Error", ShadowToast.getTextOfLatestToast());

        File first = new File(PathUtil.CRASH_PATH, "crash_2.txt");
        // createNewFile returns true only if it created the file, so crash_2.txt really exists in
        // CRASH_PATH.
        assertTrue(first.createNewFile());
        app.debug_list.add(new FileInfo(first.getName(), first.getPath(), false, 0, "", 0, false, 0));
        // crash_1.txt is listed second and never created. The stream must name crash_2.txt, so the
        // first list entry is sent, not the lowest name.
        app.debug_list.add(new FileInfo("crash_1.txt", PathUtil.CRASH_PATH + "/crash_1.txt", false, 0, "", 0, false, 0));
        click(s, R.id.debug_send);
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("crash_2.txt", stream.getLastPathSegment());
    }

    @Test
    public void helpButtonOpensTheHelp() {
        SettingActivity s = open(1);
        click(s, R.id.help_btn);
        // The help button starts PdfActivity and the back button finishes the settings screen.
        assertEquals(PdfActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        click(s, R.id.set_back);
        assertTrue(s.isFinishing());
    }
}
