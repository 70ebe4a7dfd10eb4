/*
 * Decodes local image files at reduced size into one process-wide LruCache keyed by path.
 * loadLocalThumbnail fills the cache; getBitmap only reads it, giving null for paths never loaded,
 * not decodable, or evicted.
 */
package com.fh.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Keeps thumbnails of local image files in memory, by path.
 */
public class ThumbLoader {
    private static ThumbLoader sInstance;
    /**
     * Capacity is 8 MiB counted in bitmap bytes through sizeOf; adding past that evicts the least
     * recently used thumbnails.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized ThumbLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ThumbLoader();
        }
        return sInstance;
    }

    /**
     * Decodes the file scaled down by powers of two to no less than width x height and keeps it;
     * a path already kept is not read again.
     */
    public void loadLocalThumbnail(Context context, String path, int width, int height) {
        if (mCache.get(path) != null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved image still covers the target: 4000x3000 for 500x400
        // stops at 4 (1000x750), because at 8 it would be 500x375, short in height.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded yields null and is not cached, so the next call tries
        // again.
        if (bitmap != null) {
            mCache.put(path, bitmap);
        }
    }

    /** The kept thumbnail of the path, or null. */
    public Bitmap getBitmap(String path) {
        return mCache.get(path);
    }
}
