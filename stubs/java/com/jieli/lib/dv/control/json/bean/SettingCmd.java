// Stand-in for the camera SDK's setting bean (com.jieli.lib.dv.control): the SDK cannot be had.
package com.jieli.lib.dv.control.json.bean;

import android.support.v4.util.ArrayMap;

/** A topic command that sets values on the device. */
public class SettingCmd extends RequestCmd {
    public void setParams(ArrayMap<String, String> params) {
        getParams().putAll((java.util.Map<String, String>) params);
    }
}
