/*
 * Frames arrive as raw byte arrays; video adds resolution type and channel.
 */
package com.jieli.lib.stream.interfaces;

/**
 * 实时流监听器: the live stream's frames, from AVPlayer.
 */
public interface OnRTStreamListener {
    void onVideo(byte[] data, int resolutionType, int channel);

    void onAudio(byte[] data);

    void onPhoto(byte[] data);
}
