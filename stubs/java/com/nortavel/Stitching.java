// Stand-in for the stitching of the app's native library libopencvjni.so (com.nortavel.openCVJni):
// stubs/native/opencvjni.c hands addImage, stitchImageStart and stitchImageRelease to this class,
// which keeps a copy of each frame and stitches them with OpenCV's Stitcher in panorama mode
// (org.bytedeco:opencv). Detection stays in the native stand-in and finds nothing.
package com.nortavel;

import org.bytedeco.opencv.opencv_core.MatVector;
import org.bytedeco.opencv.opencv_stitching.Stitcher;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.List;

import static org.bytedeco.opencv.global.opencv_core.CV_8UC3;

public class Stitching {
    private static final List<org.bytedeco.opencv.opencv_core.Mat> frames = new ArrayList<>();

    /** The caller's Mat at addr; it stays the caller's (org.opencv's Mat(long) would free it). */
    private static class Borrowed extends Mat {
        Borrowed(long addr) {
            super(addr);
        }

        @Override
        protected void finalize() {
        }
    }

    /** Keeps a copy of the 3-channel frame at addr; 0. */
    static synchronized int addImage(long addr) {
        Mat m = new Borrowed(addr);
        byte[] pixels = new byte[m.rows() * m.cols() * 3];
        m.get(0, 0, pixels);
        org.bytedeco.opencv.opencv_core.Mat copy = new org.bytedeco.opencv.opencv_core.Mat(m.rows(), m.cols(), CV_8UC3);
        copy.data().put(pixels);
        frames.add(copy);
        return 0;
    }

    /** Stitches the kept frames and src into dst (3-channel); the Stitcher's status, 0 when it stitched. */
    static synchronized int stitchImageStart(long src, long dst) {
        addImage(src);
        org.bytedeco.opencv.opencv_core.Mat pano = new org.bytedeco.opencv.opencv_core.Mat();
        int status = Stitcher.create(Stitcher.PANORAMA)
                .stitch(new MatVector(frames.toArray(new org.bytedeco.opencv.opencv_core.Mat[0])), pano);
        if (status == Stitcher.OK) {
            byte[] pixels = new byte[pano.rows() * pano.cols() * 3];
            pano.data().get(pixels);
            Mat out = new Borrowed(dst);
            out.create(pano.rows(), pano.cols(), CvType.CV_8UC3);
            out.put(0, 0, pixels);
        }
        return status;
    }

    /** Forgets the kept frames. */
    static synchronized void stitchImageRelease() {
        frames.clear();
    }
}
