/*
 * Robolectric checks of ManualCtrlActivity against drone.DroneStandIn, a process DroneHost starts
 * before each test. Robolectric only records started services, so start() builds
 * CommunicationService from the intent the screen sent and runs it, letting the link reach the
 * process. Checks read back the process's /ctp log: count() and awaitSent() look for command
 * lines, frames() parses the 0139 lines into byte frames, and awaitFrame() waits on the latest
 * one. Waits go through idle(), which moves the looper clock and real time together, so both the
 * looper's timers and the link's threads progress.
 */
package com.raltenia.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daldanex.activity.AlbumListActivity;
import com.fh.hdutil.AppUtils;
import com.jieli.lib.stream.beans.StateInfo;
import com.raltenia.service.CommunicationService;
import com.raltenia.widget.RockerBgView;

import drone.DroneHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The non-HD flight screen, opened with MainActivity.startBtnClick's intent against drone.DroneStandIn,
 * which lists the CTP frames it received (the 0139 stick frames among them).
 */
@RunWith(RobolectricTestRunner.class)
public class ManualCtrlActivityTest {
    /**
     * Cast because the screen's state is read back through MainApplication's getters.
     */
    private MainApplication app;
    private Process standIn;
    /**
     * Built by start() from the intent the screen asked to start; it stays null on the launcher
     * path, so tearDown skips it.
     */
    private ServiceController<CommunicationService> service;
    private ActivityController<ManualCtrlActivity> screen;
    private ManualCtrlActivity a;
    /**
     * Only startFromTheLauncher sets it.
     */
    private ActivityController<android.app.Activity> main;

