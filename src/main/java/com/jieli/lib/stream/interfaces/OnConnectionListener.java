/*
 * Three callbacks; onError carries no details about the failure.
 */
package com.jieli.lib.stream.interfaces;

/**
 * 连接监听器: StreamPlayer's link to the device.
 */
public interface OnConnectionListener {
    void onConnected();

    void onDisconnected();

    void onError();
}
