/*
 * Reports the bytes on the external storage root that the app may still use, read through StatFs
 * on each call.
 */
package com.fh.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the external storage.
 */
public class StorageUtil {

    public static long getSdCardFreeBytes() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }
}
