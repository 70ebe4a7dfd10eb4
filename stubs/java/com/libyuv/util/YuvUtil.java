// Stand-in for the libyuv JNI wrapper (com.libyuv.util.YuvUtil): the conversions the app calls,
// done in Java. Frames are 4:2:0 with even width and height; I420 is Y, U, V planes, NV12 is Y then
// interleaved UV, NV21 is Y then interleaved VU, ARGB is libyuv's B, G, R, A byte order.
package com.libyuv.util;

public class YuvUtil {

    public static void yuvI420ToNV12(byte[] i420Src, byte[] nv12Dst, int width, int height) {
        i420ToSemiPlanar(i420Src, nv12Dst, width, height, 0);
    }

    public static void yuvI420ToNV21(byte[] i420Src, byte[] nv21Dst, int width, int height) {
        i420ToSemiPlanar(i420Src, nv21Dst, width, height, 1);
    }

    /** stride: pixels in one source row (at least width). */
    public static void ARGBToNV12(byte[] argbSrc, byte[] nv12Dst, int stride, int width, int height) {
        int ySize = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * stride + x) * 4;
                nv12Dst[y * width + x] = (byte) (((66 * (argbSrc[p + 2] & 0xff) + 129 * (argbSrc[p + 1] & 0xff)
                        + 25 * (argbSrc[p] & 0xff) + 128) >> 8) + 16);
            }
        }
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int r = 0, g = 0, b = 0;
                for (int k = 0; k < 4; k++) { // the 2x2 block this chroma sample covers
                    int p = ((2 * y + k / 2) * stride + 2 * x + k % 2) * 4;
                    b += argbSrc[p] & 0xff;
                    g += argbSrc[p + 1] & 0xff;
                    r += argbSrc[p + 2] & 0xff;
                }
                r /= 4; g /= 4; b /= 4;
                int uv = ySize + y * width + 2 * x;
                nv12Dst[uv] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                nv12Dst[uv + 1] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
    }

    /** vFirst 0 interleaves U then V (NV12), 1 V then U (NV21). */
    private static void i420ToSemiPlanar(byte[] src, byte[] dst, int width, int height, int vFirst) {
        int ySize = width * height, uvSize = ySize / 4;
        System.arraycopy(src, 0, dst, 0, ySize);
        for (int i = 0; i < uvSize; i++) {
            dst[ySize + 2 * i + vFirst] = src[ySize + i];
            dst[ySize + 2 * i + 1 - vFirst] = src[ySize + uvSize + i];
        }
    }
}
