// Stand-in for com.utility.MatUtil (a JNI helper that cannot be had here), doing its plain work in
// Java: it copies the Y plane of a YUV frame into a one-channel OpenCV Mat.
package com.utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.opencv.core.Mat;

public class MatUtil {
    /**
     * Java views of the callers' native Mats, by address. A view frees its native Mat when it is
     * collected, so each is kept here for good and never collected.
     */
    private static final Map<Long, Mat> VIEWS = new HashMap<>();

    /** Fills the height x width grey Mat at matNativeObj with the first width*height bytes of yuv. */
    public static synchronized void getMat(byte[] yuv, int width, int height, long matNativeObj) {
        Mat view = VIEWS.get(matNativeObj);
        if (view == null) {
            view = new Mat(matNativeObj);
            VIEWS.put(matNativeObj, view);
        }
        view.put(0, 0, Arrays.copyOf(yuv, width * height));
    }
}
