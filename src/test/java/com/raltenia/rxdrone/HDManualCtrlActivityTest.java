package com.raltenia.rxdrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daldanex.activity.AlbumListActivity;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.fh.hdutil.AppUtils;
import com.fh.util.ClientManager;
import com.raltenia.service.hdservice.CommunicationService;
import com.raltenia.widget.RockerBgView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import drone.DroneHost;

/**
 * The HD flight screen, opened as MainActivity's start button opens it (extra "online"), with the
 * link made as MainActivity makes it (hdservice command 1), against the HD board stand-in. The
 * board keeps what it got: the last stick packet on UDP 2230 (STICK_DATA) and each command topic.
 */
@RunWith(RobolectricTestRunner.class)
public class HDManualCtrlActivityTest {
    /**
     * Byte positions in the stick packet as bytes() decodes it: four channels, two flag bytes and
     * a data byte. FLAG1 also indexes the FLIGHT_CONTROL packet read by flightControl().
     */
    private static final int CH1 = 1, CH2 = 2, CH3 = 3, CH4 = 4, FLAG1 = 5, DATA_H = 8, FLAG2 = 10;
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private Process device;
    /**
     * Null while no screen is open. start() and close() keep it in step with screen.
     */
    private ActivityController<HDManualCtrlActivity> controller;
    private HDManualCtrlActivity screen;

