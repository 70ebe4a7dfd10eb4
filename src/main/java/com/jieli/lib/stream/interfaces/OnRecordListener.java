/*
 * Completion reports success and completeness separately; errors carry a numeric code and message.
 */
package com.jieli.lib.stream.interfaces;

/**
 * 录制监听器: AVIStreamer's recording events.
 */
public interface OnRecordListener {
    void onStart(String filePath);

    void onCompletion(String filePath, boolean success, boolean complete);

    void onError(int code, String message);
}
