/*
 * Turns queued raw frames into OpenCV Mats through three threads joined by bounded queues. addData
 * feeds the cache queue; run() copies each IntBuffer into an ARGB_8888 Bitmap and passes it on;
 * the adjust thread either reshapes the Bitmap with BitmapUtil (when iSMVmode is set) or converts
 * it straight to a Mat; the process thread converts, or flips and resizes, the result and hands it
 * to the listener's onSuccess. setScale should run before start so the target size and scales are
 * set. After stopThread, each stage ends only once its input queue is empty and the stage before
 * it has ended, and the last stage then signals the end with onError(0, " ").
 */
package com.raltenia.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fh.beans.StreamInfo;
import com.fh.hdutil.BitmapUtil;
import com.jieli.lib.stream.udp.IActionListener;
import com.raltenia.rxdrone.MainApplication;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * 处理图像的线程
 */
public class RenderImageThread extends Thread {

    public static final int NO_ERROR_END_FLAG = 1580;
    public static final int ERROR_RAW_DATA_EMPTY = 1584;
    public static final int ERROR_ZOOM_DATA_EXCEPTION = 1585;
    /**
     * Both worker loops read this flag on every pass, so changing it mid-stream sends later frames
     * down the other path, while frames already in the other path's queue wait until it flips
     * back.
     */
    public static boolean iSMVmode = false;
    public static boolean isRev = true;
    Point pointCenter = new Point(960, 540);
    /**
     * Set by setScale and passed to BitmapUtil only on the iSMVmode path.
     */
    float widthScale = 1;
    float heightScale = 1;
    float widthV = 0;
    float heightV = 0;
    /**
     * Target output size for both worker threads; zero until setScale is called.
     */
    int dstWidthV = 0;
    int dstHeightV = 0;
    private Size dsize = new Size(dstWidthV, dstHeightV);
    private boolean adjustRunning = false;
    private boolean processRunning = false;
    /**
     * isStopThread asks run() to finish; isThreadActive stays true from start until run() ends and
     * is how the workers learn the first stage is done; isWaiting tells producers that run() is
     * parked in wait().
     */
    private volatile boolean isStopThread;
    private volatile boolean isThreadActive;
    private volatile boolean isWaiting;
    /**
     * Queue bounds: put() on each queue blocks its producer once that queue is full.
     */
    private final LinkedBlockingQueue<StreamInfo> mCacheQueue = new LinkedBlockingQueue<>(50);
    private final LinkedBlockingQueue<StreamInfo> mStreamBQueue = new LinkedBlockingQueue<>(200);
    private final LinkedBlockingQueue<Bitmap> mBitmapQueue = new LinkedBlockingQueue<>(50);
    private final LinkedBlockingQueue<Mat> mMatQueue = new LinkedBlockingQueue<>(220);
    private Handler mMainHandler;
    Paint mPaint2;

    private IActionListener<Mat> zoomResultCallBack;

    public RenderImageThread(IActionListener<Mat> callback) {
        mMainHandler = new Handler(Looper.getMainLooper());
        this.zoomResultCallBack = callback;
        mPaint2 = new Paint();
        mPaint2.setFilterBitmap(true);
        mPaint2.setDither(true);
        mPaint2.setAntiAlias(true);
    }

