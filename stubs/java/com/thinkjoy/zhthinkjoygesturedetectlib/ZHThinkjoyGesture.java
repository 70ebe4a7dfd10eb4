// Stand-in for the thinkjoy gesture library's detector (a closed vendor library with native
// models): it takes the frames the callers give it and reports no gesture in any of them.
package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class ZHThinkjoyGesture {
    private static ZHThinkjoyGesture instance;

    public static synchronized ZHThinkjoyGesture getInstance(Context context) {
        if (instance == null) instance = new ZHThinkjoyGesture();
        return instance;
    }

    /** The real library loads its models here; this one has none. */
    public void init() {
    }

    /** Adds the gestures found in the picture to result: none. Returns how many were added. */
    public int gestureDetect(Bitmap bitmap, List<GestureInfo> result) {
        return 0;
    }

    /** The same for a YUV frame of the given format and size. */
    public int gestureDetect(byte[] yuv, int format, int width, int height, List<GestureInfo> result) {
        return 0;
    }
}
