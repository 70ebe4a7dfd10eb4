// Stand-in for the camera SDK's connect-state listener (com.jieli.lib.dv.control): the SDK cannot be had.
package com.jieli.lib.dv.control.connect.listener;

/** Hears the link state of a DeviceClient; the codes are in utils.Constants. */
public interface OnConnectStateListener {
    void onStateChanged(Integer code);
}