    /**
     * Returns false after stopThread, or if interrupted while blocked on a full queue (50 frames).
     * To notify, the caller must take the monitor that run() holds except while inside wait().
     */
    public boolean addData(StreamInfo data) {
        boolean ret = false;
        if (!isStopThread) {
            try {
                mCacheQueue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return ret;
            }
            if (isWaiting) {
                synchronized (mCacheQueue) {
                    mCacheQueue.notify();
                }
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public synchronized void start() {
        // Flags are set before super.start so run() enters its loop and the workers do not see an
        // inactive pipeline and quit at once.
        isThreadActive = true;
        isStopThread = false;
        super.start();
        // The adjust thread starts before the process thread; both poll their queues independently
        // of run().
        startProcessThread_();
        startProcessThread();
    }

    /**
     * 停止线程
     */
    public synchronized void stopThread() {
        // Only raises the flag: run() checks it only when the cache queue is empty, so frames
        // already queued are still converted before it exits.
        isStopThread = true;
        if (isWaiting) {
            synchronized (mCacheQueue) {
                mCacheQueue.notify();
            }
        }
    }

    @Override
    public void run() {
        // The monitor is held for the whole loop and released only inside wait().
        synchronized (mCacheQueue) {
            while (isThreadActive) {
                long run_t = System.currentTimeMillis();
                if (!mCacheQueue.isEmpty()) {
                    isWaiting = false;

                    StreamInfo rawDataInfo = mCacheQueue.poll();
                    if (rawDataInfo != null) {
                        IntBuffer buffer = rawDataInfo.getBuffer();
                        rawDataInfo.clearBuffer();
                        if (buffer != null) {

                            Bitmap bmp = Bitmap.createBitmap(rawDataInfo.getWidth(), rawDataInfo.getHeight(), Bitmap.Config.ARGB_8888);
                            ((Buffer) buffer).rewind();
                            bmp.copyPixelsFromBuffer(buffer);

                            try {
                                // put blocks once 200 frames are waiting, stalling this stage
                                // while it still holds the monitor.
                                mStreamBQueue.put(new StreamInfo(bmp, rawDataInfo.getAngle(), rawDataInfo.getScale(), rawDataInfo.getTranslateW(), rawDataInfo.getTranslateH()));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // Re-checks the queue without waiting, so a backlog drains fully before the
                    // thread parks.
                    continue;
                }

                try {
                    isWaiting = true;

                    if (!isStopThread) {
                        // Woken by the notify in addData or stopThread; the loop then re-checks
                        // the queue and the stop flag.
                        mCacheQueue.wait();
                    } else {
                        // Clearing isThreadActive here is what later lets the adjust and process
                        // threads end.
                        isThreadActive = false;
                        isWaiting = false;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        isWaiting = false;
        isThreadActive = false;
        // Discards any frames that arrived after the loop ended.
        if (mCacheQueue != null)
            mCacheQueue.clear();
    }


    /**
     * Posts to the main looper so the listener runs on the UI thread; does nothing if there is no
     * handler.
     */
    private void notifyResult(final Mat data) {
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (zoomResultCallBack != null) {
                        zoomResultCallBack.onSuccess(data);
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
                    if (zoomResultCallBack != null) {
                        zoomResultCallBack.onError(code, msg);
                    }
                }
            });
        }
    }

    public void setScale(float width, float height, int dstW, int dstH) {


        if (iSMVmode) {
            // Ratio truncated to three decimals: dstW 1280, width 1920 gives 666.67, cut to 666,
            // so widthScale is 0.666. Both branches compute it the same way.
            widthScale = (int) (dstW * 1000f / width) / 1000f;
            heightScale = (int) (dstH * 1000f / height) / 1000f;

        } else {

            widthScale = (int) (dstW * 1000f / width) / 1000f;
            heightScale = (int) (dstH * 1000f / height) / 1000f;

        }

        dsize = new Size(dstWidthV, dstHeightV);
        widthV = width;
        heightV = height;
        dstWidthV = dstW;
        dstHeightV = dstH;
    }

    /**
     * Counts frames in flight across all four stages, from raw data to finished Mats.
     */
    public int getSizeOfCache() {
        if (mBitmapQueue != null)
            return mBitmapQueue.size() + mStreamBQueue.size() + mCacheQueue.size() + mMatQueue.size();
        return 0;
    }


    private void startProcessThread_() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                adjustRunning = true;
                while (adjustRunning) {
                    long run_t = System.currentTimeMillis();
                    if (iSMVmode) {

                        if (!mStreamBQueue.isEmpty()) {
                            final StreamInfo streamInfo = mStreamBQueue.poll();
                            // Reshapes the frame to the target size using the frame's own
                            // translation, angle and scale together with the scales from setScale.
                            Bitmap mSBitmap = BitmapUtil.adjustPhotoSizeByC(streamInfo.getBitmap(), dstWidthV, dstHeightV, streamInfo.getTranslateW(), streamInfo.getTranslateH(), (int) streamInfo.getAngle(), streamInfo.getScale(), widthScale, heightScale, mPaint2, true);
                            try {
                                mBitmapQueue.put(mSBitmap);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The source bitmap is recycled once its adjusted version is queued.
                            streamInfo.recycleBitmap();

                        } else {
                            // Ends only when the queue is empty and run() has finished, so no
                            // frame is dropped at shutdown.
                            if (!isThreadActive) {
                                adjustRunning = false;
                            }
                        }
                    } else {
                        if (!mStreamBQueue.isEmpty()) {
                            final StreamInfo streamInfo = mStreamBQueue.poll();
                            Mat rgbMat = new Mat();
                            // bitmapToMat produces a four-channel RGBA Mat holding its own copy of
                            // the pixels.
                            Utils.bitmapToMat(streamInfo.getBitmap(), rgbMat);
                            try {
                                mMatQueue.put(rgbMat);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The broadcast asks for recording to stop when the Mat queue nears
                            // its 220 capacity, before put() would block.
                            if (mMatQueue.size() >= 200) {
                                Intent intentNet = new Intent();//创建Intent对象
                                intentNet.setAction("stop_record");//设置广播频道
                                MainApplication.getApplication().sendBroadcast(intentNet);
                            }

                            // Safe to recycle here because the Mat already holds a copy of the
                            // pixels.
                            streamInfo.recycleBitmap();
                        } else {
                            if (!isThreadActive) {
                                adjustRunning = false;
                            } else {
                                // Short pause so an empty queue does not busy-spin on this path.
                                SystemClock.sleep(10);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    private void startProcessThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                processRunning = true;
                while (processRunning) {


                    long run_t = System.currentTimeMillis();

                    if (iSMVmode) {
                        if (!mBitmapQueue.isEmpty()) {
                            Bitmap sBitmap = mBitmapQueue.poll();

                            Mat rgbMat = new Mat();
                            Utils.bitmapToMat(sBitmap, rgbMat);
                            // Called directly on this worker thread, not posted to the main
                            // looper; the bitmap is recycled after because the Mat keeps its own
                            // pixels.
                            zoomResultCallBack.onSuccess(rgbMat);
                            sBitmap.recycle();
                            System.gc();
                        } else {
                            // The last stage stops only when its queue is empty and both earlier
                            // stages have ended; onError(0, " ") then serves as the end-of-stream
                            // signal.
                            if (!isThreadActive && !adjustRunning) {
                                processRunning = false;
                                zoomResultCallBack.onError(0, " ");
                            } else {
                                SystemClock.sleep(10);
                            }
                        }

                    } else {
                        if (!mMatQueue.isEmpty()) {
                            Mat mat = mMatQueue.poll();
                            Mat flipMat = new Mat(dstWidthV, dstHeightV, CvType.CV_8UC3);
                            Mat temp = new Mat(dstWidthV, dstHeightV, CvType.CV_8UC3);
                            // Flip code 0 mirrors rows top to bottom; the source Mat is released
                            // right after, since only flipMat is used from here.
                            Core.flip(mat, flipMat, 0);
                            mat.release();


                            // Scales to dstWidthV by dstHeightV; temp is not released here, so the
                            // listener owns it once onSuccess returns.
                            Imgproc.resize(flipMat, temp, new org.opencv.core.Size(dstWidthV, dstHeightV));
                            zoomResultCallBack.onSuccess(temp);
                            flipMat.release();
                        } else {
                            if (!isThreadActive && !adjustRunning) {
                                processRunning = false;
                                // Same end-of-stream signal as the other path.
                                zoomResultCallBack.onError(0, " ");
                            }
                        }
                    }


                }
            }
        }).start();
    }

}
