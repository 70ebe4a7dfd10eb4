// Stand-in for the camera SDK's notify listener (com.jieli.lib.dv.control): the SDK cannot be had.
package com.jieli.lib.dv.control.receiver.listener;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

/** Hears each answer or notice the device sends on the command link. */
public interface OnNotifyListener {
    void onNotify(NotifyInfo data);
}
