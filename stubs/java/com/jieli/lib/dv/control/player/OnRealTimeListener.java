// Stand-in for the camera SDK's live-stream listener (com.jieli.lib.dv.control): the SDK cannot be had.
package com.jieli.lib.dv.control.player;

/** Hears the frames and state of a RealtimeStream. */
public interface OnRealTimeListener {
    void onVideo(int type, int channel, byte[] data, long sequence, long timestamp);

    void onAudio(int type, int channel, byte[] data, long sequence, long timestamp);

    void onStateChanged(int state);

    void onError(int code, String message);
}
