package com.daldanex.utils;

/**
 * Conversions of loosely typed values.
 */
public class ObjectUtils {

    /** The string as a long, or defaultValue when it is null or not a number. */
    public static long convertTolong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
