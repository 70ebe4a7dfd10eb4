/*
 * Routes app logs to android.util.Log only while the static switch is on; it starts on.
 */
package com.fh.util;

import android.util.Log;

/**
 * Log wrapper with one switch for the whole app.
 */
public class Dbug {
    private static boolean isDebug = true;

    public static void openOrCloseDebug(boolean open) {
        isDebug = open;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text null before it reaches Log.
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}
