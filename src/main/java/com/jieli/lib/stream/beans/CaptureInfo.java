/*
 * Plain holder for a capture's file path and time; the Calendar is stored as given, so later
 * changes to it show here.
 */
package com.jieli.lib.stream.beans;

import java.util.Calendar;

/**
 * 抓拍信息: one entry of the device's capture list (CAPTURE.TXT).
 */
public class CaptureInfo {
    private String filePath;
    private Calendar captureTime;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Calendar getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(Calendar captureTime) {
        this.captureTime = captureTime;
    }
}
