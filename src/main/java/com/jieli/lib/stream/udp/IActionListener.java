/*
 * Callback that receives either a typed success result or an error code with its message.
 */
package com.jieli.lib.stream.udp;

public interface IActionListener<T> {
    void onSuccess(T t);

    void onError(int errorCode, String errorMsg);
}
