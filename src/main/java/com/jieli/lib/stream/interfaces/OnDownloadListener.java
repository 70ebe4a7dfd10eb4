/*
 * A progress of 0.25 means a quarter done, 25 percent.
 */
package com.jieli.lib.stream.interfaces;

/**
 * 下载监听器: progress from 0 to 1, then completion.
 */
public interface OnDownloadListener {
    void onProgress(float progress);

    void onCompletion();
}
