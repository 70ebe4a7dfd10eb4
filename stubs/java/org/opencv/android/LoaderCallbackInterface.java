// Stand-in for OpenCV's Android loader callback (org.opencv.android): the members the app calls.
package org.opencv.android;

/**
 * Lacks onPackageInstall and OpenCV's other status codes.
 */
public interface LoaderCallbackInterface {
    /** OpenCV initialization finished successfully. */
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
