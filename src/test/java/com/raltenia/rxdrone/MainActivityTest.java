/*
 * Robolectric checks of the launcher activity. Each test opens it through AppLauncher.launch and
 * keeps the controller in a field, so tearDown can pause, stop and destroy it before stopping the
 * services and any drone process DroneHost started. They cover start-up preference clearing, the
 * permission request, the Wi-Fi switch and network list, the GPS prompt, the mode radio, asset
 * copying, and what Start, Settings and the other buttons open on and off a drone network. Guarded
 * buttons are pressed through click(), which moves the looper clock past the double-click window.
 * Background work is awaited by polling loops that give up after a fixed number of rounds and then
 * assert.
 */
package com.raltenia.rxdrone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.PathUtil;
import com.raltenia.dialog.GpsDialog;
import com.raltenia.dialog.RxAlbumDialog;
import com.valtetor.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import drone.DroneHost;

/** The home screen's jobs, with the app started as its launcher intent starts it (AppLauncher). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Set by start(); tearDown destroys it, and the mode test drives its restart.
     */
    private ActivityController<Activity> main;
    /**
     * Only the HD drone test fills it, with the flight screen it builds from Start's intent.
     */
    private ActivityController<HDManualCtrlActivity> hd;
    /**
     * Null unless a test starts a drone process; tearDown passes it to DroneHost.stop either way.
     */
    private Process drone;
    /**
     * SystemClock time of the last click() call. It is static, so it outlives a test while
     * SystemClock restarts with the next, and click() allows for that.
     */
    private static long lastClick;

    @Before
    public void setUp() {
        // a click within 1 s of the last one, of any test before, is dropped
        ReflectionHelpers.setStaticField(AppUtils.class, "sLastClickTime", 0L);
    }

    @After
    public void tearDown() throws Exception {
        // A static flag that the M8 network test sets true; it is cleared first so later tests in
        // the same JVM start without it.
        MainApplication.isQuanzhi = false;
        // The flight screen is ended before the launcher it was started from.
        if (hd != null) hd.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        AppLauncher.stopServices();
        DroneHost.stop(drone);
    }

    @Test
    public void theLauncherScreenShows() throws Exception {
        // the app's start clears the saved SSID and the key it names
        PreferencesHelper.putStringValue(app, "current_wifi_ssid", "RX-HD");
        // Seeds the saved SSID and a value stored under that SSID as its key, so both removals can
        // be checked.
        PreferencesHelper.putStringValue(app, "RX-HD", "secret");
        // Runs the application's start-up again by hand after the seeding, since Robolectric
        // created the application before the test body ran.
        app.onCreate();
        assertFalse(PreferencesHelper.getSharedPreferences(app).contains("current_wifi_ssid"));
        assertFalse(PreferencesHelper.getSharedPreferences(app).contains("RX-HD"));
        Activity a = start();
        assertEquals(MainActivity.class, a.getClass());
        assertSame(app, MainApplication.getApplication());
        assertEquals("Start", text(a, R.id.startBtn));
        assertEquals("Settings", text(a, R.id.mian_setting));
        assertEquals("Flight mode", text(a, R.id.flight_mode_layout));
        assertTrue(a.findViewById(R.id.albumBtn).isShown());
        assertTrue(a.findViewById(R.id.help_rc).isShown());
        assertFalse(a.findViewById(R.id.main_help).isShown());
    }

    @Test
    public void theRuntimePermissionsAreAsked() throws Exception {
        Activity a = start();
        // The latest request carries code 1; containsAll lets the order and any extra permissions
        // vary.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }

    @Test
    public void theWifiSwitchTurnsWifiOnAndOffAndShowsOrHidesTheList() throws Exception {
        // Wi-Fi starts off so that the first toggle turns it on.
        wifi.setWifiEnabled(false);
        Activity a = start();
        // Opens the drop-down; the list stays hidden while Wi-Fi is off.
        a.findViewById(R.id.drop_down_img).performClick();
        RecyclerView list = a.findViewById(R.id.wifi_recyclerView);
        assertFalse(list.isShown());
        // The two toggles fall within the guard's 1 s, so each goes through click() to land.
        click(a, R.id.wifi_open_img);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(list.isShown());
        assertEquals(app.getString(R.string.opening_wifi), ShadowToast.getTextOfLatestToast());
        click(a, R.id.wifi_open_img);
        assertFalse(wifi.isWifiEnabled());
        assertFalse(list.isShown());
    }

    @Test
    public void onADeviceNetworkTheListShowsTheScanAndATapJoinsANetwork() throws Exception {
        // Joining puts the app on a device network, so the list is filled from the scan results
        // set below.
        AppLauncher.joinWifi("RX-drone", "192.168.8.1");
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("RX-drone", "02:00:00:00:00:01", "[ESS]", -40, 2412),
                ShadowScanResult.newInstance("RX-other", "02:00:00:00:00:02", "[ESS]", -70, 2437)));
        Activity a = start();
        a.findViewById(R.id.drop_down_img).performClick();
        // Lets the adapter bind and lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = a.findViewById(R.id.wifi_recyclerView);
        assertEquals(2, list.getChildCount());
        // Rows follow the scan order, so row 1 is the second result.
        TextView other = list.getChildAt(1).findViewById(R.id.wifi_ssid);
        assertEquals("RX-other", other.getText().toString());
        other.performClick();
        // The first element of the last enabled network is its network id, used to look up the
        // configuration the tap added.
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        // WifiConfiguration keeps an SSID in double quotes.
        assertEquals("\"RX-other\"", joined.SSID);
        // a network it adds and enables is joined: no error toast
        assertNotEquals(app.getString(R.string.connecterror), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGpsPromptShowsWhenLocationIsOffAndItsOkOpensTheLocationSettings() throws Exception {
        // With the GPS provider off, start-up shows the GpsDialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity a = start();
        Dialog gps = ShadowDialog.getLatestDialog();
        assertTrue(gps instanceof GpsDialog && gps.isShowing());
        // its 300 dp width holds, so the buttons are not squeezed
        assertTrue(gps.getWindow().getDecorView().getWidth() >= 300 * a.getResources().getDisplayMetrics().density);
        gps.findViewById(R.id.sure).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void theModeRadioSavesFlightAndEachStartResetsIt() throws Exception {
        Activity a = start();
        // Picking the master mode writes flight=false; reading with a default of true makes a
        // missing key fail.
        a.findViewById(R.id.master_mode_layout).performClick();
        assertFalse(app.getSharedPreferences("data", 0).getBoolean("flight", true));
        // A full stop and restart of the same activity; the default of false below shows that the
        // restart wrote true back.
        main.pause().stop().restart().start().resume();
        assertTrue(app.getSharedPreferences("data", 0).getBoolean("flight", false));
    }

    @Test
    public void theVisionModelsAndCascadesAreCopied() throws Exception {
        Activity a = start();
        File cascades = a.getDir("cascade", Context.MODE_PRIVATE);
        // File.list gives no fixed order, so the names are sorted before comparing.
        assertArrayEquals(new String[]{"fist.xml", "rpalm.xml"}, sorted(cascades.list()));
        File models = new File(PathUtil.DETE_PATH);
        // Polls up to 100 times for 50 ms of real time without idling the looper, so the six model
        // files are written by work off the main thread.
        for (int i = 0; i < 100 && (models.list() == null || models.list().length < 6); i++) Thread.sleep(50);
        assertEquals(6, models.list().length);
    }

    @Test
    public void theBundledSongsAreCopiedToTheMusicDir() throws Exception {
        start();
        // the first run wipes the folder, then all 13 songs are copied into it again
        awaitFiles(new File(PathUtil.SD_MUSIC_PATH), 13);
    }

    @Test
    public void onTheDroneNetworkTheLinkStartsItsToastShowsAndStartOpensTheFlightScreen() throws Exception {
        // Starts the drone process, which tearDown stops.
        drone = DroneHost.start("drone.DroneStandIn");
        // An SSID containing M8 is what makes the launcher set MainApplication.isQuanzhi.
        AppLauncher.joinWifi("RX-M8", "192.168.8.1");
        Activity a = start();
        awaitToast(R.string.connectsucces);
        assertTrue(MainApplication.isQuanzhi);
        assertFlightScreen(a, ManualCtrlActivity.class, true);
    }

    @Test
    public void onTheHdDroneNetworkTheHdLinkStartsAndTheBoardsFirmwareAndRearCameraShow() throws Exception {
        drone = DroneHost.start("drone.HdStandIn");
        AppLauncher.joinWifi("RX-HD", "192.168.80.1");
        Activity a = start();
        awaitToast(R.string.connectsucces);
        // let in, the board describes itself and reports its rear camera
        MainApplication application = MainApplication.getApplication();
        // Polls up to 50 rounds of 100 ms until the board's firmware version arrives; an empty
        // string means it has not arrived yet.
        for (int i = 0; i < 50 && application.getDeviceDesc().getFirmware_version().isEmpty(); i++) AppLauncher.run(100);
        click(a, R.id.mian_setting);
        Intent settings = shadowOf(a).getNextStartedActivity();
        // video_type is 1 after the HD link, against 0 with no drone in the buttons test.
        assertEquals(1, settings.getIntExtra("video_type", -1));
        Activity s = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        // The version text starts with a space before the board's name.
        assertEquals(" hdstandin.1.0", text(s, R.id.wifi_version_a));
        Intent flight = assertFlightScreen(a, HDManualCtrlActivity.class, true);
        // Kept in hd so tearDown destroys it.
        hd = Robolectric.buildActivity(HDManualCtrlActivity.class, flight).setup();
        hd.get().findViewById(R.id.con_menu).performClick();
        assertEquals(View.VISIBLE, hd.get().findViewById(R.id.hd_con_vga).getVisibility());
    }

    @Test
    public void anHdDroneThatRefusesAccessIsToldAsSuch() throws Exception {
        // The extra "refuse" argument gives drone.HdStandIn the refusing case, which must end in
        // dev_refused_access.
        drone = DroneHost.start("drone.HdStandIn", "refuse");
        AppLauncher.joinWifi("RX-HD", "192.168.80.1");
        start();
        awaitToast(R.string.dev_refused_access);
    }

    @Test
    public void offTheDroneNetworkStartOpensTheHdScreenOffline() throws Exception {
        // With no network joined, the intent's online extra is false and the HD screen is still
        // chosen.
        assertFlightScreen(start(), HDManualCtrlActivity.class, false);
    }

    @Test
    public void theSettingsHelpAlbumAndWebsiteButtonsOpenTheirScreens() throws Exception {
        Activity a = start();
        a.findViewById(R.id.mian_setting).performClick();
        // getNextStartedActivity takes the oldest started intent not yet taken, so the checks
        // follow the click order.
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(0, settings.getIntExtra("video_type", -1));
        a.findViewById(R.id.help_rc).performClick();
        assertEquals(PdfActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.website).performClick();
        assertEquals("http://www.vendor.example/", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.openwifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.albumBtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RxAlbumDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private Activity start() throws Exception {
        // The controller goes to main so tearDown can end it and tests can drive its lifecycle.
        main = AppLauncher.launch();
        return main.get();
    }

    private Intent assertFlightScreen(Activity a, Class<?> screen, boolean online) throws Exception {
        // Start is guarded, so it goes through click().
        click(a, R.id.startBtn);
        Intent flight = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), flight.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails whichever
        // value is expected.
        assertEquals(online, flight.getBooleanExtra("online", !online));
        return flight;
    }

    /**
     * A click past the screen's double-click guard (AppUtils.isFastDoubleClick, up to 1 s on
     * SystemClock, which starts afresh in each test while the guard keeps the last click).
     */
    private static void click(Activity a, int id) {
        // The wait is at least 1100 ms, and longer when the clock is behind the last click. With
        // lastClick at 5000 from an earlier test and the clock now at 200, it is max(1100, 5000 +
        // 1100 - 200) = 5900 ms. After a click 300 ms ago in this test, it is max(1100, 800) =
        // 1100.
        long wait = Math.max(1100, lastClick + 1100 - SystemClock.elapsedRealtime());
        // Idling runs the looper's due tasks while moving the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        a.findViewById(id).performClick();
        // Read after the click so the next wait counts from it.
        lastClick = SystemClock.elapsedRealtime();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String[] sorted(String[] names) {
        // Sorts in place and hands back the same array.
        Arrays.sort(names);
        return names;
    }

    private static void awaitFiles(File dir, int count) throws Exception {
        // Up to 50 rounds of AppLauncher.run(100) until the folder holds count files.
        for (int i = 0; i < 50 && (dir.list() == null || dir.list().length < count); i++) AppLauncher.run(100);
        // A short real pause lets a copy still being written finish before the exact count is
        // checked, so too many files fail as well as too few.
        Thread.sleep(200);
        assertEquals(count, dir.list().length);
    }

    private void awaitToast(int text) throws Exception {
        // showedToast matches any toast shown so far, not only the latest, so a later toast does
        // not hide the one awaited.
        for (int i = 0; i < 50 && !ShadowToast.showedToast(app.getString(text)); i++) AppLauncher.run(100);
        assertTrue(ShadowToast.showedToast(app.getString(text)));
    }
}
