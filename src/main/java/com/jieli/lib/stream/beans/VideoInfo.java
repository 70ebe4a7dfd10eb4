/*
 * Mutable record of one device recording: names, path, numbers read from the list, start and end
 * times, and any number of capture windows. The Calendar values and both lists are returned by
 * reference, so a caller that changes them changes this record.
 */
package com.jieli.lib.stream.beans;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 视频信息: one recording of the device's video list, with its time span and capture window.
 */
public class VideoInfo {
    private String createDate;
    private String fileName;
    private String filePath;
    private int duration;
    private int rate;
    private int type;
    private boolean isLocked;
    private boolean isCapture;
    private int timeOffset;
    private Calendar startTime;
    private Calendar endTime;
    /** A recording can hold several capture windows: one left and one right edge per window. */
    private final List<Calendar> leftCaptureTime = new ArrayList<>();
    /**
     * Nothing here keeps the two lists the same length.
     */
    private final List<Calendar> rightCaptureTime = new ArrayList<>();

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean getIsCapture() {
        return isCapture;
    }

    public void setIsCapture(boolean isCapture) {
        this.isCapture = isCapture;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Calendar> getLeftCaptureTime() {
        return leftCaptureTime;
    }

    /**
     * Appends rather than replaces: two calls leave two entries.
     */
    public void setLeftCaptureTime(Calendar time) {
        leftCaptureTime.add(time);
    }

    public List<Calendar> getRightCaptureTime() {
        return rightCaptureTime;
    }

    public void setRightCaptureTime(Calendar time) {
        rightCaptureTime.add(time);
    }
}
