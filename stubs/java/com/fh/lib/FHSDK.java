// Stand-in for the FH camera SDK (com.fh.lib.FHSDK, backed by its native library): its device
// search. There is no FH camera here, so a search finds no device.
package com.fh.lib;

public class FHSDK {

    /** Opens a search and returns its handle. */
    public static int searchDev() {
        return 1;
    }

    /** 0 when the next device was written into result; here there is never one. */
    public static int searchNextDev(int handle, Define.DevSearch result) {
        return -1;
    }

    public static void searchDevClose(int handle) {
    }
}
