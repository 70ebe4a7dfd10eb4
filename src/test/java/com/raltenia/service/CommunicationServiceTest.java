/*
 * Integration tests for the non-HD drone link. A DroneHost process runs a drone simulator on the
 * test host, WifiManager reports its address as the gateway, and CommunicationService receives
 * command 1 to connect or 2 to close. Outcomes are observed only as broadcasts recorded by
 * Robolectric: the helpers poll them while idle() advances the main looper and sleeps, so the
 * link's socket threads get real time. Each test starts its simulator before the first command and
 * tearDown destroys the service and stops the process.
 */
package com.raltenia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.jieli.lib.stream.beans.CaptureInfo;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.beans.VideoInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.udp.UdpClientCode;
import com.valtetor.util.PreferencesHelper;

import drone.DroneHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The non-HD drone link, driven through the service the way the app starts it, against drone.DroneStandIn. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationServiceTest {
    private Application app;
    /**
     * The simulator process for this test, started by DroneHost.start with a class name and
     * optional arguments.
     */
    private Process standIn;
    /**
     * Built on the first command and reused, so later commands reach the same service instance;
     * null if no command was sent.
     */
    private ServiceController<CommunicationService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the phone is on the drone's WiFi: its gateway is the code's device address
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps an IPv4 address with the first octet in the lowest byte, so 192 is not
        // shifted and the final 1 is shifted by 24.
        dhcp.gateway = 8 << 24 | 8 << 16 | 168 << 8 | 192; // 192.168.8.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed before the simulator stops.
        if (service != null) service.destroy();
        DroneHost.stop(standIn);
    }

    @Test
    public void commandOneConnectsAndCompletesTheHandshake() throws Exception {
        standIn = DroneHost.start("drone.DroneStandIn");
        command(1);
        // Broadcasts accumulate over the whole test, so await also finds one sent before this
        // call.
        await("com.jieli.dvflying_init_ctp_socket_success");
        // 0029 allowed -> vermatch.txt over HTTP -> 0037 -> the phone clock (0040) and 0012
        await("com.jieli.dvflying_request_ui_description");
        assertEquals("standin.1.0", ParseHelper.getInstance().getDeviceVersionInfo().getFirmwareVersion());
        String clock = awaitState("com.jieli.dvflying_special_data", "special_state", "0040").getParam()[0];
        // Parsed with the same field pattern; the clock the phone sent must be within two minutes
        // of now.
        long sent = new SimpleDateFormat("yyyy MM dd HH mm ss", Locale.getDefault()).parse(clock).getTime();
        assertTrue(clock, Math.abs(System.currentTimeMillis() - sent) < 120_000);
        assertEquals("3", awaitState("com.jieli.dvflying_special_data", "special_state", "0012").getParam()[0]);
        // the AP name (0005) and its password (0006) are kept
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(app);
        // Waits up to 500 rounds for the password, which is stored under the SSID as its key.
        for (int i = 0; i < 500 && prefs.getString("standin_drone", null) == null; i++) idle();
        assertEquals("standin_drone", prefs.getString("current_wifi_ssid", null));
        assertEquals("standin-pass", prefs.getString("standin_drone", null));
        assertNotNull(prefs.getString("device_version_msg", null));

        // a status request, as the home screen sends on connecting
        CommandHub.getInstance().requestStatus("1", "0011");
        // The SD card state answers request 0011 with "1".
        assertEquals("1", awaitState("com.jieli.dvflying_sdcard_state", "sdcard_state", "0011").getParam()[0]);
    }

    @Test
    public void videoListAndCapturesAreParsedAndTheOrderFileIsUploaded() throws Exception {
        standIn = DroneHost.start("drone.DroneStandIn");
        command(1);
        await("com.jieli.dvflying_init_ctp_socket_success");
        // Command 0041 asks for the video description; the parsed list and captures are checked
        // once its broadcast arrives.
        CommandHub.getInstance().requestStatus("1", "0041");
        await("com.jieli.dvflying_responding_video_desc_request");

        List<VideoInfo> videos = ParseHelper.getInstance().getSortedVideos();
        List<String> paths = new ArrayList<>();
        for (VideoInfo v : videos) paths.add(v.getFilePath());
        // Sorted newest recording first.
        assertEquals("[/DCIMA/REC0003.MOV, /DCIMA/REC0002.MOV, /DCIMA/REC0001.MOV]", paths.toString());
        assertEquals(60, videos.get(1).getDuration());
        List<CaptureInfo> captures = ParseHelper.getInstance().getCaptureInfoList();
        assertEquals(1, captures.size());
        // the capture at 10:01:30 falls in the second recording only
        assertFalse(videos.get(0).getIsCapture());
        // Only the second recording holds the capture, and its capture time equals the capture's
        // own time.
        assertTrue(videos.get(1).getIsCapture());
        assertFalse(videos.get(2).getIsCapture());
        assertEquals(captures.get(0).getCaptureTime().getTimeInMillis(),
                videos.get(1).getLeftCaptureTime().get(0).getTimeInMillis());

        // vf_order.txt reached the device over FTP, next to the list
        assertEquals("/DCIMA/REC0001.MOV/DCIMA/REC0002.MOV/DCIMA/REC0003.MOV",
                fetch("http://" + DroneHost.ADDRESS + ":8080/DCIMA/vf_order.txt"));
    }

    @Test
    public void commandTwoClosesTheLinkWithError4168() throws Exception {
        standIn = DroneHost.start("drone.DroneStandIn");
        command(1);
        await("com.jieli.dvflying_init_ctp_socket_success");
        command(2);
        // Closing reports error 4168 in the device_connection_error extra.
        assertEquals(4168, await("com.jieli.dvflying_device_connection_error").getIntExtra("device_connection_error", 0));
        for (int i = 0; i < 100 && CommandHub.getInstance().isActive(); i++) idle();
        assertFalse(CommandHub.getInstance().isActive());
        // closing on purpose reports nothing more
        for (int i = 0; i < 20; i++) idle();
        assertEquals(1, broadcasts("com.jieli.dvflying_device_connection_error").size());
    }

    @Test
    public void refusedAccessGivesRejectConnection() throws Exception {
        // The "refuse" argument makes the simulator deny access, reported as "-1" in
        // reject_connection.
        standIn = DroneHost.start("drone.DroneStandIn", "refuse");
        command(1);
        assertEquals("-1", await("com.jieli.dvflying_reject_connection").getStringExtra("reject_connection"));
    }

    @Test
    public void standInDownGivesTheConnectionError() throws Exception {
        // only the HD board's stand-in on the test host: the drone's CTP side is down
        standIn = DroneHost.start("drone.HdStandIn");
        command(1);
        // the refused command channel's error (the state channel's receive error may come first)
        for (int i = 0; i < 500 && !connectionErrors().contains(UdpClientCode.ERROR_CONNECTION_EXCEPTION); i++) idle();
        assertTrue(connectionErrors().contains(UdpClientCode.ERROR_CONNECTION_EXCEPTION));
        assertTrue(broadcasts("com.jieli.dvflying_init_ctp_socket_success").isEmpty());
    }

    private void command(int cmd) {
        Intent intent = new Intent(app, CommunicationService.class);
        intent.putExtra("service_command", cmd);
        // create() runs only once. Each call delivers its intent through onStartCommand, using cmd
        // as the start id.
        if (service == null) service = Robolectric.buildService(CommunicationService.class, intent).create();
        service.withIntent(intent).startCommand(0, cmd);
    }

    /** Runs the main looper for a while, giving the link's own threads time too. */
    private static void idle() {
        // Runs main-looper tasks due within 20 ms of Robolectric time, then sleeps 20 ms of real
        // time. 500 rounds therefore wait at least 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // Every broadcast sent since the test began, oldest first.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    private List<Integer> connectionErrors() {
        List<Integer> codes = new ArrayList<>();
        for (Intent i : broadcasts("com.jieli.dvflying_device_connection_error")) {
            // 0 stands for an error broadcast without the extra.
            codes.add(i.getIntExtra("device_connection_error", 0));
        }
        return codes;
    }

    private Intent await(String action) {
        for (int i = 0; i < 500; i++) {
            List<Intent> found = broadcasts(action);
            // Returns the earliest matching broadcast.
            if (!found.isEmpty()) return found.get(0);
            idle();
        }
        // After 500 rounds without a match the test fails with the action's name.
        throw new AssertionError("no broadcast " + action);
    }

    private StateInfo awaitState(String action, String extra, String cmd) {
        for (int i = 0; i < 500; i++) {
            // Several state commands share one action, so every broadcast is rescanned each round
            // for the wanted command number.
            for (Intent intent : broadcasts(action)) {
                StateInfo state = (StateInfo) intent.getSerializableExtra(extra);
                if (cmd.equals(state.getCmdNumber())) return state;
            }
            idle();
        }
        throw new AssertionError("no " + cmd + " on " + action);
    }

    private static String fetch(String url) throws Exception {
        // The stream is closed by try-with-resources. Reading stops when read returns -1 at the
        // end of the body, and the bytes are decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
