package com.daldanex.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

/**
 * Holds the application context for code that has none of its own.
 */
public class UIUtils {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sApplication;
    }

    public static Resources getResources() {
        return sApplication.getResources();
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(sApplication, resId);
    }

    public static int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getPackageName() {
        return sApplication.getPackageName();
    }
}
