/*
 * Drives the music library screen end to end under Robolectric. The app's start scan copies the
 * bundled songs into the music folder, then the album's video tab opens the library for its first
 * video. The tests check both song tabs, the preview player, the web fallback and the result
 * handed back to the album. runScans executes each queued ScanLocationService intent and joins the
 * threads it spawns, so the MainApplication lists are filled before anything is asserted. setUp
 * clears static singletons and registers fake song lengths, and this must happen before any scan.
 * The merge test uses the ffmpeg program from org.bytedeco to create a real video and to inspect
 * the merged result.
 */
package com.daldanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.Util.FileUtil;
import com.daldanex.MediaStoreProvider;
import com.daldanex.bean.Song;
import com.daldanex.service.MusicPlayerService;
import com.daldanex.service.ScanLocationService;
import com.daldanex.utils.DeviceUtils;
import com.daldanex.utils.MediaScannerUtils;
import com.fh.hdutil.PathUtil;
import com.raltenia.bean.FileInfo;
import com.raltenia.rxdrone.MainApplication;
import com.raltenia.rxdrone.R;

import org.bytedeco.javacpp.Loader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The music library as the album's video tab opens it ("add music", request 10086). */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryActivityTest {
    /**
     * The songs the app bundles; each gets a fake length in setUp, and their count of 13 is the
     * size of the system tab.
     */
    private static final String[] BUNDLED = {"Despacito", "海草舞", "Handclap", "爱的故事上集", "Faded", "远走高飞",
            "最美的期待", "带你去旅行", "Deve", "Friendships", "空空如也", "Time", "追光者"};
    private Application app;
    private MediaStoreProvider store;
    /**
     * Kept so the merge test can hand the library's result back to this album.
     */
    private AlbumListActivity album;
    /**
     * The intent the album started for the library; receiveResult needs it to match the request.
     */
    private Intent openedMusic;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PathUtil.PERMISSIONS_STORAGE);
        store = MediaStoreProvider.register();
        // FileProvider keeps the folders of its first use, in a test before.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Both keep the context of their first call, here that of a test before.
        ReflectionHelpers.setStaticField(MediaScannerUtils.class, "mediaScannerUtils", null);
        // This singleton is a public field, so it is cleared directly rather than by reflection.
        DeviceUtils.deviceUtils = null;
        // The phone's media engine reads a 6 s length from each bundled song.
        for (String name : BUNDLED) {
            // Keyed by the copied file's Uri from FileUtil.getUri, the same form the failing-song
            // test uses for its exception.
            DataSource song = DataSource.toDataSource(app, FileUtil.getUri(app, new File(PathUtil.SD_MUSIC_PATH, name + ".mp3")));
            // 6000 ms, which the list later shows as 00:06.
            ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        }
    }

    /** MainActivity's start: ScanLocationService cmd 2002 copies the bundled songs to the Music dir and lists them. */
    private void startApp() throws InterruptedException {
        // The request is only recorded as a started service; runScans picks it up and runs it.
        MainApplication.sendToService(app, new Intent("com.daldanex.service.scanlocation")
                .setClass(app, ScanLocationService.class).putExtra("cmd", 2002));
        runScans();
    }

    /**
     * Runs the scans asked of ScanLocationService one by one, each to the end of the thread it
     * starts, then what they sent to the main thread (and a frame of it).
     */
    private void runScans() throws InterruptedException {
        // Loops until the queue is empty, so any scans a scan itself requests also run, in order.
        for (Intent scan; (scan = shadowOf(app).getNextStartedService()) != null; ) {
            // A snapshot of the live threads, so that only threads the scan starts are joined.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            Robolectric.buildIntentService(ScanLocationService.class, scan).create().get().onHandleIntent(scan);
            for (Thread started : Thread.getAllStackTraces().keySet()) {
                // Only threads with the default Thread-N name, as an unnamed new Thread gets, are
                // joined; looper and runner threads are left alone.
                if (!before.contains(started) && started.getName().startsWith("Thread-")) {
                    started.join();
                }
            }
        }
        // 100 ms of looper time delivers the broadcasts and the results the scans posted back to
        // the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void settle(BooleanSupplier done) {
        // Up to 500 rounds, about 5 s of real time, longer than the album test allows, to cover
        // the merge.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs only tasks already due once the condition holds, then asserts it, so the test fails
        // if the rounds ran out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The album's video tab with the videos of DCIM/Camera; its first video's "add music" opens the library. */
    private MusicLibraryActivity addMusicFromVideoTab() throws InterruptedException {
        // Built without an intent; its start queues a scan that runScans handles.
        album = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        runScans();
        // The add-music button is on video items, so the video tab is made current first.
        album.vpContent.setCurrentItem(1);
        Fragment videos = (Fragment) album.pagerAdapter.instantiateItem(album.vpContent, 1);
        RecyclerView grid = (RecyclerView) videos.getView().findViewById(R.id.rv_data_list);
        // Position 0 is the newest video; these tests place only one.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_add_music).performClick();
        openedMusic = shadowOf(album).getNextStartedActivity();
        MusicLibraryActivity music = Robolectric.buildActivity(MusicLibraryActivity.class, openedMusic).setup().get();
        // The library's start requests scans of its own, which must finish before its lists are
        // read.
        runScans();
        return music;
    }

    /** The song list of the tab's page (0 system, 1 local). */
    private static RecyclerView songs(MusicLibraryActivity music, int tab) {
        // Pages are found by the tag a fragment pager adapter gives them: android:switcher, the
        // container id and the position.
        Fragment page = music.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fl_home_container + ":" + tab);
        return (RecyclerView) page.getView().findViewById(R.id.rl_list);
    }

    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void tabsListTheBundledSongsAndThePhonesMusicAndUseReturnsOne() throws Exception {
        store.place("REC_1.mp4", 100, 0, 0);
        startApp();
        File phoneSong = new File(app.getExternalFilesDir(null), "tune.mp3");
        // The store title is split at the dash: Some Singer becomes the singer and Some Tune the
        // shown name.
        store.placeSong(phoneSong.getPath(), "Some Singer-Some Tune", 7000, 60000);

        MusicLibraryActivity music = addMusicFromVideoTab();
        RecyclerView list = songs(music, 0);
        // All 13 bundled songs; the phone's own song appears only in the local tab.
        assertEquals(13, list.getAdapter().getItemCount());
        Song first = MainApplication.getApplication().music_list.get(0);
        assertEquals(first.songName, ((TextView) row(list, 0, R.id.tv_music_name)).getText().toString());
        // The 6000 ms from setUp, formatted as minutes and seconds.
        assertEquals("00:06", ((TextView) row(list, 0, R.id.tv_music_length)).getText().toString());

        music.findViewById(R.id.tab_location).performClick();
        // Switching tabs shows the select_file toast and hides the system list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(app.getString(R.string.select_file), ShadowToast.getTextOfLatestToast());
        RecyclerView local = songs(music, 1);
        assertTrue(local.isShown() && !list.isShown());
        // Only the store's song is listed locally.
        assertEquals(1, local.getAdapter().getItemCount());
        assertEquals("Some Tune", ((TextView) row(local, 0, R.id.tv_music_name)).getText().toString());

        // Use finishes the library with RESULT_OK and the song parcelled under data.
        row(local, 0, R.id.bt_ok).performClick();
        assertTrue(music.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
        Song picked = shadowOf(music).getResultIntent().getParcelableExtra("data");
        assertEquals(phoneSong.getPath(), picked.path);
        assertEquals("Some Singer", picked.singer);
    }

    @Test
    public void previewPlaysTheSongAndASecondTapStopsIt() throws Exception {
        store.place("REC_1.mp4", 100, 0, 0);
        startApp();
        Song first = MainApplication.getApplication().music_list.get(0);
        // Robolectric's player needs media info for a data source before it can prepare and play
        // it; here it gets a 6 s length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.path), new ShadowMediaPlayer.MediaInfo(6000, 0));
        RecyclerView list = songs(addMusicFromVideoTab(), 0);
        TextView button = (TextView) row(list, 0, R.id.iv_play);

        button.performClick();
        // The tap only queues a service start; the test builds the service from that intent and
        // delivers it with start id 1.
        ServiceController<MusicPlayerService> player = Robolectric.buildService(MusicPlayerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.get().mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(first.path), shadowOf(player.get().mediaPlayer).getDataSource());
        assertTrue(button.isSelected());
        assertEquals(app.getString(R.string.music_stop), button.getText().toString());
        // One second of looper time lets the button's rotation animation move past 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(button.getRotation() > 0);

        button.performClick();
        // The second tap's intent is delivered to the same service instance, with start id 2.
        player.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertFalse(player.get().mediaPlayer.isPlaying());
        assertFalse(button.isSelected());
        assertEquals(app.getString(R.string.music_play), button.getText().toString());
        // Stopping resets the rotation to exactly 0.
        assertEquals(0f, button.getRotation(), 0f);
    }

    @Test
    public void getMoreMusicOpensTheFirstInstalledMusicAppOrTheWebSearch() throws Exception {
        store.place("REC_1.mp4", 100, 0, 0);
        startApp();
        MusicLibraryActivity music = addMusicFromVideoTab();
        View more = music.findViewById(R.id.tv_select_location_music);
        // No app of music_app_list on the phone: the web search opens.
        more.performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://www.google.com/search?q=download"));

        // The first app of the list that is on the phone opens.
        ComponentName player = new ComponentName("com.tencent.qqmusic", "com.tencent.qqmusic.Main");
        // The package gets an activity, and the launcher filter below lets a launch intent resolve
        // to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, launcher);
        more.performClick();
        assertEquals(player, shadowOf(app).getNextStartedActivity().getComponent());

        // When that one cannot be launched, the web search opens instead.
        PackageInfo noLauncher = new PackageInfo();
        // Installed with no activity, so it has no launch intent.
        noLauncher.packageName = "com.netease.cloudmusic";
        shadowOf(app.getPackageManager()).installPackage(noLauncher);
        more.performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The URL is used as the failure message, showing which link opened.
        assertTrue(search.getDataString(), search.getDataString().startsWith("https://www.google.com/search?q=download"));
    }

    @Test
    public void addingMusicPutsTheSongUnderTheVideoAndReplacesIt() throws Exception {
        Uri original = store.place("REC_1.mp4", 100, 0, 0);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File video = new File(camera, "REC_1.mp4");
        // Writes a real 2 s, 160x120 test-pattern video with no audio over the camera folder's
        // REC_1.mp4.
        ffmpeg("-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10", "-c:v", "libopenh264", video.getPath());
        startApp();
        MusicLibraryActivity music = addMusicFromVideoTab();
        // Picks the first bundled song.
        row(songs(music, 0), 0, R.id.bt_ok).performClick();
        // Robolectric does not route results between activities, so the library's result is handed
        // to the album here.
        shadowOf(album).receiveResult(openedMusic, Activity.RESULT_OK, shadowOf(music).getResultIntent());
        // The wait text is shown while the merge is pending.
        assertEquals(View.VISIBLE, album.findViewById(R.id.wait_text).getVisibility());

        // The merge starts 5 s after the pick; the editor works on a thread of its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The original file is gone once the merge has finished.
        settle(() -> !video.exists());
        assertFalse(app.getContentResolver().query(original, null, null, null, null).moveToFirst());
        List<FileInfo> videos = MainApplication.getApplication().record_list;
        assertEquals(1, videos.size());
        File merged = new File(videos.get(0).getPath());
        assertEquals(camera, merged.getParentFile());
        // Named REC_ followed by 13 digits; the name is the failure message.
        assertTrue(merged.getName(), merged.getName().matches("REC_\\d{13}\\.mp4"));
        // Given only an input, ffmpeg prints the stream details and exits with an error; its
        // output is still returned.
        String streams = ffmpeg("-i", merged.getPath());
        // The merged video keeps the 2 s length and gains an AAC audio track.
        assertTrue(streams, streams.contains("Duration: 00:00:02.0") && streams.contains("Audio: aac"));
        assertEquals(app.getString(R.string.savesuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, album.findViewById(R.id.wait_text).getVisibility());
    }

    @Test
    public void aSongTheMediaEngineCannotOpenIsDroppedAndTheOthersStayListed() throws Exception {
        File faded = new File(PathUtil.SD_MUSIC_PATH, "Faded.mp3");
        // The retriever throws for the copied Faded file, as it would for a file it cannot parse.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(app, FileUtil.getUri(app, faded)),
                new IllegalArgumentException("not a song"));
        startApp();
        // Only the broken copy is deleted, so the next start copies it again from the app.
        assertFalse(faded.exists());
        List<Song> listed = MainApplication.getApplication().music_list;
        // 12 of the 13 bundled songs remain listed.
        assertEquals(12, listed.size());
        for (Song song : listed) {
            assertFalse("Faded".equals(song.songName));
            // Each listed song's file exists, with its path as the failure message.
            assertTrue(song.path, new File(song.path).exists());
        }
    }

    /** Runs the ffmpeg program of org.bytedeco:ffmpeg; returns what it printed. */
    private static String ffmpeg(String... args) throws Exception {
        // Loader.load unpacks the bundled native program for this platform and returns its path.
        String program = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
        ProcessBuilder b = new ProcessBuilder(program).redirectErrorStream(true);
        b.command().addAll(Arrays.asList(args));
        // The program's shared libraries sit in the same folder as the program.
        b.environment().put("LD_LIBRARY_PATH", new File(program).getParent());
        Process p = b.start();
        // The \A delimiter reads all output as a single token; next throws if the program printed
        // nothing.
        String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
        // The exit code is not checked, because an info-only call exits with failure.
        p.waitFor();
        return out;
    }
}
