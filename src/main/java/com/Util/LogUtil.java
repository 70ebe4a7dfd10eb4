package com.Util;

import android.content.Context;

/**
 * The app's log files live in PathUtil.LOG_PATH.
 */
public class LogUtil {
    /**
     * The log folder is made already: PathUtil.initPath takes it from getExternalFilesDir, which
     * makes it.
     */
    public static void registUtil(Context context) {
    }
}
