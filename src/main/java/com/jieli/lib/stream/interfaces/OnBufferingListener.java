/*
 * Single callback receiving whether buffering is in progress.
 */
package com.jieli.lib.stream.interfaces;

/**
 * 缓冲监听器.
 */
public interface OnBufferingListener {
    void onBuffering(boolean isBuffering);
}
