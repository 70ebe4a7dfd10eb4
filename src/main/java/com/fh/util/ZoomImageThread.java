/*
 * Background consumer that resizes queued stream frames and hands them to a listener on the main
 * thread. Callers feed StreamInfo items through addData. run drains the queue on this thread,
 * scales type-2 payloads with BitmapUtil and recompresses them, and passes other types through
 * unchanged. Results and errors are posted to the main looper in order. start must come before
 * data is useful. stopThread lets the loop finish what is already queued, after which an end event
 * is posted and the queue is cleared.
 */
package com.fh.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.fh.beans.StreamInfo;
import com.fh.hdutil.BitmapUtil;
import com.jieli.lib.stream.udp.IActionListener;

import java.util.concurrent.LinkedBlockingQueue;

public class ZoomImageThread extends Thread {
    /**
     * Filled by addData on callers' threads and drained by run. Its monitor also guards the
     * wait/notify handshake.
     */
    private final LinkedBlockingQueue<StreamInfo> mCacheQueue = new LinkedBlockingQueue<>();
    /**
     * isThreadActive keeps run looping. isStopThread makes addData refuse new items and lets run
     * exit once the queue is empty.
     */
    private volatile boolean isThreadActive, isStopThread;
    /**
     * Becomes true once more than 50 items remain after a poll. Only the start of run resets it.
     */
    private boolean canFinish = false;
    /**
     * Set by run just before it waits, so producers only take the monitor and notify when the
     * consumer may be asleep.
     */
    private volatile boolean isWaiting;
    private int zoomWidth;
    private int zoomHeight;
    private IActionListener<StreamInfo> zoomResultCallBack;
    private Handler mMainHandler;

    public ZoomImageThread(int zoomWidth, int zoomHeight, IActionListener<StreamInfo> listener) {
        this.zoomWidth = zoomWidth;
        this.zoomHeight = zoomHeight;
        this.zoomResultCallBack = listener;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns false after stopThread or if put is interrupted. put relies on the queue's own
     * locks, but the notify block needs the monitor, which run holds except inside wait(). A
     * producer can therefore block here while a frame is being scaled.
     */
    public boolean addData(StreamInfo data) {
        if (!isStopThread){
            try {
                mCacheQueue.put(data);
                System.out.println("+++++++++++++++++拥有的数量:"+mCacheQueue.size());
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            if (isWaiting) {
                synchronized (mCacheQueue) {
                    mCacheQueue.notify();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The flags are set before super.start so run sees an active, unstopped loop from its very
     * first check.
     */
    @Override
    public synchronized void start() {
        isThreadActive = true;
        isStopThread = false;
        super.start();
    }

    /**
     * Does not halt processing at once. run keeps draining queued items and breaks only when it
     * finds the queue empty with this flag set.
     */
    public synchronized void stopThread() {
        isStopThread = true;
        if (isWaiting) {
            synchronized (mCacheQueue) {
                mCacheQueue.notify();
            }
        }
    }

    @Override
    public void run() {
        StreamInfo rawDataInfo;
        // The monitor is held for the whole loop and released only inside wait().
        synchronized (mCacheQueue) {
            canFinish = false;
            while (isThreadActive) {
                if (mCacheQueue.isEmpty()) {
                    try {
                        isWaiting = true;
                        if (!isStopThread) {
                            mCacheQueue.wait();
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue ;
                }
                isWaiting = false;
                rawDataInfo = mCacheQueue.poll();
                // Once the backlog has exceeded 50, each later poll that empties the queue also
                // posts a null success result, ahead of the result for the polled item.
                if (mCacheQueue.size() > 50) {
                    canFinish = true;
                }
                if (canFinish && mCacheQueue.isEmpty()) {
                    notifyResult(null);
                }
                // A null entry is reported as ERROR_RAW_DATA_EMPTY and skipped. A null payload is
                // skipped without any event.
                if (rawDataInfo == null){
                    notifyErrorEvent(ERROR_RAW_DATA_EMPTY, "raw data is empty.");
                    continue ;
                }
                byte[] rawData = rawDataInfo.getData();
                if (null == rawData){
                    continue ;
                }
                // type 2 is JPEG data that gets scaled; anything else is passed through
                if (rawDataInfo.getType() == 2) {
                    Bitmap dscDataBmp = BitmapUtil.zoomImg(rawData, zoomWidth, zoomHeight);
                    if (null != dscDataBmp){
                        byte[] descData = BitmapUtil.bitmapCompress(dscDataBmp);
                        // The scaled frame keeps the source type and carries the target width and
                        // height.
                        StreamInfo streamInfo = new StreamInfo(rawDataInfo.getType(), zoomWidth, zoomHeight, descData);
                        notifyResult(streamInfo);
                    } else {
                        // On a scaling failure the error is reported, and the unscaled original is
                        // still delivered as a result.
                        notifyErrorEvent(ERROR_ZOOM_DATA_EXCEPTION, "zoom data has exception.");
                        notifyResult(rawDataInfo);
                    }
                } else {
                    notifyResult(rawDataInfo);
                }
            }
        }

        // Posted after the loop breaks to mark the end for the listener, even though it arrives
        // through onError. Leftover items are then discarded.
        notifyErrorEvent(NO_ERROR_END_FLAG, "end_flag");
        isWaiting = false;
        isThreadActive = false;
        if (null != mCacheQueue) {
            mCacheQueue.clear();
        }
    }

    /**
     * Callbacks run on the main looper in posting order. The listener is read when the callback
     * runs, and nothing is posted without a handler.
     */
    private void notifyResult(StreamInfo data) {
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

    public static final int NO_ERROR_END_FLAG = 0x062C;
    public static final int ERROR_RAW_DATA_EMPTY = 0x0630;
    /**
     * Equals 0x0631.
     */
    public static final int ERROR_ZOOM_DATA_EXCEPTION = 0x0630 + 1;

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
}
