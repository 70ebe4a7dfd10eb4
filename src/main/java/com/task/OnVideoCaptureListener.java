/*
 * A saved photo brings onSuccess then onCompleted, a panorama frame onSuccess alone, and a decode
 * or save error onFailed.
 */
package com.task;

/**
 * Hears the result of a {@link VideoCapture}: the JPEG of a frame (photo true for a photo, false
 * for a panorama frame), the path of a saved photo, or a failure.
 */
public interface OnVideoCaptureListener {
    void onSuccess(byte[] jpeg, boolean photo);

    void onCompleted(String path);

    void onFailed();
}
