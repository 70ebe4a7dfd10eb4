package com.fh.listener;

import android.net.wifi.WifiInfo;

/**
 * <p><strong>Name：</strong> Wi-Fi连接状态的回调</p>
 */
public interface OnWifiCallBack {
    /**
     * 当WIFI连接上，可以执行相关的操作了
     *
     * @param info WifiInfo
     */
    public void onConnected(WifiInfo info);

    /**
     * Reports failures as a code only. IConstants.ERROR_WIFI_PWD_ERROR is one such code.
     */
    public void onError(int error);
}
