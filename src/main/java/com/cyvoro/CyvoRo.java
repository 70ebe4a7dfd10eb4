/*
 * Feeds frames to a native image stitcher and saves the stitched result as an image file. Each
 * frame, given as an RGBA Mat or a Bitmap, is converted to three-channel RGB, and its native
 * address is passed to openCVJni.addImage. finishStitcher hands the last frame to
 * stitchImageStart, which fills an empty result Mat. That Mat is then turned into an ARGB_8888
 * Bitmap and written out through AppUtils.bitmapToFile. stitchImageRelease is the separate call
 * into the native release routine.
 */
package com.cyvoro;

import android.content.Context;
import android.graphics.Bitmap;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.nortavel.openCVJni;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class CyvoRo {
    /**
     * Drops the alpha channel into a new CV_8UC3 Mat before adding the frame; the int code
     * returned by stitchImage is discarded here.
     */
    public void setImage(Mat mat_src, int width, int height) {
        Mat mRgba = new Mat(width, height, CvType.CV_8UC3);
        Imgproc.cvtColor(mat_src, mRgba, Imgproc.COLOR_RGBA2RGB);
        stitchImage(mRgba.getNativeObjAddr());
    }

    /**
     * The true flag asks OpenCV to undo premultiplied alpha. Only a Mat with positive size and a
     * nonzero type is forwarded, and the bitmap is recycled only on that path, so callers must not
     * draw it afterwards.
     */
    public void setImage(Bitmap bitmap) {
        Mat mat_src = new Mat(bitmap.getWidth(), bitmap.getHeight(),
                CvType.CV_8UC3);
        Utils.bitmapToMat(bitmap, mat_src, true);
        if (mat_src.cols() > 0 && mat_src.rows() > 0
                && !(mat_src.size().width <= 0)
                && !(mat_src.size().height <= 0) && !(mat_src.type() == 0)) {
            setImage(mat_src, bitmap.getWidth(), bitmap.getHeight());
            bitmap.recycle();
        }
    }

    /**
     * Returns 0 when stitching and saving both succeed, -1 when stitching succeeded but the file
     * write failed, and otherwise the nonzero native code unchanged.
     */
    public int finishStitcher(Mat mat_src, int width, int height, String outputVideoUrl,String name,Context mContext) {
        Mat newMat = new Mat();
        Mat mRgba = new Mat(width, height, CvType.CV_8UC3);
        Imgproc.cvtColor(mat_src, mRgba, Imgproc.COLOR_RGBA2RGB);

        boolean success = false;
        // newMat starts empty; the native call writes the stitched image into it through its
        // address.
        int errir_type = stitchImageStart(mRgba.getNativeObjAddr(),newMat.getNativeObjAddr());
        Dbug.e("CyvoRo","errir type:"+errir_type);
        if(errir_type == 0){
            // The Bitmap takes its size from the stitched Mat, not from the width and height
            // parameters.
            Bitmap bitmap = Bitmap.createBitmap(newMat.width(), newMat.height(),
                    Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(newMat, bitmap);
            success = AppUtils.bitmapToFile(mContext,bitmap,outputVideoUrl, name,99);
            bitmap.recycle();
            if(success){
                errir_type = 0;
            } else {
                errir_type = -1;//存图失败
            }
        }
        return  errir_type;
    }


    /**
     * Recycles the bitmap after copying it into a Mat and before delegating to the Mat overload.
     */
    public int finishStitcher(Bitmap bitmap, String outputVideoUrl,String name,Context mContext) {
        Mat mat_src = new Mat(bitmap.getWidth(), bitmap.getHeight(),
                CvType.CV_8UC3);
        Utils.bitmapToMat(bitmap, mat_src, true);
        bitmap.recycle();
        if (mat_src.cols() > 0 && mat_src.rows() > 0
                && !(mat_src.size().width <= 0)
                && !(mat_src.size().height <= 0) && mat_src.type() == 0) {
        }
        return finishStitcher(mat_src, bitmap.getWidth(), bitmap.getHeight(),outputVideoUrl,name,mContext);
    }



    /**
     * Returns the native addImage code unchanged.
     */
    public static int stitchImage(long srcMat) {
        return openCVJni.addImage(srcMat);
    }

    /**
     * A 0 result is treated as success by finishStitcher.
     */
    public static int stitchImageStart(long srcimage, long resultimage) {
        return openCVJni.stitchImageStart(srcimage,resultimage);
    }

    public static void stitchImageRelease() {
        openCVJni.stitchImageRelease();
    }
}
