// Stand-in for OpenCV's Android loader callback base (org.opencv.android): the app overrides
// onManagerConnected and calls it itself once initDebug has loaded the natives.
package org.opencv.android;

import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    /**
     * Drops the context, which OpenCV's own class keeps for its error dialogs.
     */
    public BaseLoaderCallback(Context AppContext) {
    }

    /** A status other than SUCCESS: there is no OpenCV Manager here to report it to. */
    @Override
    public void onManagerConnected(int status) {
    }
}