    @Before
    public void setUp() throws Exception {
        device = DroneHost.start("drone.HdStandIn");
        // Makes MainApplication queue the start request that MainActivity causes. The request is
        // then taken from the shadow and run by hand, since Robolectric does not start services
        // itself.
        app.sendCommandToService(1, null);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CommunicationService.class, started).create().startCommand(0, 1);
        waitFor(() -> ClientManager.getClient().isConnected());
        // The phone: its notification sound (trim buttons), sensors and H.264 decoder, which here
        // makes a grey 1280x720 picture of each frame.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo());
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // The decoder takes up to 4096 bytes of input and fills a 1280x720 output of 1280*720*3/2
        // = 1,382,400 bytes, each set to 0x80.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                4096, 1280 * 720 * 3 / 2, (in, out) -> {
                    while (out.hasRemaining()) out.put((byte) 0x80);
                }));
        // What MainActivity does before its start button opens the screen.
        OpenCVLoader.initDebug();
        MainApplication.screenWidth = 1280;
        MainApplication.screenHeight = 720;
        app.getDeviceSettingInfo().setCameraType(1);
        // The looper clock starts again with each test; the last click of another is forgotten.
        ReflectionHelpers.setStaticField(AppUtils.class, "sLastClickTime", 0L);
    }

    @After
    public void tearDown() throws Exception {
        close();
        ReflectionHelpers.setStaticField(AppUtils.class, "sLastClickTime", 0L); // for the tests after
        ClientManager.release();
        DroneHost.stop(device);
    }

    @Test
    public void opensOnTheLiveStreamTakesAPhotoAndRecordsAVideo() {
        open(2, false);
        // open() has already waited for the stream request. camera=1 is expected at first; the
        // rear-camera button later asks for camera=2.
        assertTrue(query("OPEN_RT_STREAM").contains("camera=1"));
        assertEquals(View.GONE, view(R.id.ctrl_progressbar).getVisibility());
        // These controls belong to the MV screen and must be hidden in the flight view.
        for (int musicOnly : new int[]{R.id.con_hide, R.id.con_filter, R.id.con_rotate, R.id.con_return_control}) {
            assertEquals(View.GONE, view(musicOnly).getVisibility());
        }
        assertEquals(View.VISIBLE, screen.mStreamView1.getVisibility());

        File dir = new File(AppUtils.getCameraPath());
        click(R.id.con_takephoto);
        // Waits up to ten seconds for the first .jpg in the camera folder, moving the looper clock
        // on at each try.
        File photo = waitForFile(dir, ".jpg");
        assertTrue(photo.getName().startsWith("JPG_")); // (Robolectric's YuvImage writes no bytes)

        run(1600);
        click(R.id.con_video);
        waitFor(() -> view(R.id.rl_rec_time).getVisibility() == View.VISIBLE);
        run(2000);
        click(R.id.con_video);
        File video = waitForFile(dir, ".mp4");
        assertEquals(View.GONE, view(R.id.rl_rec_time).getVisibility());
        assertTrue(video.length() > 0);

        send("PUT CLOSE_RT_STREAM"); // the board's picture stops: a photo fails
        run(1600);
        click(R.id.con_takephoto);
        // The failure shows only as a toast, so the latest toast text is polled until it matches.
        waitFor(() -> app.getString(R.string.hd_take_photo_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSticksOfEachModeReachTheBoardWithTheTrims() {
        open(2, false); // rocker, with trim 2 (channel 1) five steps up
        click(R.id.con_rockercon);
        // Each press of the add button moves channel 1 by two: five presses give 0x80 + 10 = 0x8A.
        for (int i = 0; i < 5; i++) view(R.id.trim_2).findViewById(R.id.addBtn).performClick();
        RockerBgView right = (RockerBgView) view(R.id.manualView).findViewById(R.id.rightRudder);
        // The touch starts on the wheel's control point and moves far above the view, past its
        // edge, pushing the stick to full forward.
        touch(right, MotionEvent.ACTION_DOWN, right.getCtrlPoint().x, right.getCtrlPoint().y);
        touch(right, MotionEvent.ACTION_MOVE, right.getCtrlPoint().x, -2000);
        // Waits until channel 2 has left its 0x80 centre, then checks the whole packet.
        int[] sent = sticks(b -> b[CH2] != 0x80);
        assertEquals(0xA6, sent[CH2]); // full forward, at the slowest speed's limit
        assertEquals(0x80 + 10, sent[CH1]);

        reopen(0); // classic buttons: throttle up while held
        click(R.id.con_rockercon);
        touch(view(R.id.left_up_img), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(0xFF, sticks(b -> b[CH3] == 0xFF)[CH3]);
        touch(view(R.id.left_up_img), MotionEvent.ACTION_UP, 1, 1);
        // Letting go must bring the throttle back to 0x80; this is waited for rather than
        // asserted.
        sticks(b -> b[CH3] == 0x80);

        reopen(3); // hidden sticks: a wheel where the finger lands, pushed back
        click(R.id.con_rockercon);
        View area = view(R.id.right_layout_hide);
        touch(area, MotionEvent.ACTION_DOWN, 300, 300);
        // Moving 700 pixels down from where the finger landed pulls channel 2 below centre, to
        // 0x5A.
        touch(area, MotionEvent.ACTION_MOVE, 300, 1000);
        assertEquals(0x5A, sticks(b -> b[CH2] != 0x80)[CH2]);

        reopen(1); // motion: the gravity button, then the phone tilted right and turned east
        click(R.id.con_rockercon);
        run(600);
        click(R.id.con_zhongli);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Thirty pairs of readings, with gravity mostly along y and z and the magnetic field along
        // -x. The wait asks for channel 1 above centre and a non-zero data byte, which must then
        // read 90.
        for (int i = 0; i < 30; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{0, 6, 7}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                    .setValues(new float[]{-40, 0, 0}).build());
        }
        sent = sticks(b -> b[CH1] > 0x80 && b[DATA_H] != 0);
        assertEquals(90, sent[DATA_H]);
    }

    @Test
    public void flightButtonsSetTheirFlagsInWhatIsSent() {
        open(2, false);
        // Pairs of button id and the bits it must set in FLAG1 of FLIGHT_CONTROL. The headless
        // button sets two bits, 0x30.
        int[][] cases = {{R.id.con_takeoff, 0x01}, {R.id.con_land, 0x02}, {R.id.con_stop, 0x04},
                {R.id.con_nohead, 0x30}, {R.id.con_calibration, 0x80}};
        for (int[] c : cases) {
            click(c[0]);
            // Until con_rockercon is clicked, these flags are read from FLIGHT_CONTROL; the later
            // checks read them from the stick packet.
            waitFor(() -> (flightControl()[FLAG1] & c[1]) == c[1]);
            run(1100); // the flags are cleared after a second
        }
        click(R.id.con_rockercon);
        click(R.id.con_return);
        sticks(b -> (b[FLAG2] & 0x01) != 0);
        run(1100);
        click(R.id.con_speed);
        // The speed button must set 0x04 within the 0x0C field of FLAG2.
        sticks(b -> (b[FLAG2] & 0x0C) == 0x04);
        click(R.id.con_roll); // the flip goes out with the next stick push
        RockerBgView right = (RockerBgView) view(R.id.manualView).findViewById(R.id.rightRudder);
        touch(right, MotionEvent.ACTION_DOWN, right.getCtrlPoint().x, right.getCtrlPoint().y);
        touch(right, MotionEvent.ACTION_MOVE, right.getCtrlPoint().x, -2000);
        sticks(b -> (b[FLAG1] & 0x08) != 0);

        reopen(2, true); // altitude hold: the throttle rests at 0
        click(R.id.con_rockercon);
        sticks(b -> b[CH3] == 0);
    }

    @Test
    public void cameraControlsAskTheBoardAndChangeTheView() {
        open(2, false);
        click(R.id.hd_con_rev); // image flip: the board's state is asked, then turned over
        waitFor(() -> query("FLIGHT_FLIP").contains("fsd=1"));
        click(R.id.hd_con_vga); // the rear camera
        run(400);
        waitFor(() -> query("OPEN_RT_STREAM").contains("camera=2"));
        click(R.id.con_vr);
        assertEquals(View.VISIBLE, screen.mStreamView.getVisibility());
        click(R.id.con_vr);
        click(R.id.ptz);
        assertEquals(View.VISIBLE, view(R.id.tranRudder).getVisibility());
        // With the gimbal control on, tranRudder shows and the picture is drawn at three times its
        // width.
        assertEquals(3f, screen.mStreamView1.getScaleX(), 0f);
        click(R.id.ptz);
        run(1000);
        click(R.id.con_fix); // the fixed-rate stream, then the other camera on it
        run(400);
        // The fixed-rate stream is requested at 1280 wide, and again at that width after the
        // camera switch.
        waitFor(() -> query("OPEN_FIX_RT_STREAM").contains("w=1280"));
        click(R.id.change_fix);
        waitFor(() -> query("CHG_FIX_RT_STREAM").contains("w=1280"));

        click(R.id.con_music); // the MV screen: rotate and filter
        click(R.id.con_rotate);
        assertEquals(View.VISIBLE, view(R.id.con_tips1).getVisibility());
        click(R.id.con_filter);
        // Choosing render_three in the filter dialog marks the filter button as selected through
        // its background resource.
        ShadowDialog.getLatestDialog().findViewById(R.id.render_three).performClick();
        assertEquals(R.mipmap.bg_filter_select_press,
                shadowOf(view(R.id.con_filter).getBackground()).getCreatedFromResId());
    }

    @Test
    public void pathFlightFliesTheDrawnLine() {
        open(2, false);
        click(R.id.con_drawline);
        RockerBgView right = (RockerBgView) view(R.id.manualView).findViewById(R.id.rightRudder);
        // In path mode the path view inside the right wheel is shown.
        View path = right.findViewById(R.id.rocker_pathview);
        assertEquals(View.VISIBLE, path.getVisibility());
        touch(path, MotionEvent.ACTION_DOWN, 100, 200);
        for (int y = 190; y >= 100; y -= 10) touch(path, MotionEvent.ACTION_MOVE, 100, y); // straight ahead
        touch(path, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(0xA5, sticks(b -> b[CH2] > 0x80)[CH2]); // forward, a pixel inside the edge
        sticks(b -> b[CH2] == 0x80); // back to centre at its end
    }

    @Test
    public void followModesAndPanoramaRunToTheirEnd() {
        open(2, false);
        click(R.id.con_palm_follow);
        assertEquals(View.VISIBLE, view(R.id.rect_view).getVisibility());
        // Palm follow sets 0x10 in FLAG2, and a second click clears it.
        sticks(b -> (b[FLAG2] & 0x10) != 0);
        click(R.id.con_palm_follow);
        sticks(b -> (b[FLAG2] & 0x10) == 0);
        click(R.id.con_palm); // gesture photo: watches for a gesture, finds none
        assertEquals(View.VISIBLE, view(R.id.rect_view).getVisibility());
        run(1000);
        click(R.id.con_palm);
        assertEquals(View.GONE, view(R.id.rect_view).getVisibility());

        click(R.id.con_body); // body follow, confirmed in the master mode dialog
        // text_sure confirms master mode. After that, 0x20 is set in FLAG2 and the mode label
        // shows the master text.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_sure).performClick();
        sticks(b -> (b[FLAG2] & 0x20) != 0);
        assertEquals(app.getString(R.string.master_mode), ((TextView) view(R.id.text_mode)).getText());
        run(1600);
        click(R.id.con_body);
        sticks(b -> (b[FLAG2] & 0x20) == 0);

        run(1600);
        click(R.id.con_panorama); // 15 turns with a picture each, then the stitching fails
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_yes).performClick();
        // The condition runs the looper clock on 100 ms per try, because waitFor alone only runs
        // work already due. The 30-second bound leaves room for the fifteen turns.
        waitFor(() -> {
            run(100);
            return "合成失败".equals(ShadowToast.getTextOfLatestToast());
        }, 30000);
        assertEquals(View.GONE, view(R.id.download_progress).getVisibility());
    }

    @Test
    @Config(shadows = SleepingClock.class)
    public void musicAlbumRecordingAndBack() {
        open(2, false);
        click(R.id.con_music);
        click(R.id.iv_add_music);
        // The add-music button opens MusicLibraryActivity for a result. The reply carries a Song
        // under "data".
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MusicLibraryActivity.class.getName(), pick.getComponent().getClassName());
        Song song = new Song();
        song.songName = "Song";
        song.path = "/music/song.mp3";
        song.duration = 30000;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", song));
        assertEquals("Song", ((TextView) view(R.id.tv_music_name)).getText().toString());
        // Deleting the music hides the delete button and brings back the placeholder text.
        click(R.id.iv_music_del);
        assertEquals(View.GONE, view(R.id.iv_music_del).getVisibility());
        assertEquals(app.getString(R.string.select_music), ((TextView) view(R.id.tv_music_name)).getText());

        // a recording of the MV screen's picture, on the phone's AVC encoder: it ends with its MP4
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        // Registers an AVC encoder for 1280x720 with High profile, level 5.1 and semi-planar YUV
        // input, so the recorder finds one it can configure.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build()).build());
        // The encoder copies one input byte per call into a 64-byte output buffer, so the recorded
        // data is small but not empty.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 64, (in, out) -> out.put(in.get())));
        run(1600);
        click(R.id.con_video);
        waitFor(() -> view(R.id.rl_rec_time).getVisibility() == View.VISIBLE);
        run(1600);
        click(R.id.con_video);
        // The end of saving shows as the waitting view being hidden; only then is the folder read.
        waitFor(() -> view(R.id.waitting).getVisibility() == View.GONE);
        File[] videos = new File(AppUtils.getCameraPath()).listFiles((d, name) -> name.endsWith(".mp4"));
        // Exactly one MP4 must exist, with some content.
        assertTrue(videos.length == 1 && videos[0].length() > 0);

        click(R.id.con_file1);
        assertEquals(AlbumListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The back button must finish the activity.
        click(R.id.con_backc);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offTheDronesWifiTheScreenOpensButAsksAndSendsNothing() {
        start(2, new Intent().putExtra("online", false)); // as MainActivity opens it there
        run(1000);
        click(R.id.con_takeoff);
        click(R.id.con_takephoto);
        run(600);
        // Each topic must answer exactly this, without the parameters a sent request leaves
        // behind, such as w= for the stream.
        assertEquals("NOTIFY OPEN_RT_STREAM 0", query("OPEN_RT_STREAM"));
        assertEquals("NOTIFY FLIGHT_CONTROL 0", query("FLIGHT_CONTROL"));
        assertEquals("NOTIFY PHOTO_CTRL 0", query("PHOTO_CTRL"));
    }

    /**
     * The phone's clock, on which a sleeping thread waits; Robolectric's only moves the time on, so
     * the recorder's idle threads would race it, and the frames read from the picture with it.
     */
    @Implements(SystemClock.class)
    public static class SleepingClock extends ShadowPausedSystemClock {
        /**
         * Routes SystemClock.sleep to a real Thread.sleep on the calling thread, where
         * ShadowPausedSystemClock would only move the clock on.
         */
        @Implementation
        protected static void sleep(long ms) {
            HDManualCtrlActivityTest.sleep(ms);
        }
    }

    /**
     * Opens the screen online, in hold mode if asked. It then waits until the board has the stream
     * request with its width, so every test starts with the picture requested.
     */
    private void open(int operateMode, boolean hold) {
        Intent intent = new Intent().putExtra("online", true);
        if (hold) intent.putExtra("hold_mode", true);
        start(operateMode, intent);
        run(600); // the stream is opened half a second in
        waitFor(() -> query("OPEN_RT_STREAM").contains("w="));
    }

    private void start(int operateMode, Intent extras) {
        // commit() writes synchronously, so the mode is stored before the activity is built.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("operateMode", operateMode).commit();
        Intent intent = new Intent(app, HDManualCtrlActivity.class).putExtras(extras);
        // setup() creates, starts and resumes the activity; the window is then given focus.
        controller = Robolectric.buildActivity(HDManualCtrlActivity.class, intent).setup().windowFocusChanged(true);
        screen = controller.get();
    }

    private void reopen(int operateMode) {
        reopen(operateMode, false);
    }

    private void reopen(int operateMode, boolean hold) {
        close();
        // The looper clock runs 1.6 s between closing one screen and opening the next.
        run(1600);
        open(operateMode, hold);
    }

    private void close() {
        // Goes through pause, stop and destroy in lifecycle order. Clearing controller makes a
        // second close(), as in tearDown, do nothing.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private void click(int id) {
        // Idling first runs work already posted, so the click acts on the screen's current state.
        // Idling after applies what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        // Both down time and event time are 0. The event is dispatched at once and whatever it
        // posts is idled.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper clock on by ms in 40 ms steps, giving the links real time in between. */
    private static void run(long ms) {
        // Each 40 ms of looper time is followed by 10 ms of real sleep. run(1600) therefore takes
        // 40 steps and at least 400 ms of wall time.
        for (long t = 0; t < ms; t += 40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            sleep(10);
        }
    }

    /** The last stick packet the board got, once it satisfies cond. */
    private static int[] sticks(Predicate<int[]> cond) {
        // A one-element array, so the lambda can keep the packet it read.
        int[][] last = new int[1][];
        waitFor(() -> {
            // Each try moves the looper clock on 40 ms, since waitFor alone does not move it.
            run(40);
            last[0] = bytes(query("STICK_DATA"), "data=");
            return last[0] != null && cond.test(last[0]);
        });
        return last[0];
    }

    private static int[] flightControl() {
        int[] b = bytes(query("FLIGHT_CONTROL"), "DRONE_DATA=");
        // Thirteen zero bytes, the length of a Protocol1 frame, are returned when no packet has
        // arrived. Flag tests then read false and the wait goes on.
        return b == null ? new int[13] : b;
    }

    private static int[] bytes(String line, String key) {
        int at = line.indexOf(key);
        if (at < 0) return null;
        // Takes the hex text after the key up to the next space, two digits per byte. For example,
        // "data=66807F rest" gives {0x66, 0x80, 0x7F}; an odd last digit is dropped.
        String hex = line.substring(at + key.length()).split(" ")[0];
        int[] b = new int[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** What the board holds for a topic, asked on a control connection of the test's own. */
    private static String query(String topic) {
        return send("GET " + topic);
    }

    /** The board's answer to a command sent on that connection. */
    private static String send(String command) {
        // Opens a new connection per question, apart from the screen's own link; the board answers
        // with one line.
        try (Socket s = new Socket(DroneHost.ADDRESS, 3333)) {
            new PrintWriter(s.getOutputStream(), true).println(command);
            return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
        } catch (Exception e) {
            // Any network failure fails the test at once, so callers need not declare checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    private static File waitForFile(File dir, String suffix) {
        File[] found = new File[1];
        waitFor(() -> {
            run(40);
            // listFiles returns null while the folder does not exist, which counts as not found.
            File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
            if (files != null && files.length > 0) found[0] = files[0];
            return found[0] != null;
        });
        return found[0];
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier cond) {
        // Ten seconds of wall time by default.
        waitFor(cond, 10000);
    }

    /** Runs the main looper's due work until cond holds, for at most ms of real time. */
    private static void waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            // Bounded by wall time, not by the looper clock, which idle() never moves.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }
}
