/*
 * Lazily creates one DeviceClient shared by every caller, both methods holding the class lock. A
 * reference taken before release() still points at the released client, so fetch it again
 * afterwards.
 */
package com.fh.util;

import com.jieli.lib.dv.control.DeviceClient;

/**
 * Holds the one command client of the HD camera link.
 */
public class ClientManager {
    private static DeviceClient sClient;

    public static synchronized DeviceClient getClient() {
        if (sClient == null) {
            sClient = new DeviceClient();
        }
        return sClient;
    }

    /** Closes the link and drops the client; the next getClient() makes a new one. */
    public static synchronized void release() {
        if (sClient != null) {
            sClient.release();
            sClient = null;
        }
    }
}
