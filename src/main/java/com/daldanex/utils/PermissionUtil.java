/*
 * Runtime permission checks. Below API 23 every check returns true without asking the system. From
 * API 23 each permission goes to checkSelfPermission, and the first one not granted makes the
 * result false. verifyPermissions applies the same rule to an array of grant results.
 */
package com.daldanex.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 描述: 6.0权限判断工具类  <br>
 */

@TargetApi(23)
public abstract class PermissionUtil {

    //判断权限集合
    public static boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            // Any value other than PERMISSION_GRANTED ends the check with false; an empty array
            // skips the loop and returns true.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //检测权限
    public static boolean hasSelfPermission(Activity activity, String[] permissions) {
        // Before API 23 permissions are granted at install time, so the loop is skipped.
        if (isMNC()) {
            for (String permission : permissions) {
                if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(permission)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Context form for callers without an Activity, such as the media-store queries; an empty
     * array returns true.
     */
    public static boolean hasSelfPermission(Context activity, String[] permissions) {

        if (isMNC()) {
            for (String permission : permissions) {
                if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(permission)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Single-permission form of the same check.
     */
    public static boolean hasSelfPermission(Activity activity, String permission) {

        if (isMNC()) {
            if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(permission)) {
                return false;
            }
        }

        return true;
    }

    //判断是否为 Android 6.0 及以上
    public static boolean isMNC() {
        // Build.VERSION_CODES.M is API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
