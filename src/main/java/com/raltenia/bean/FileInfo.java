/*
 * Describes one album entry, reached either by a file path or by a content Uri. It carries the
 * list's selection marks as public fields, which can be flipped directly or through the setters.
 * The full constructor fills everything except uri and duration, which stay null and 0 until their
 * setters run.
 */
package com.raltenia.bean;

import android.net.Uri;

/**
 * A photo or video of the album: where it is, its size, time and length, and whether it is
 * selected in the album list.
 */
public class FileInfo {
    private String name;
    private String path;
    private Uri uri;
    private boolean video;
    private long size;
    private String createTime;
    private int cameraType;
    /**
     * Stays 0 until setDuration is called, because the full constructor does not take it.
     */
    private int duration;
    /**
     * Public, and also written by setSelected; both routes change the same field.
     */
    public boolean isSelected;
    public boolean isLastSelected;

    public FileInfo() {
    }

    public FileInfo(String name, String path, boolean video, long size, String createTime,
                    int source, boolean selected, int cameraType) {
        this.name = name;
        this.path = path;
        this.video = video;
        this.size = size;
        this.createTime = createTime;
        // The selected argument fills isSelected; isLastSelected starts false.
        this.isSelected = selected;
        this.cameraType = cameraType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /** Where the file came from; nothing reads it, so it is not kept (nor the constructor's). */
    public void setSource(int source) {
    }

    /** 1 front camera, 2 rear camera (as MainApplication.getCameraDir reads the camera type). */
    public int getCameraType() {
        return cameraType;
    }

    /** Length of a video in milliseconds (as DateUtil.getTime shows it). */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setIsLastSelected(boolean lastSelected) {
        isLastSelected = lastSelected;
    }

    @Override
    public String toString() {
        // The text leaves out uri, cameraType and both selection marks, so two entries that differ
        // only in those print the same.
        return "FileInfo{name=" + name + ", path=" + path + ", video=" + video + ", size=" + size
                + ", createTime=" + createTime + ", duration=" + duration + "}";
    }
}
