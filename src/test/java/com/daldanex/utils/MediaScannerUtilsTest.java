/*
 * Seeds MediaStoreProvider, set up through register(), with photos and videos whose titles do and
 * don't follow the app's JPG_ and REC_ names, then asks MediaScannerUtils for both lists. Only the
 * app's own files should come back, newest modification time first and named without their
 * extension. A PNG with an app name and a video with no bucket are left out as well.
 */
package com.daldanex.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.daldanex.MediaStoreProvider;
import com.raltenia.bean.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerUtilsTest {

    /**
     * Keeps the list's order, so the string comparisons below check order as well as which names
     * are present.
     */
    private static List<String> names(List<FileInfo> list) {
        List<String> names = new ArrayList<>();
        for (FileInfo info : list) {
            names.add(info.getName());
        }
        return names;
    }

    @Test
    public void listsOnlyTheAppsOwnMediaNewestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider store = MediaStoreProvider.register();
        // The number after the name works as the modification time. JPG_2 at 300 must come before
        // JPG_1 at 100, while IMG_other at 200 is left out by its name alone.
        store.place("JPG_1.jpg", 100, 8, 8);
        store.place("JPG_2.jpg", 300, 8, 8);
        store.place("IMG_other.jpg", 200, 8, 8);
        store.place("REC_1.mp4", 50, 8, 8);
        store.place("REC_2.mp4", 80, 8, 8);
        store.place("VID_other.mp4", 90, 8, 8);
        // A photo of the app's name that is a PNG, and one outside any folder, are left out too.
        ContentValues png = new ContentValues();
        png.put(MediaStore.MediaColumns.TITLE, "JPG_3");
        png.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Camera");
        png.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        png.put(MediaStore.MediaColumns.DATE_MODIFIED, 400L);
        store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, png);
        ContentValues noBucket = new ContentValues();
        noBucket.put(MediaStore.MediaColumns.TITLE, "REC_3");
        noBucket.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        noBucket.put(MediaStore.MediaColumns.DATE_MODIFIED, 400L);
        store.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, noBucket);

        MediaScannerUtils scanner = MediaScannerUtils.getInstance(app);
        List<FileInfo> photos = scanner.getLocalPictureList(app);
        List<FileInfo> videos = scanner.getLocalVideoList(app);

        assertEquals("[JPG_2, JPG_1]", names(photos).toString());
        assertEquals("[REC_2, REC_1]", names(videos).toString());
        // JPG_2 was the second row placed, so its content URI is expected to end in /2.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", photos.get(0).getUri().toString());
        // Video times are the modification second in milliseconds, as TimeFormate writes them.
        assertEquals(com.fh.util.TimeFormate.formatYMD_HMS(80000L), videos.get(0).getCreateTime());
    }
}
