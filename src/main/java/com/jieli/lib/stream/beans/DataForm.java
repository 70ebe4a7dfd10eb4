/*
 * Plain mutable holder for a queued CTP command; it checks nothing, so the id and command text are
 * kept exactly as the caller gives them.
 */
package com.jieli.lib.stream.beans;

/**
 * One CTP command waiting to be sent: id, command number and the space-joined parameters.
 */
public class DataForm {
    private String id;
    private String cmd;
    private String params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
