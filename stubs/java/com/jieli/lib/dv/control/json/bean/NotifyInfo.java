// Stand-in for the camera SDK's notice bean (com.jieli.lib.dv.control): the SDK cannot be had.
package com.jieli.lib.dv.control.json.bean;

import android.support.v4.util.ArrayMap;

/** One answer or notice of the device: its topic, error type (0 none) and parameters. */
public class NotifyInfo {
    private final String topic;
    private final int errorType;
    private final ArrayMap<String, String> params;

    public NotifyInfo(String topic, int errorType, ArrayMap<String, String> params) {
        this.topic = topic;
        this.errorType = errorType;
        this.params = params;
    }

    public String getTopic() {
        return topic;
    }

    public int getErrorType() {
        return errorType;
    }

    public ArrayMap<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "NotifyInfo{topic=" + topic + ", errorType=" + errorType + ", params=" + params + "}";
    }
}
