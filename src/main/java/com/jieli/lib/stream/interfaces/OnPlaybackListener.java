/*
 * Media callbacks carry raw bytes plus a download flag; thumbnails add a millisecond time.
 */
package com.jieli.lib.stream.interfaces;

/**
 * 回放监听器: StreamPlayer's playback and thumbnail data.
 */
public interface OnPlaybackListener {
    void onVideo(byte[] data, boolean isDownloading);

    void onAudio(byte[] data, boolean isDownloading);

    void onThumbnail(byte[] data, long timeMs, boolean isLast);

    void onPlayFile(String fileName);
}
