/*
 * One callback carrying the new state as an int code.
 */
package com.jieli.lib.stream.interfaces;

/**
 * 播放状态监听器: StreamPlayer.PlayState values.
 */
public interface OnPlayStateListener {
    void onStateChanged(int state);
}
