/*
 * Forwards each message to a Handler.Callback held only weakly, and drops the message once that
 * callback has been garbage-collected.
 */
package com.daldanex.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SafeHandler extends Handler {
    private WeakReference<Callback> mRef;

    public SafeHandler(Callback callback) {
        mRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = mRef.get();
        // A collected callback means the message is silently ignored.
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
