// Stand-in for the camera SDK's error codes (com.jieli.lib.dv.control): the SDK cannot be had.
package com.jieli.lib.dv.control.utils;

/** Error types of a NotifyInfo. */
public class Code {
    public static String getCodeDescription(int code) {
        return code == 0 ? "no error" : "error " + code;
    }
}
