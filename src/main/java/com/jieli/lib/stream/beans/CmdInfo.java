/*
 * Holds a parsed command's id, number and parameter array, stored by reference; it offers only
 * setters.
 */
package com.jieli.lib.stream.beans;

/**
 * 命令信息: one CTP command as read back from the device.
 */
public class CmdInfo {
    private String ctpId;
    private String command;
    private String[] cmdParams;

    public void setCtpId(String ctpId) {
        this.ctpId = ctpId;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setCmdParams(String[] cmdParams) {
        this.cmdParams = cmdParams;
    }
}
