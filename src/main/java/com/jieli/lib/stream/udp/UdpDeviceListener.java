/*
 * Callbacks through which the UDP client reports socket creation, errors and parsed device
 * replies.
 */
package com.jieli.lib.stream.udp;

import com.jieli.lib.stream.beans.StateInfo;

public interface UdpDeviceListener {
    /**
     * 创建连接成功
     */
    void onCreateSuccess();

    /**
     * 连接出错
     */
    void onError(int errorCode, String msg);

    /**
     * 结果回调
     */
    void onReceive(StateInfo status);
}
