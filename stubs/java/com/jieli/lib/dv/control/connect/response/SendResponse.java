// Stand-in for the camera SDK's send callback (com.jieli.lib.dv.control): the SDK cannot be had.
package com.jieli.lib.dv.control.connect.response;

/** Told whether a command reached the device: 1 sent, -1 not sent. */
public interface SendResponse {
    void onResponse(Integer code);
}
