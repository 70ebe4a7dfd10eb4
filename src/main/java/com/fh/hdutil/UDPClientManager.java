/*
 * Lazily creates one DeviceClient per process, guarded by the class lock; release() releases it
 * and clears the field, so the next getClient() builds a new one.
 */
package com.fh.hdutil;

import com.jieli.lib.dv.control.DeviceClient;

/**
 * Holds the client of the HD link's second (control-data) channel, the twin of
 * com.fh.util.ClientManager.
 */
public class UDPClientManager {
    private static DeviceClient sClient;

    public static synchronized DeviceClient getClient() {
        if (sClient == null) {
            sClient = new DeviceClient();
        }
        return sClient;
    }

    public static synchronized void release() {
        if (sClient != null) {
            sClient.release();
            sClient = null;
        }
    }
}
