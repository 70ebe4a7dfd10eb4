// Stand-in for OpenCV's Android Utils (org.opencv.android): copies pixels between an Android
// Bitmap and an OpenCV Mat in Java, as the Android build does in its native part.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    /**
     * Fills mat as CV_8UC4 RGBA of the bitmap's size. Android keeps ARGB_8888 pixels with their
     * colour premultiplied by alpha; they stay so unless unPremultiplyAlpha is set.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], a = p >>> 24;
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            if (!unPremultiplyAlpha && bmp.isPremultiplied()) {
                r = r * a / 255; g = g * a / 255; b = b * a / 255;
            }
            rgba[i * 4] = (byte) r;
            rgba[i * 4 + 1] = (byte) g;
            rgba[i * 4 + 2] = (byte) b;
            rgba[i * 4 + 3] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** Copies a CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) mat into a bitmap of its size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        Mat rgbaMat = mat;
        if (mat.channels() == 1) {
            rgbaMat = new Mat();
            Imgproc.cvtColor(mat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            rgbaMat = new Mat();
            Imgproc.cvtColor(mat, rgbaMat, Imgproc.COLOR_RGB2RGBA);
        }
        int w = rgbaMat.cols(), h = rgbaMat.rows();
        byte[] rgba = new byte[w * h * 4];
        rgbaMat.get(0, 0, rgba);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (rgba[i * 4 + 3] & 0xff) << 24 | (rgba[i * 4] & 0xff) << 16
                    | (rgba[i * 4 + 1] & 0xff) << 8 | (rgba[i * 4 + 2] & 0xff);
        }
        // Android premultiplies these colours by alpha, so a translucent mat comes out darker than
        // with OpenCV's matToBitmap, which copies the bytes as they are. A mat smaller than the
        // bitmap fills only its top left corner, where OpenCV asserts that the sizes match.
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        if (rgbaMat != mat) rgbaMat.release();
    }
}
