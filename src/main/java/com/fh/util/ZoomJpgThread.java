/*
 * Resizes one JPEG byte array on a background thread and saves the result as a file. run checks
 * the inputs, scales the image with BitmapUtil.zoomImg, re-encodes it as JPEG and writes it with
 * BufChangeHex.byte2File. It reports the saved path, or an error code (1 bad parameters, 2 scaling
 * failed, 3 write failed), to the listener on the main thread. Each instance handles exactly one
 * image.
 */
package com.fh.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fh.hdutil.BitmapUtil;
import com.jieli.lib.stream.udp.IActionListener;

import java.io.ByteArrayOutputStream;

public class ZoomJpgThread extends Thread {
    private byte[] data;
    private String savePath;
    private String fileName;
    private int zoomWidth;
    private int zoomHeight;

    private IActionListener<String> mActionListener;
    private Handler mMainHandler;

    public ZoomJpgThread(byte[] data, String savePath, String fileName, int zoomWidth, int zoomHeight, IActionListener<String> listener) {
        this.data = data;
        this.savePath = savePath;
        this.fileName = fileName;
        this.zoomWidth = zoomWidth;
        this.zoomHeight = zoomHeight;
        this.mActionListener = listener;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        // Rejects null or empty data and an empty path or file name with code 1 before any
        // decoding.
        if (data == null || data.length <= 0 || TextUtils.isEmpty(savePath) || TextUtils.isEmpty(fileName)) {
            notifyErrorEvent(1, "params is error.");
            return;
        }
        Bitmap dscDataBmp = BitmapUtil.zoomImg(data, zoomWidth, zoomHeight);
        if (dscDataBmp != null) {
            // Re-encoded as JPEG at quality 100, whatever the source's compression was.
            byte[] resultData = bitmap2bytes(dscDataBmp);
            if (BufChangeHex.byte2File(resultData, savePath, fileName)) {
                // The reported path is savePath + "/" + fileName; for example, "/sdcard/dcim" and
                // "a.jpg" give "/sdcard/dcim/a.jpg".
                String saveFilePath = savePath + "/" + fileName;
                notifyResult(saveFilePath);
            } else {
                notifyErrorEvent(3, "save file failed.");
            }
            // The bitmap is recycled after the write attempt, whether or not it succeeded, so it
            // must not be touched afterwards.
            dscDataBmp.recycle();
        } else {
            notifyErrorEvent(2, "zoom image failed.");
        }
    }

    /**
     * Delivers on the main looper, and only when a listener is set at delivery time.
     */
    private void notifyResult(final String path) {
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mActionListener != null) {
                        mActionListener.onSuccess(path);
                    }
                }
            });
        }
    }

    private void notifyErrorEvent(final int code, final String msg) {
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mActionListener != null) {
                        mActionListener.onError(code, msg);
                    }
                }
            });
        }
    }

    /**
     * Returns null only for a null bitmap. The whole image is encoded in memory before it is
     * written.
     */
    private byte[] bitmap2bytes(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
}
