package com.Util;

import android.content.Context;

import com.fh.hdutil.PathUtil;

import java.io.File;

/**
 * The app's log files live in PathUtil.LOG_PATH.
 */
public class LogUtil {
    /** Makes the log folder. */
    public static void registUtil(Context context) {
        new File(PathUtil.LOG_PATH).mkdirs();
    }
}
