/*
 * Keeps one shared instance bound to the context of the first getInstance call. It uses that
 * context's package manager to test whether packages are installed, to launch another app's entry
 * activity, or to open a URL in a viewer. isAppsInstalled walks the music_app_list string array in
 * order and returns the first package that isAppInstalled reports as present.
 */
package com.daldanex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.raltenia.rxdrone.R;

/**
 * 描述: 手机端操作工具类  <br>
 */

public class DeviceUtils {
    public static DeviceUtils deviceUtils = null;
    Context context;
    private DeviceUtils(Context context) {
        this.context=context;
    }

    /**
     * Synchronized so two racing first calls still create only one instance; the context argument
     * of every later call is ignored.
     */
    public static synchronized DeviceUtils getInstance(Context context) {
        if (deviceUtils == null) {
            deviceUtils = new DeviceUtils(context);
        }
        return deviceUtils;
    }
    /**
     * Returns null when the array is empty or none of its packages is installed.
     */
    public String isAppsInstalled(){

        String[] packages= UIUtils.getResources().getStringArray(R.array.music_app_list);
        for(String pakage:packages){
            if ( isAppInstalled(pakage)){
                return pakage;
            }
        }
        return null;
    }

    //判断是否存在该APP，等于true说明存在
    public boolean isAppInstalled(String pakage){
        try {
            // Flags 0 asks for no extra package details; an unknown package throws
            // NameNotFoundException, which the catch turns into false.
            context.getPackageManager().getPackageInfo(pakage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    //直接跳转到播放器
    public boolean goOtherApp(String pakage) {
        Intent intentLaunch = context.getPackageManager()
                .getLaunchIntentForPackage(pakage);
        // Null when the package is missing or has no launcher activity, so the method reports
        // false and nothing is started.
        if (intentLaunch == null) {
            return false;
        }
        context.startActivity(intentLaunch);
        return true;

    }

    //打开浏览器
    public void goBrowser(String url) {
        // With no handler for the URL startActivity throws.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // Needed when the stored context is not an Activity, because starting an activity from
        // such a context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }
}
