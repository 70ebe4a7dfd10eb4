/*
 * Formats epoch milliseconds in the default time zone; a new formatter on each call means no
 * SimpleDateFormat state is shared between threads.
 */
package com.fh.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for file names and file lists.
 */
public class TimeFormate {

    /**
     * The time as yyyyMMddHHmmss, e.g. 20240102030405: digits only, so it also sorts as a number.
     */
    public static String formatYMD_HMS(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }
}
