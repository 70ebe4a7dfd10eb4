/*
 * Callbacks that deliver raw GPS data bytes or an error code with message.
 */
package com.task;

public abstract interface IGpsListener
{
    public abstract void onError(int errorCode, String message);

    public abstract void onGpsResult(byte[] data);
}
