/*
 * A checked exception that carries only a text message for its caller.
 */
package com.jieli.lib.stream.tools;

/**
 * Thrown by AVIStreamer's native methods.
 */
public class NativeException extends Exception {
    public NativeException(String message) {
        super(message);
    }
}
