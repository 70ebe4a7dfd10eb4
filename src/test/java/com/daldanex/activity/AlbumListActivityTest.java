/*
 * Drives the album screen end to end under Robolectric. Each test places media in a fake media
 * store and opens the album through its dialog, the same way the main screen does. It then runs
 * the location scan service by hand and waits for the service's finished-scan broadcast. After
 * that it reads the two pager grids (tab 0 photos, tab 1 videos) and the app-wide lists on
 * MainApplication. setUp must run first because it resets static state that earlier tests leave
 * behind. Background work is awaited by settle, which pumps the main looper until a condition
 * holds; tap pumps it once, so a debounced title-bar listener accepts the next tap.
 */
package com.daldanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.daldanex.MediaStoreProvider;
import com.daldanex.service.ScanLocationService;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.PathUtil;
import com.fh.util.TimeFormate;
import com.raltenia.bean.FileInfo;
import com.raltenia.dialog.RxAlbumDialog;
import com.raltenia.rxdrone.GenericActivity;
import com.raltenia.rxdrone.MainApplication;
import com.raltenia.rxdrone.PlayVideoActivity;
import com.raltenia.rxdrone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The album as the main screen's album button opens it, on photos and videos on the phone. */
@RunWith(RobolectricTestRunner.class)
public class AlbumListActivityTest {
    /**
     * Action of the broadcast the scan service sends when a scan finishes; the receiver in
     * openAlbum counts these into scans.
     */
    private static final String SCAN_DONE = "com.RxDrone.SCAN_SUCCESS_BROADCAST";
    private Application app;
    private MediaStoreProvider store;
    /**
     * Number of finished scans heard since setUp: 1 once the opening scan is done, 2 after a
     * delete has caused another scan.
     */
    private int scans;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        scans = 0;
        // Each test places its own media into the store registered here, before opening the album.
        store = MediaStoreProvider.register();
        // Glide keeps the pictures of the same uris from a test before, in the app before.
        Glide.tearDown();
        // Delete and share ignore a click within 1.5 s of the last one, of any test before.
        ReflectionHelpers.setStaticField(AppUtils.class, "sLastClickTime", 0L);
        // FileProvider keeps the folders of its first use, in a test before.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** MainActivity's album button: new RxAlbumDialog(this).show(), then the dialog's open button. */
    private AlbumListActivity openAlbum() {
        // A plain activity hosts the dialog, and the album is started from it, so this activity's
        // shadow holds the start intent read below.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        RxAlbumDialog dialog = new RxAlbumDialog(main);
        dialog.show();
        dialog.findViewById(R.id.album_open).performClick();
        // The open button must close the dialog as well as start the album.
        assertFalse(dialog.isShowing());
        // Built with the exact intent the dialog started, so any extras it set reach the album.
        AlbumListActivity album = Robolectric.buildActivity(AlbumListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Registered after the album's pages, so it hears a finished scan after they do.
        album.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scans++;
            }
        }, new IntentFilter(SCAN_DONE));
        // onResume starts the scan (ScanLocationService cmd 2000), which runs on a thread of its own.
        Intent scan = shadowOf(app).getNextStartedService();
        // The default of -1 makes a missing cmd extra fail here instead of passing silently.
        assertEquals(2000, scan.getIntExtra("cmd", -1));
        // Robolectric only records started services, so the test builds the IntentService and
        // calls onHandleIntent itself; the broadcast arrives later, from the scan's thread.
        Robolectric.buildIntentService(ScanLocationService.class, scan).create().get().onHandleIntent(scan);
        // Exactly one finished scan means the grids are filled, because their receivers run before
        // this one.
        settle(() -> scans == 1);
        return album;
    }

    /** Runs the main thread until done holds (scans, deletes and Glide work on threads of their own). */
    private static void settle(BooleanSupplier done) {
        // Up to 300 rounds, each giving 20 ms of looper time and 10 ms of real sleep, about 3 s in
        // all. This lets background threads progress while their posted main-thread work runs.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pump after the condition holds runs work that was posted last. If the loop ran
        // out instead, the assertion fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(done.getAsBoolean());
    }

    /** A tap on a title-bar control; its debounced listener takes the next tap once the main thread ran. */
    private static void tap(AlbumListActivity album, int id) {
        album.findViewById(id).performClick();
        // idle runs only the main-thread tasks already due and does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView grid(AlbumListActivity album, int tab) {
        // Tab 0 is the photo page and tab 1 the video page; the grid is read from the page's own
        // view.
        Fragment page = (Fragment) album.pagerAdapter.instantiateItem(album.vpContent, tab);
        return (RecyclerView) page.getView().findViewById(R.id.rv_data_list);
    }

    private static View item(RecyclerView grid, int position, int id) {
        // Throws if the position is not laid out, so callers ask only for items the grid holds.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The size of the picture the item shows: the placeholder's until Glide has put the file's in. */
    private static String shown(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // An item not yet laid out counts as showing nothing rather than throwing, because settle
        // polls this while the grid may still be empty.
        Drawable shown = holder == null ? null : ((ImageView) item(grid, position, R.id.ivImage)).getDrawable();
        // No drawable, or one that is not a bitmap, gives an empty string, which matches no
        // expected size, so settle keeps waiting.
        if (!(shown instanceof BitmapDrawable)) {
            return "";
        }
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // Formatted as width x height, for example 240x180.
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /**
     * Counts the flagged entries, so a test can check how many items a tap or select-all marked.
     */
    private static int selected(List<FileInfo> list) {
        int count = 0;
        for (FileInfo info : list) {
            count += info.isSelected ? 1 : 0;
        }
        return count;
    }

    @Test
    public void bothTabsListTheirMediaNewestFirstWithThumbnails() throws Exception {
        // The second argument sets the order: the 200 files are expected at position 0, ahead of
        // the 100 ones.
        store.place("JPG_old.jpg", 100, 48, 64);
        store.place("JPG_new.jpg", 200, 64, 48);
        store.place("REC_old.mp4", 100, 0, 0);
        store.place("REC_new.mp4", 200, 0, 0);
        AlbumListActivity album = openAlbum();
        RecyclerView photos = grid(album, 0);
        RecyclerView videos = grid(album, 1);
        // Glide fits each file into the 320x180 cell: the wide photo to 240x180, the tall one to
        // 135x180; Robolectric's legacy graphics read a video's first bytes as a 100x100 picture.
        settle(() -> shown(photos, 0).equals("240x180") && shown(photos, 1).equals("135x180")
                && shown(videos, 0).equals("180x180") && shown(videos, 1).equals("180x180"));
        // Only the two photos: videos are listed in the other tab, not mixed into this one.
        assertEquals(2, photos.getAdapter().getItemCount());
        // GlideCache, the app's GlideModule, put Glide's disk cache into the app's picture folder.
        assertTrue(new File(PathUtil.CACHE_IMAGE_PATH, "journal").exists());
        // The play badge appears on video items only.
        assertEquals(View.GONE, item(photos, 0, R.id.iv_play).getVisibility());
        assertEquals(View.VISIBLE, item(videos, 0, R.id.iv_play).getVisibility());
        // Newest first: position 0 shows the date for 200000 and position 1 the date for 100000,
        // that is 1000 times the value given to place.
        assertEquals(AppUtils.formatDate(TimeFormate.formatYMD_HMS(200000)),
                ((TextView) item(videos, 0, R.id.tv_date)).getText().toString());
        assertEquals(AppUtils.formatDate(TimeFormate.formatYMD_HMS(100000)),
                ((TextView) item(videos, 1, R.id.tv_date)).getText().toString());
    }

    @Test
    public void aTapOpensThePhotoViewerOrTheVideoPlayer() throws Exception {
        store.place("JPG_a.jpg", 100, 8, 8);
        Uri newest = store.place("JPG_b.jpg", 200, 8, 8);
        Uri video = store.place("REC_a.mp4", 100, 0, 0);
        AlbumListActivity album = openAlbum();

        // Position 1 is the older photo, b being newest at 0. The viewer gets the same
        // newest-first list, so it opens at index 1 and its counter reads 2 / 2.
        item(grid(album, 0), 1, R.id.ivImage).performClick();
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(GenericActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(7, viewer.getIntExtra("key_fragment_tag", 0));
        Bundle data = viewer.getBundleExtra("key_data");
        // The list holds content Uri strings; its first entry is the newest photo's Uri.
        assertTrue(data.getBoolean("uri_state"));
        assertEquals(newest.toString(), data.getStringArrayList("path_list").get(0));
        GenericActivity photo = Robolectric.buildActivity(GenericActivity.class, viewer).setup().get();
        ViewPager pager = (ViewPager) photo.findViewById(R.id.generic_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 2", ((TextView) photo.findViewById(R.id.generic_index)).getText().toString());
        // The one-based counter follows the pager's page change.
        pager.setCurrentItem(0);
        assertEquals("1 / 2", ((TextView) photo.findViewById(R.id.generic_index)).getText().toString());

        // The only video sits at position 0 of tab 1.
        item(grid(album, 1), 0, R.id.ivImage).performClick();
        Intent player = shadowOf(album).getNextStartedActivity();
        PlayVideoActivity play = Robolectric.buildActivity(PlayVideoActivity.class, player).setup().get();
        VideoView view = (VideoView) play.findViewById(R.id.play_video_view);
        assertEquals(video.toString(), shadowOf(view).getVideoURIString());
        // The player is expected to be playing right after setup, with no further tap.
        assertTrue(view.isPlaying());
        // The title is the file name without its extension.
        assertEquals("REC_a", ((TextView) play.findViewById(R.id.play_video_name)).getText().toString());
    }

    @Test
    public void longPressStartsSelectingAndSelectAllCounts() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Values 1 to 3 put JPG_3 at position 0 and JPG_1 last.
            store.place("JPG_" + i + ".jpg", i, 8, 8);
        }
        AlbumListActivity album = openAlbum();
        RecyclerView photos = grid(album, 0);
        // The photo tab's selection flags are read from this app-wide list, by the same positions
        // as the grid.
        List<FileInfo> list = MainApplication.getApplication().snapshot_list;
        assertEquals(View.GONE, item(photos, 0, R.id.ivPhotoCheaked).getVisibility());

        // A long press on any item, here the last one, switches the whole grid into selecting.
        // Check marks appear on every item, yet none is selected.
        item(photos, 2, R.id.ivImage).performLongClick();
        settle(() -> item(photos, 0, R.id.ivPhotoCheaked).getVisibility() == View.VISIBLE);
        assertEquals(0, selected(list));
        // While selecting, a plain tap toggles that item instead of opening the viewer.
        item(photos, 1, R.id.ivImage).performClick();
        assertEquals(1, selected(list));
        assertTrue(list.get(1).isSelected);

        TextView selectAll = (TextView) album.findViewById(R.id.text_photo);
        // The first tap selects all three and turns the label into cancel; the second clears every
        // flag and restores the label.
        tap(album, R.id.text_photo);
        assertEquals(3, selected(list));
        assertEquals(app.getString(R.string.select_cancel), selectAll.getText().toString());
        tap(album, R.id.text_photo);
        assertEquals(0, selected(list));
        assertEquals(app.getString(R.string.select_all), selectAll.getText().toString());
    }

    @Test
    public void deleteRemovesTheSelectedFilesAfterTheDialog() throws Exception {
        store.place("JPG_keep.jpg", 100, 8, 8);
        // The value 200 puts the photo to be deleted at position 0.
        Uri gone = store.place("JPG_gone.jpg", 200, 8, 8);
        AlbumListActivity album = openAlbum();
        RecyclerView photos = grid(album, 0);
        // The path is read before the delete, because the list is rebuilt by the scan that
        // follows.
        File goneFile = new File(MainApplication.getApplication().snapshot_list.get(0).getPath());
        item(photos, 0, R.id.ivImage).performLongClick();
        // Lets the selecting mode take effect before the tap that selects position 0.
        shadowOf(Looper.getMainLooper()).idle();
        item(photos, 0, R.id.ivImage).performClick();

        tap(album, R.id.iv_del);
        // The delete button only opens a dialog; nothing is removed until its sure button is
        // pressed.
        assertTrue(goneFile.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        // The delete ends in a second finished scan, after which the grid has been refilled.
        settle(() -> scans == 2);
        assertFalse(goneFile.exists());
        // The deleted photo's row is gone from the media store too.
        assertFalse(app.getContentResolver().query(gone, null, null, null, null).moveToFirst());
        assertEquals(1, photos.getAdapter().getItemCount());
        // The kept photo moves to position 0 and its file remains.
        assertEquals("JPG_keep", MainApplication.getApplication().snapshot_list.get(0).getName());
        assertTrue(new File(MainApplication.getApplication().snapshot_list.get(0).getPath()).exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareSendsOneOrManyThroughTheChooser() throws Exception {
        Uri first = store.place("JPG_1.jpg", 100, 8, 8);
        Uri second = store.place("JPG_2.jpg", 200, 8, 8);
        AlbumListActivity album = openAlbum();

        // Select-all works without a long press first, marking both photos for the share.
        tap(album, R.id.text_photo);
        tap(album, R.id.share_recod);
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent many = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
        assertEquals("image/jpeg", many.getType());
        ArrayList<Uri> uris = many.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Uris go out in list order, newest first: second before first.
        assertEquals("[" + second + ", " + first + "]", uris.toString());

        // With both photos selected, tapping position 0 unselects the newer one and leaves only
        // first.
        item(grid(album, 0), 0, R.id.ivImage).performClick();
        // Two seconds pass, so the share button's 1.5 s debounce accepts the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(album, R.id.share_recod);
        Intent one = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        // One file goes out as ACTION_SEND with a wildcard type; several go as
        // ACTION_SEND_MULTIPLE with image/jpeg.
        assertEquals("image/*", one.getType());
        assertEquals(first, one.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareSendsOnePhotoOfTheFlightScreenByItsFileAndNothingOnceItIsGone() throws Exception {
        store.place("REC_1.mp4", 100, 0, 0);
        AlbumListActivity album = openAlbum();
        // A photo the flight screen just took: its pushData adds it by path, without a content Uri.
        Uri taken = store.place("JPG_1.jpg", 200, 8, 8);
        // The entry added below names this file only by its path, yet share is expected to send
        // the store's Uri for it.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/JPG_1.jpg");
        MainApplication.getApplication().snapshot_list.add(new FileInfo(file.getName(), file.getPath(), false,
                file.length(), TimeFormate.formatYMD_HMS(file.lastModified()), 1, false, 1));
        // The stored video, which has a content Uri, is selected too.
        album.vpContent.setCurrentItem(1);
        tap(album, R.id.text_video);
        album.vpContent.setCurrentItem(0);
        tap(album, R.id.text_photo);

        tap(album, R.id.share_recod);
        Intent one = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        // Only the photo is shared, as a single ACTION_SEND carrying the Uri found for its file,
        // even though the video was selected too.
        assertEquals(taken, one.getParcelableExtra(Intent.EXTRA_STREAM));

        // Once the file is deleted its entry no longer resolves; after the 2 s debounce, share
        // starts no activity at all.
        assertTrue(file.delete());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(album, R.id.share_recod);
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void anEmptyAlbumShowsEmptyGridsAndNothingToDelete() {
        // No media is placed, so the scan lists nothing in either tab.
        AlbumListActivity album = openAlbum();
        assertEquals(0, grid(album, 0).getAdapter().getItemCount());
        assertEquals(0, grid(album, 1).getAdapter().getItemCount());
        tap(album, R.id.iv_del);
        // Delete with nothing to remove only shows the no-file toast.
        assertEquals(app.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
        // No confirm dialog was opened: the latest dialog is still the album dialog from
        // openAlbum.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RxAlbumDialog);
    }
}
