/*
 * Holds one device command reply as a command number string plus an optional parameter array, and
 * renders both as a single line for logging.
 */
package com.jieli.lib.stream.beans;

import java.io.Serializable;

/**
 * 车机状态信息类
 */
public class StateInfo implements Serializable {
    /**
     * Starts as "-404" and keeps that value until setCmdNumber is called.
     */
    private String cmdNumber = "-404";
    private String[] param = null;

    public String getCmdNumber() {
        return cmdNumber;
    }

    public void setCmdNumber(String cmdNumber) {
        this.cmdNumber = cmdNumber;
    }

    public String[] getParam() {
        return param;
    }

    public void setParam(String[] param) {
        this.param = param;
    }

    @Override
    public String toString() {
        StringBuilder content = new StringBuilder();
        if (this.param != null) {
            for (String param : this.param) {
                content.append(param).append(" ");
            }
        }
        // Parameters are joined with single spaces and the trailing space is trimmed, so ["a","b"]
        // gives "content=a b"; a null array gives an empty content.
        return "cmdNumber=" + cmdNumber
                + ", content=" + content.toString().trim();
    }
}
