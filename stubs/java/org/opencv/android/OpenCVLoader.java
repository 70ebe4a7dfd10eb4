// Stand-in for OpenCV's Android loader (org.opencv.android): the app bundles no Android build of
// OpenCV here, so initDebug loads the desktop natives of org.openpnp:opencv instead.
package org.opencv.android;

public class OpenCVLoader {

    /** Loads the OpenCV natives into this class loader; false when they cannot be loaded. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }
}
