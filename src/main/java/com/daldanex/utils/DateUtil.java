package com.daldanex.utils;

import com.fh.util.Common;

/**
 * Formats play lengths and counters.
 */
public class DateUtil {

    /** A length in milliseconds as mm:ss, e.g. 75000 gives 01:15. */
    public static String getTime(int millis) {
        return Common.intToTime2(millis / 1000);
    }
}
