/*
 * Stateless singleton that sends music commands. Init, start by position, list switching, refresh
 * and the switch-status messages go out as broadcasts with com.RxDrone action strings. Start by
 * path and stop are explicit startService intents to MusicPlayerService, carrying a PlayCmd.Type
 * under CMD and any argument under DATA. Only receivers registered for the same action strings get
 * the broadcasts.
 */
package com.daldanex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fh.hdutil.IConstant;
import com.daldanex.bean.PlayCmd;
import com.daldanex.service.MusicPlayerService;

/**
 * 描述: 音乐控制工具类  <br>
 */

public class MusicControlUtils implements IConstant {


    static MusicControlUtils mInstance;

    private MusicControlUtils() {
    }


    /**
     * Synchronized lazy creation of the single instance.
     */
    public static synchronized MusicControlUtils getInstance() {
        if (mInstance == null) {
            mInstance = new MusicControlUtils();
        }
        return mInstance;
    }

    //初始化广播
    public void cmd_init(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.MUSCIPLAY_BROADCAST");
        intent.putExtra("CMD", PlayCmd.Type.init);
        activity.sendBroadcast(intent);
    }

    //播放  播放消息
    public void cmd_startRaw(Activity activity, int pos) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.MUSCIPLAY_BROADCAST");
        intent.putExtra("CMD", PlayCmd.Type.start_raw);
        // DATA is an int list position here, but a String path in cmd_start.
        intent.putExtra("DATA", pos);
        activity.sendBroadcast(intent);
    }

    // 播放消息
    public void cmd_start(Activity activity, String path) {
        Intent intent = new Intent(activity, MusicPlayerService.class);
        intent.putExtra("CMD", PlayCmd.Type.start);
        intent.putExtra("DATA", path);
        // Starts MusicPlayerService if it is not running and delivers this intent to it.
        activity.startService(intent);
    }


    // 结束消息
    public void cmd_stop(Activity activity) {
        Intent intent = new Intent(activity, MusicPlayerService.class);
        intent.putExtra("CMD", PlayCmd.Type.stop);
        // Stop also goes through startService, so a service that is not running is created just to
        // receive it.
        activity.startService(intent);
    }


    //切换列表
    public void changeMusicList(Activity activity, boolean isSystem) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.CHANGE_LIST");
        intent.putExtra("SystemMusic", isSystem);
        activity.sendBroadcast(intent);
    }

    //刷新列表
    public void refreshMusicList(Context activity) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.REFRESHDATA");
        activity.sendBroadcast(intent);
    }

    //切换开关 状态为打开切换
    public void sedSelectSwitchStatusMsg(Activity activity, boolean isPause) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.SWITCH_STATUS_BROADCAST");
        // STATUS carries the caller's isPause flag; the cancel broadcast below uses the same key.
        intent.putExtra("STATUS", isPause);
        activity.sendBroadcast(intent);
    }

    //切换开关 状态为关闭取消所有
    public void cancelSelectSwitchStatusMsg(Activity activity, boolean isPause) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.SWITCH_CANCEL_BROADCAST");
        intent.putExtra("STATUS", isPause);
        activity.sendBroadcast(intent);
    }

    //扫描切换开关
    public void sedScanMsg(Context activity) {
        Intent intent = new Intent();
        // Carries only the action, with no extras, as does changeNotify.
        intent.setAction("com.RxDrone.SCAN_SUCCESS_BROADCAST");
        activity.sendBroadcast(intent);
    }

    public void changeNotify(Context activity) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.SWITCH_CHANGE_BROADCAST");
        activity.sendBroadcast(intent);
    }


}
