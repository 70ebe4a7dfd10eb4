// Stand-in for the camera SDK's constants (com.jieli.lib.dv.control): the SDK cannot be had.
package com.jieli.lib.dv.control.utils;

/** Link states a DeviceClient reports to its OnConnectStateListeners. */
public class Constants {
    public static final int DEVICE_STATE_CONNECTED = 0;
    public static final int DEVICE_STATE_DISCONNECTED = 1;
    public static final int DEVICE_STATE_REFUSED = 2;
    public static final int DEVICE_STATE_CONNECT_FAILED = 3;
    public static final int DEVICE_STATE_LOST = 4;

    public static String getConnectDescription(Integer code) {
        switch (code) {
            case DEVICE_STATE_CONNECTED:
                return "connected";
            case DEVICE_STATE_DISCONNECTED:
                return "disconnected";
            case DEVICE_STATE_REFUSED:
                return "access refused";
            case DEVICE_STATE_CONNECT_FAILED:
                return "connect failed";
            case DEVICE_STATE_LOST:
                return "connection lost";
            default:
                return "state " + code;
        }
    }
}
