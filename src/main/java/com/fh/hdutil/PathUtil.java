/*
 * Keeps app directory paths in static fields that are null until initPath runs, so initPath must
 * be called with a Context before any of them is read; it fills them from the app's external files
 * and cache directories and the shared public DCIM directory, then logs paths.
 */
package com.fh.hdutil;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.fh.util.Dbug;

public class PathUtil {

    public static String SD_MUSIC_PATH;
    public static String CACHE_IMAGE_PATH;   //存储图片

    public static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE}; //相关权限

    public static String CRASH_PATH;
    public static String LOG_PATH;
    public static String DETE_PATH;
    public static String VERSION_PATH;

    public static final String CAMERA_PATH = "/DCIM/Camera";
    public static String CACHE_PATH;
    public static String DCIM_PATH;



    public static void initPath(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable; getPath then throws
        // NullPointerException and the fields after it are not assigned.
        SD_MUSIC_PATH = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();
        CACHE_IMAGE_PATH = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        CRASH_PATH = context.getExternalFilesDir("Crash").getPath();
        LOG_PATH = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
        DETE_PATH = context.getExternalFilesDir("Dete").getPath();
        VERSION_PATH = context.getExternalFilesDir("RxDrone").getPath();


        CACHE_PATH = context.getExternalCacheDir().getPath();
        // Unlike the fields above, DCIM_PATH is the shared public DCIM folder, not app-specific
        // storage.
        DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();


        Dbug.i("PathUtil", "" + DCIM_PATH);
        Dbug.i("PathUtil", "getExternalStorageDirectory 1 = " + Environment.getExternalStorageDirectory().getPath());
        Dbug.i("PathUtil", "getRootDirectory 1 = " + Environment.getRootDirectory());
    }
}
