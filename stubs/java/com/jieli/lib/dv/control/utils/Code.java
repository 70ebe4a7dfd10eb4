// Stand-in for the camera SDK's error codes (com.jieli.lib.dv.control): the SDK cannot be had.
package com.jieli.lib.dv.control.utils;

/** Error types of a NotifyInfo. */
public class Code {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_UNKNOWN_TOPIC = 1;

    public static String getCodeDescription(int code) {
        switch (code) {
            case ERROR_NONE:
                return "no error";
            case ERROR_UNKNOWN_TOPIC:
                return "unknown topic";
            default:
                return "error " + code;
        }
    }
}