    @Before
    public void setUp() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds an IPv4 address low byte first: the first octet, 192, goes in the lowest
        // byte and the last, 8, in the highest.
        dhcp.gateway = 8 << 24 | 8 << 16 | 168 << 8 | 192; // 192.168.8.1, a non-HD drone
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // The guard's last time may be left over from an earlier test.
        forgetLastClick();
        // A fresh process for each test, so the /ctp log and every count start empty.
        standIn = DroneHost.start("drone.DroneStandIn");
    }

    @After
    public void tearDown() throws Exception {
        // Static and set by the Quanzhi test; reset so it does not leak into the next test.
        MainApplication.isQuanzhi = false;
        forgetLastClick();
        // The screen ends before the service it uses, then AppLauncher's services, then the
        // process.
        if (screen != null) screen.pause().stop().destroy();
        if (service != null) service.destroy();
        if (main != null) main.pause().stop().destroy();
        AppLauncher.stopServices();
        DroneHost.stop(standIn);
    }

    @Test
    public void opensAsksTheDeviceStateAndShowsTheLiveStream() throws Exception {
        // Uses start() without waiting for the link, so the tips are seen before they time out.
        start(new Intent());
        assertEquals(app.getString(R.string.cali), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.con_tips).getVisibility());
        // Four seconds of looper time hides the tips.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, a.findViewById(R.id.con_tips).getVisibility());
        // once the link is up the screen asks the device for its state
        for (String cmd : new String[]{"0056", "0057", "0052", "0027", "0009", "0001", "0012", "0054", "0031", "0061"}) {
            // The prefix match lets each command carry any parameters. Only arrival within
            // awaitSent's rounds is checked, not the order.
            awaitSent("0001 " + cmd);
        }
        // the front stream is open (0050): the live view shows and the play state is kept
        for (int i = 0; i < 100 && !app.getFrontLastState(); i++) idle();
        assertTrue(app.getFrontLastState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.jpegview).getVisibility());
    }

    @Test
    public void fromTheLauncherTheDronesLivePictureReachesTheScreenAndAPhotoKeepsAFrame() throws Exception {
        startFromTheLauncher();
        // the first frame of the stand-in's 640x480 picture sets the screen's ratios
        Point size = new Point();
        a.getWindowManager().getDefaultDisplay().getSize(size);
        // Exact float equality holds because both sides divide the same width by 640; on a
        // 1280-pixel-wide display both are 2.0.
        assertEquals(size.x / 640f, ratio("mWidthRatio"), 0);
        assertEquals(size.y / 480f, ratio("mHeightRatio"), 0);
        // the photo button keeps the next frame of the live picture as a JPEG at the photo size
        click(R.id.takePhoto_button_ma);
        File dir = new File(AppUtils.getCameraPath());
        // String.valueOf turns a missing toast into "null" rather than throwing. The wait ends
        // when a toast starts with the camera folder's path, after at most 300 rounds of 20 ms.
        for (int i = 0; i < 300 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(dir.getPath()); i++) AppLauncher.run(20);
        File[] photos = dir.listFiles();
        // Exactly one file, so the camera folder must hold no earlier photo.
        assertEquals(1, photos.length);
        BufferedImage photo = ImageIO.read(photos[0]);
        // Joined as one string so a failure shows both sides at once.
        assertEquals(MainApplication.PICTURE_WIDTH + "x" + MainApplication.PICTURE_HEIGHT, photo.getWidth() + "x" + photo.getHeight());
    }

    @Test
    public void aPanoramaTurnsTheDroneAndSavesItsFramesStitchedWiderThanOne() throws Exception {
        startFromTheLauncher();
        click(R.id.con_rockercon); // the sticks go out, the yaw stick among them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300)); // past Start's double-click guard
        click(R.id.con_panoimage);
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_yes).performClick(); // speed 30
        // Up to 1200 rounds of 50 ms for either of the two final toasts; only the first passes.
        for (int i = 0; i < 1200 && !Arrays.asList("全景拍照保存成功", "合成失败").contains(ShadowToast.getTextOfLatestToast()); i++) AppLauncher.run(50);
        assertEquals("全景拍照保存成功", ShadowToast.getTextOfLatestToast());
        File[] photos = new File(AppUtils.getCameraPath()).listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().startsWith("QJ_"));
        // The stitched result is wider than the single 640-pixel frame the drone sends.
        assertTrue(ImageIO.read(photos[0]).getWidth() > 640);
    }

    @Test
    public void sticksGoOutIn13ByteFramesEvery40ms() throws Exception {
        open(new Intent());
        click(R.id.con_rockercon);
        // Turning the sticks on sends this command before the frames are checked.
        awaitSent("0003 0068 1");
        assertEquals("668080808000009900000808A5", hex(awaitFrame(f -> true))); // speed 0's bits
        nextFrameAfter(40); // a frame sent just now: the next comes 40 ms later, not before
        // Three times over, 39 ms of looper time plus 200 ms of real time send nothing, then 1 ms
        // more sends exactly one frame. So frames follow the looper clock, 40 ms apart, and not
        // the real clock.
        for (int i = 0; i < 3; i++) {
            int sent = frames().size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(39));
            Thread.sleep(200);
            assertEquals(sent, frames().size());
            nextFrameAfter(1);
        }

        // ShadowMediaPlayer refuses a data source with no registered info, so the default
        // notification sound is given some before the focus change.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo());
        screen.windowFocusChanged(true);
        // before any speed press the throttle (left stick) spans the whole byte
        RockerBgView left = (RockerBgView) a.findViewById(R.id.manualView_ma).findViewById(R.id.leftRudder);
        Point l = left.getCtrlPoint();
        // Dragging 10000 pixels past the stick drives its byte to the end of its range; the latest
        // frame is awaited after each move.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, l.x, l.y, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, l.x, l.y + 10000, 0));
        awaitFrame(f -> f[3] == 0);
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, l.x, l.y - 10000, 0));
        // Java bytes are signed, so 0xFF must be cast to compare with f[3].
        awaitFrame(f -> f[3] == (byte) 0xFF);
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, l.x, l.y, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, l.x, l.y, 0));
        awaitFrame(f -> f[3] == (byte) 0x80);
        // a trim step (trim 2, right-hand sticks off) moves channel 1 by 2 in the stick's frames
        a.findViewById(R.id.trim_2).findViewById(R.id.trim_vadd).performClick();

        // the right stick drives channels 1/2, clamped to the slow speed's range
        RockerBgView right = (RockerBgView) a.findViewById(R.id.manualView_ma).findViewById(R.id.rightRudder);
        Point c = right.getCtrlPoint();
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c.x, c.y, 0));
        // A y of 0 pushes the stick to the view's top.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, c.x, 0, 0));
        // Waits for the first frame in which the stick has moved byte 2, then checks the whole
        // frame, trim included.
        assertEquals("6682A6808000249900000808A5", hex(awaitFrame(f -> f[2] != (byte) 0x80)));
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c.x, 0, 0));
        awaitFrame(f -> f[2] == (byte) 0x80); // back to the centre
        click(R.id.con_speed); // the next speed: a wider range, and its bits in flag2
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c.x, c.y, 0));
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, c.x, 0, 0));
        // Waiting for exactly 0xCE skips frames still made under the slower speed's range.
        assertEquals("6682CE8080004C9900000404A5", hex(awaitFrame(f -> f[2] == (byte) 0xCE)));
    }

    @Test
    public void aClassicButtonsCancelledTouchRecentresItsChannel() throws Exception {
        // Saved before the screen opens, so it starts in mode 0 with the classic buttons.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("operateMode", 0).commit();
        open(new Intent());
        click(R.id.con_rockercon);
        View up = a.findViewById(R.id.left_up_img_ma);
        // Holding the button moves the throttle byte off the centre.
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        awaitFrame(f -> f[3] != (byte) 0x80);
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // Half a second for the cancel to take effect before the latest frame is read.
        AppLauncher.run(500);
        assertEquals((byte) 0x80, awaitFrame(f -> true)[3]);
    }

    @Test
    public void flightButtonsSetTheirFlagsUntilTheHoldRunnableClearsThem() throws Exception {
        open(new Intent());
        click(R.id.con_rockercon);
        // A first frame must exist before the flags are checked.
        awaitFrame(f -> true);
        click(R.id.con_takeoff);
        assertEquals(View.VISIBLE, a.findViewById(R.id.con_land).getVisibility());
        assertEquals(app.getString(R.string.con_land), ((TextView) a.findViewById(R.id.text_fly)).getText());
        // Each button's bit appears and then clears 1 s later: takeoff 0x01, land 0x02, stop 0x04,
        // flip 0x08 and calibration 0x80 in byte 5, and return 0x01 in byte 10.
        flag(5, 0x01);
        click(R.id.up_or_down); // land
        assertEquals(View.VISIBLE, a.findViewById(R.id.con_takeoff).getVisibility());
        flag(5, 0x02);
        click(R.id.stop);
        flag(5, 0x04);
        click(R.id.con_roll); // flip
        flag(5, 0x08);
        click(R.id.con_calibration);
        flag(5, 0x80);
        click(R.id.con_return);
        flag(10, 0x01);
        // headless stays on until tapped again
        click(R.id.con_nohead);
        // Headless sets 0x30 in byte 5.
        awaitFrame(f -> f[5] == 0x30);
        // 1100 ms is past the 1 s after which the other flags clear, yet 0x30 remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        awaitFrame(f -> f[5] == 0x30);
        click(R.id.con_nohead);
        awaitFrame(f -> f[5] == 0);
    }

    @Test
    public void quanzhiBoardsGet20ByteFramesAndHoldKeepsTheThrottleAtZero() throws Exception {
        MainApplication.isQuanzhi = true; // MainActivity sets it for an "M8" network
        open(new Intent().putExtra("hold_mode", true));
        click(R.id.con_rockercon);
        // Quanzhi frames are 20 bytes long, with a layout of their own.
        assertEquals("6614808000800000000000000000000000008099", hex(awaitFrame(f -> true)));
        click(R.id.con_takeoff);
        // Here takeoff's flag is in byte 6, and it clears after a second.
        awaitFrame(b -> b[6] == 0x01);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        awaitFrame(b -> b[6] == 0);
        click(R.id.con_nohead);
        // Headless moves to byte 7.
        awaitFrame(b -> b[7] == 0x01);
    }

    @Test
    public void photoIsTakenOnTheDeviceCardAndNoVideoIsSavedWithoutAnEncoder() throws Exception {
        open(new Intent());
        awaitToast(app.getString(R.string.sdcard_online)); // the device reports its card
        assertTrue(app.isSdcardExist());
        // the photo button switches the device to photo mode (0001) and shoots (0013)
        click(R.id.takePhoto_button_ma);
        awaitSent("0001 0001 1");
        awaitSent("0001 0013 1");
        // The toast names the photo's path on the device card.
        awaitToast("/DCIMA/PHOTO001.JPG");
        // no AVC encoder is registered, so the recording of the live picture saves no video
        click(R.id.iv_video);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_rec_time).getVisibility());
        // 2100 ms of looper time shows as two whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:00:02", ((TextView) a.findViewById(R.id.tvRecTime)).getText().toString());
        click(R.id.iv_video);
        assertEquals(View.GONE, a.findViewById(R.id.rl_rec_time).getVisibility());
        // About a second of idling for any save to end before the folder is checked.
        for (int i = 0; i < 50; i++) idle();
        // Only .jpg files may be present; the assertion message names any other file.
        for (String f : new File(AppUtils.getCameraPath()).list()) assertTrue(f, f.endsWith(".jpg"));
        // without the encoder's success the screen waits: no album, no new recording
        click(R.id.iv_album);
        assertEquals(app.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        // No activity has been started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void deviceBroadcastsUpdateTheScreen() throws Exception {
        open(new Intent());
        awaitToast(app.getString(R.string.sdcard_online)); // the device reports its card
        // a gesture photo: a 3 s countdown, then the photo as the button takes it
        app.sendBroadcast(new Intent("gesture_take"));
        // Delivers the broadcast before the countdown's clock is moved on.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // After 3100 ms the countdown is hidden again.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.con_time).getVisibility());
        awaitSent("0001 0013 1");
        awaitToast("/DCIMA/PHOTO001.JPG"); // the stand-in's answer: the photo on its card
        app.sendBroadcast(state("com.jieli.dvflying_special_data", "special_state", "0013", "1", "card", "full"));
        // With params card and full after the first, the expected reason is "card full " with a
        // trailing space.
        awaitToast(app.getString(R.string.take_photo_failed, "card full "));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("card full")); // the reason filled in
        // Command 0031 with 2 leaves browse mode not allowed.
        app.sendBroadcast(state("com.jieli.dvflying_special_data", "special_state", "0031", "2"));
        idle();
        assertFalse(app.isAllowEnterBrowseMode());
        // Command 0011 with 0 marks the card as gone.
        app.sendBroadcast(state("com.jieli.dvflying_sdcard_state", "sdcard_state", "0011", "0"));
        idle();
        assertFalse(app.isSdcardExist());
    }

    @Test
    public void modeMenuAlbumAndBack() throws Exception {
        open(new Intent());
        click(R.id.con_menu);
        assertEquals(View.VISIBLE, a.findViewById(R.id.con_palm_follow).getVisibility());
        click(R.id.con_menu);
        assertEquals(View.GONE, a.findViewById(R.id.con_palm_follow).getVisibility());

        // Counted first, since the command may already have gone out; the click must add one more.
        int modes = count("0003 0129 1");
        click(R.id.mode_layout);
        awaitSent("0003 0129 1", modes + 1);
        // Confirming the dialog puts the screen in master mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_sure).performClick();
        idle();
        assertEquals(app.getString(R.string.master_mode), ((TextView) a.findViewById(R.id.text_mode)).getText());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.con_menu).getVisibility());

        click(R.id.iv_album);
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumListActivity.class.getName(), album.getComponent().getClassName());
        // The default is false, so true proves the extra was set.
        assertTrue(album.getBooleanExtra("isShowAddMusic", false));

        // the back key asks for a second press within 2 s before it leaves
        pressBack();
        assertEquals(app.getString(R.string.id_doubleClickToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // 1500 ms is inside the 2 s window, so the second press leaves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        pressBack();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theBackButtonLeavesAtOnce() throws Exception {
        open(new Intent());
        // Unlike the back key, the button needs no second press.
        click(R.id.back);
        assertTrue(a.isFinishing());
    }

    /** The double-click guard's last time lives on between tests, while the clock restarts. */
    private static void forgetLastClick() throws Exception {
        Field last = AppUtils.class.getDeclaredField("sLastClickTime");
        // The field is read by reflection, with null as the target because it is static.
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** On the drone's WiFi, Start on the launcher screen opens this screen; waits for its first frame. */
    private void startFromTheLauncher() throws Exception {
        AppLauncher.joinWifi("RX-drone", "192.168.8.1");
        main = AppLauncher.launch();
        // Start is clicked directly, since setUp cleared the guard's time.
        main.get().findViewById(R.id.startBtn).performClick();
        screen = Robolectric.buildActivity(ManualCtrlActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        a = screen.get();
        // Up to 300 rounds of 20 ms until mWidthRatio is non-zero, which the first frame sets.
        for (int i = 0; i < 300 && ratio("mWidthRatio") == 0; i++) AppLauncher.run(20);
    }

    private void open(Intent extras) throws Exception {
        start(extras);
        // Most checks need the link up before their first click.
        awaitSent("0001 0050"); // the link is up
    }

    /** Opens the screen with MainActivity.startBtnClick's intent and runs the link it starts. */
    private void start(Intent extras) {
        // The extras go in first, so online is always true and cannot be overridden by them.
        Intent intent = new Intent(app, ManualCtrlActivity.class).putExtras(extras).putExtra("online", true);
        screen = Robolectric.buildActivity(ManualCtrlActivity.class, intent).setup();
        a = screen.get();
        // Robolectric records the service the screen starts without running it.
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(CommunicationService.class, started).create();
        // Flags 0 and start id 1, as for a first start.
        service.withIntent(started).startCommand(0, 1);
    }

    private void pressBack() {
        // A full down and up pair, as a real press gives.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void click(int id) {
        // No wait for the double-click guard here; callers that press guarded buttons in turn idle
        // the looper between them, as the panorama test does.
        a.findViewById(id).performClick();
        idle();
    }

    /** The flag is in the frames after its button, and gone once holdRunnable has run 1 s later. */
    private void flag(int index, int bits) throws Exception {
        // Waits for all the bits to be set, then 1 s of looper time, then for all of them to be
        // clear.
        awaitFrame(f -> (f[index] & bits) == bits);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        awaitFrame(f -> (f[index] & bits) == 0);
    }

    private static Intent state(String action, String extra, String cmd, String... params) {
        StateInfo s = new StateInfo();
        s.setCmdNumber(cmd);
        s.setParam(params);
        return new Intent(action).putExtra(extra, s);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // Formatter adds 256 to a negative byte, so (byte) 0xA5 prints as A5 and every byte takes
        // two upper-case digits.
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    /** Runs the main looper 20 ms on, giving the link's and the send thread's work time too. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Rethrown unchecked so idle() can be used in loops and lambdas without a throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    private static List<String> ctp() throws Exception {
        // Each call fetches the whole log the process has kept since it started, one received
        // command per line.
        try (InputStream in = new URL("http://" + DroneHost.ADDRESS + ":8080/ctp").openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return Arrays.asList(out.toString("UTF-8").split("\n"));
        }
    }

    private static List<byte[]> frames() throws Exception {
        List<byte[]> l = new ArrayList<>();
        for (String s : ctp()) {
            // Stick frames are the lines with this 10-character prefix, followed by hex pairs.
            if (!s.startsWith("0003 0139 ")) continue;
            // A 50-character line gives (50 - 10) / 2 = 20 bytes, a Quanzhi frame.
            byte[] b = new byte[(s.length() - 10) / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(10 + 2 * i, 12 + 2 * i), 16);
            l.add(b);
        }
        return l;
    }

    /** Moves the clock on and waits for the one frame that sends. */
    private static void nextFrameAfter(int ms) throws Exception {
        int sent = frames().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Up to 2 s of real time for the send thread to deliver.
        for (int j = 0; j < 100 && frames().size() == sent; j++) Thread.sleep(20);
        // A further 50 ms, so a second, unwanted frame would be caught by the exact count.
        Thread.sleep(50);
        assertEquals(sent + 1, frames().size());
    }

    /** The latest stick frame the stand-in received, once it matches. */
    private static byte[] awaitFrame(Predicate<byte[]> p) throws Exception {
        // Up to 300 rounds; only the latest frame is tested, so an earlier match that a newer
        // frame overtook does not count.
        for (int i = 0; i < 300; i++) {
            idle();
            List<byte[]> l = frames();
            if (!l.isEmpty() && p.test(l.get(l.size() - 1))) return l.get(l.size() - 1);
        }
        throw new AssertionError("no such frame");
    }

    private float ratio(String name) throws Exception {
        // Reads the screen's private float field by reflection.
        Field f = ManualCtrlActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(a);
    }

    private static int count(String line) throws Exception {
        int n = 0;
        // Counts prefix matches over the whole log, so repeated sends add up.
        for (String s : ctp()) if (s.startsWith(line)) n++;
        return n;
    }

    private static void awaitSent(String line) throws Exception {
        awaitSent(line, 1);
    }

    private static void awaitSent(String line, int times) throws Exception {
        // Up to 300 idles, about 6 s of looper time.
        for (int i = 0; i < 300 && count(line) < times; i++) idle();
        assertTrue("not sent: " + line, count(line) >= times);
    }

    private static void awaitToast(String text) {
        // Only the latest toast counts, so a later toast replaces the one being waited for.
        for (int i = 0; i < 300 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
