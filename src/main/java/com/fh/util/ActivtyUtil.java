/*
 * Forwards toasts to ToastUtils; ToastUtils.init must have run, since the toast uses the context
 * stored there.
 */
package com.fh.util;

import android.content.Context;

/**
 * Small helpers for activities.
 */
public class ActivtyUtil {

    /** Shows the text as a short toast, as ToastUtils does (with the application context). */
    public static void openToast(Context context, String text) {
        ToastUtils.show(text);
    }
}
