package com.Util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File and media store housekeeping of the album, and sharing a file.
 */
public class FileUtil {

    /** Deletes one file; false when it is missing or cannot be deleted. */
    public static boolean deleteFileWithPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Removes the media store entry of a file by its path, from the video or the image table. */
    public static void deleteVideoInAlbum(Context context, String path, boolean isVideo) {
        context.getContentResolver().delete(mediaTable(isVideo),
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }

    /**
     * Deletes the media store entries of the uris from the video or the image table in one batch,
     * with their files; returns how many entries went.
     */
    public static int deleteVideoInAlbumUri(Activity activity, ArrayList<Uri> uris, boolean isVideo) {
        ContentResolver resolver = activity.getContentResolver();
        Uri table = mediaTable(isVideo);
        String[] ids = new String[uris.size()];
        StringBuilder selection = new StringBuilder(BaseColumns._ID + " IN (");
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(ContentUris.parseId(uris.get(i)));
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        List<String> paths = new ArrayList<>();
        Cursor cursor = resolver.query(table, new String[]{MediaStore.MediaColumns.DATA},
                selection.toString(), ids, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        int count = resolver.delete(table, selection.toString(), ids);
        for (String path : paths) {
            deleteFileWithPath(path);
        }
        return count;
    }

    /** The media store uri of the file when the media store knows it, else the uri given. */
    public static Uri getMediaStoreUri(Context context, Uri uri, File file) {
        for (Uri table : new Uri[]{mediaTable(false), mediaTable(true)}) {
            Cursor cursor = context.getContentResolver().query(table, new String[]{BaseColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return ContentUris.withAppendedId(table, cursor.getLong(0));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri;
    }

    /** A uri other apps may read: the app's FileProvider uri from Android 7, else a file uri. */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }

    /** Sends one file through the share chooser. */
    public static void ShareFile(File file, String mime, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, file));
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Tells the media store of a new photo or video, so that the album lists it. */
    public static void notifyUpdate(Activity activity, File file, String mime) {
        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{file.getPath()},
                new String[]{mime}, null);
    }

    /** Has the connection scan the videos (isVideo) or the photos of a folder. */
    public static void scanFile(MediaScannerConnection connection, String dir, boolean isVideo) {
        File[] files = new File(dir).listFiles();
        if (files == null || !connection.isConnected()) return;
        for (File file : files) {
            boolean video = file.getName().toLowerCase().endsWith(".mp4") || file.getName().toLowerCase().endsWith(".avi");
            if (file.isFile() && video == isVideo) {
                connection.scanFile(file.getPath(), isVideo ? "video/*" : "image/*");
            }
        }
    }

    private static Uri mediaTable(boolean isVideo) {
        return isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}
