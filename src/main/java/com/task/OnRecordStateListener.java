/*
 * prepare calls onPrepared, or onError when the file cannot be opened; close calls onStop, or
 * onError when nothing was written.
 */
package com.task;

/**
 * Hears how a {@link VideoRecord} goes: ready to take frames, finished with its file, or failed.
 */
public interface OnRecordStateListener {
    void onPrepared();

    void onStop(String filePath);

    void onError(String message);
}
