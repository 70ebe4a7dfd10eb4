/*
 * Callback interface whose two methods each receive an android.os.Message.
 */
package com.fh.util;

import android.os.Message;

public interface MsgCallback {
    void onCallback(Message msg);

    void onReset(Message msg);
}
