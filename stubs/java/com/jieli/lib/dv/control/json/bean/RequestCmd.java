// Stand-in for the camera SDK's request bean (com.jieli.lib.dv.control): the SDK cannot be had.
package com.jieli.lib.dv.control.json.bean;

import android.support.v4.util.ArrayMap;

/** A topic command: topic, operation (GET or PUT) and its parameters. */
public class RequestCmd {
    private String topic;
    private String operation;
    private final ArrayMap<String, String> params = new ArrayMap<>();

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }

    public void setParams(String key, String value) {
        params.put(key, value);
    }

    public ArrayMap<String, String> getParams() {
        return params;
    }
}
