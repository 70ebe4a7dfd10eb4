/*
 * Tests call register() to install the provider under MediaStore.AUTHORITY, then place() or
 * placeSong() to seed rows; resolver queries reach query(), which filters with match() and sorts.
 * Rows are Object arrays in COLUMNS order (SONG order for songs), and one counter hands out ids
 * for all tables, so no two rows share an id. place() also registers its file as the stream behind
 * the returned uri, so opening that uri through the resolver reads the real file.
 */
package com.daldanex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stands in for the system media store in tests: rows of the images and video tables (the
 * columns the app reads) under the authority "media", queried with the selections the app and
 * Glide use (col=?, _id IN (?,...), joined by AND) and sorted by one column. The thumbnail tables
 * are empty. place() puts a photo (a JPEG of the size given) or a video file into
 * DCIM/Camera and adds its row, as the camera does; placeSong() adds a row to the audio table.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Defines the row layout: index 0 is _id, and every lookup by column name goes through this
     * order.
     */
    private static final String[] COLUMNS = {"_id", "_data", "title", "_size", "bucket_display_name",
            "date_added", "date_modified", "mime_type"};
    private final List<Object[]> images = new ArrayList<>();
    private final List<Object[]> video = new ArrayList<>();
    private static final String[] SONG = {"_id", "_data", "title", "_display_name", "artist", "duration", "_size",
            "album_id"};
    private final List<Object[]> songs = new ArrayList<>();
    /**
     * Shared by images, video and songs.
     */
    private long nextId = 1;

    public static MediaStoreProvider register() {
        // Robolectric creates the provider, calls onCreate and registers it under the authority.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Puts DCIM/Camera/name on the phone, modified at the given second, into the media store. */
    public Uri place(String name, long modifiedSeconds, int width, int height) throws IOException {
        // Only a .mp4 name goes to the video table; any other name becomes a JPEG image.
        boolean isVideo = name.endsWith(".mp4");
        final File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        if (isVideo) {
            FileOutputStream out = new FileOutputStream(file);
            // Only the opening bytes of an ftyp box, enough to look like MP4 by its header; the
            // file holds no frames.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            out.close();
        } else {
            // A new TYPE_INT_RGB image is all black; width and height are used only for photos.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        // The title drops the extension; a name without a dot makes substring throw.
        values.put("title", name.substring(0, name.lastIndexOf('.')));
        // Read after writing, so it is the real file size.
        values.put("_size", file.length());
        values.put("bucket_display_name", "Camera");
        values.put("date_added", modifiedSeconds);
        values.put("date_modified", modifiedSeconds);
        values.put("mime_type", isVideo ? "video/mp4" : "image/jpeg");
        Uri uri = insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Each open of the uri gets a fresh stream on the file.
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** Puts a song at path into the audio table (the columns the music library reads), no album art. */
    public void placeSong(String path, String title, int durationMs, long size) {
        // Songs skip insert; artist is the literal "<unknown>" and album_id 0.
        songs.add(new Object[]{nextId++, path, title, new File(path).getName(), "<unknown>", durationMs, size, 0});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<Object[]> table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.get(2).equals("thumbnails")) {
            return new ArrayList<>();
        }
        // Any table name other than video means images.
        return path.get(1).equals("video") ? video : images;
    }

    /** The rows of the uri's table that its id (if any) and the selection match. */
    private List<Object[]> match(Uri uri, String selection, String[] args) {
        List<Object[]> rows = new ArrayList<>();
        // A numeric last segment is a row id and restricts the match to that row.
        String id = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
        for (Object[] row : table(uri)) {
            boolean matches = id == null || id.equals(String.valueOf(row[0]));
            int arg = 0;
            for (String term : selection == null ? new String[0] : selection.split(" AND ")) {
                // The column name is the text before the first space or '='.
                String column = term.split("[ =]")[0];
                // Compared as text; a column missing from COLUMNS gives index -1 and throws.
                String value = String.valueOf(row[Arrays.asList(COLUMNS).indexOf(column)]);
                if (term.contains(" IN (")) {
                    // Counts the ? marks: "_id IN (?,?,?)" takes the next 3 args. Args are
                    // consumed in order across terms.
                    int count = term.length() - term.replace("?", "").length();
                    matches &= Arrays.asList(args).subList(arg, arg + count).contains(value);
                    arg += count;
                } else {
                    // For "bucket_display_name=? AND _id IN (?,?)" with args Camera, 1, 3, this
                    // term compares Camera, and the next term checks the id against 1 and 3.
                    matches &= value.equals(args[arg++]);
                }
            }
            if (matches) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Audio ignores selection, projection and sort and always returns every song with all SONG
        // columns.
        if (uri.getPathSegments().get(1).equals("audio")) {
            MatrixCursor cursor = new MatrixCursor(SONG);
            for (Object[] row : songs) {
                cursor.addRow(row);
            }
            return cursor;
        }
        List<Object[]> rows = match(uri, selection, args);
        if (sort != null) {
            // Sorts by the first word of the sort string; values are cast to Long, so only _id,
            // _size, date_added and date_modified can be sorted on.
            final int by = Arrays.asList(COLUMNS).indexOf(sort.trim().split(" ")[0]);
            // Descending when the string ends in desc, in any case; otherwise ascending.
            final boolean desc = sort.trim().toLowerCase().endsWith("desc");
            Collections.sort(rows, (a, b) -> (desc ? -1 : 1) * Long.compare((Long) a[by], (Long) b[by]));
        }
        // A null projection gives every column; an unknown column throws below.
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[Arrays.asList(COLUMNS).indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Object[] row = new Object[COLUMNS.length];
        // A column missing from values is stored as null.
        row[0] = nextId++;
        for (int i = 1; i < COLUMNS.length; i++) {
            row[i] = values.get(COLUMNS[i]);
        }
        table(uri).add(row);
        // The new id is appended to the given uri, so later queries on it match this row.
        return ContentUris.withAppendedId(uri, (Long) row[0]);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<Object[]> rows = match(uri, selection, args);
        // Object arrays compare by identity, so exactly the matched rows are removed.
        table(uri).removeAll(rows);
        return rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // Compared by identity: a thumbnails uri gets a new list and is reported as image/jpeg.
        return table(uri) == video ? "video/mp4" : "image/jpeg";
    }
}
