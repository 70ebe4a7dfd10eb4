/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package com.jieli.lib.stream.tools;

/**
 * Thrown by the players' native methods.
 */
public class AVPlayerException extends Exception {
    public AVPlayerException(String message) {
        super(message);
    }
}
