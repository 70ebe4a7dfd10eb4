// Stand-in for the WF_VCodec JNI binding (a native H.264 decoder that cannot be had here): it keeps
// decoder handles, but decodes nothing, so every decode reports failure and an empty picture.
package com.utility;

public class WF_VCodec {
    private static int nextHandle = 1;

    public static void WFVC_Init() {
    }

    public static void WFVC_Uninit() {
    }

    /** Puts a new decoder handle into handle[0]. */
    public static synchronized int WFVC_Create(int[] handle) {
        handle[0] = nextHandle++;
        return 0;
    }

    public static int WFVC_Destroy(int[] handle) {
        handle[0] = -1;
        return 0;
    }

    /**
     * Would decode in[0..length) into out as I420 and write its size, width and height; this one
     * writes an empty picture (size, width and height 0) and returns -1.
     */
    public static int WFVC_Decode(int handle, byte[] in, int length, byte[] out, int[] outSize,
                                  int[] yStride, int[] uStride, int[] vStride, int[] frameType,
                                  int[] width, int[] height) {
        outSize[0] = 0;
        width[0] = 0;
        height[0] = 0;
        return -1;
    }
}
