package com.fh.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers for activities.
 */
public class ActivtyUtil {

    /** Shows the text as a short toast. */
    public static void openToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
