/*
 * A HandlerThread whose looper runs queued media jobs in order. tryToStartTask posts a job.
 * tryToStopTask aborts the job in progress through a shared flag and the live connection. release
 * empties the queue and stops reporting. Downloads stream into a .part file that is renamed only
 * when the whole body has arrived, so the final name never holds a partial file.
 */
package com.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.PathUtil;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.raltenia.bean.FileInfo;
import com.raltenia.bean.MediaTaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Works through the device's media files one job at a time on its own thread. A download
 * (OP_DOWNLOAD) fetches the file from the device's web server on port 8080 into the folder the
 * album reads downloads from. Each result goes to the UI handler as message 83 (the screen's
 * download case): arg1 is 1 on success and 0 on failure, obj is the downloaded file's path.
 */
public class MediaTask extends HandlerThread {
    private static final String TAG = "MediaTask";
    private static final int OP_DOWNLOAD = 163;
    private static final int MSG_DOWNLOADED = 83;
    private static final int HTTP_PORT = 8080;

    private Handler workHandler;
    private Handler uiHandler;
    /**
     * Both fields are shared with tryToStopTask on another thread, hence volatile; connection is
     * set only while a download is open.
     */
    private volatile HttpURLConnection connection;
    private volatile boolean stopped;

    /** The thread is named name; the folders come from PathUtil, so context is not kept. */
    public MediaTask(Context context, String name) {
        super(name);
    }

    public void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    @Override
    protected void onLooperPrepared() {
        workHandler = new Handler(getLooper());
    }

    /** Queues the job; it runs after the jobs before it. */
    public void tryToStartTask(final MediaTaskInfo taskInfo) {
        // Covers a call made before onLooperPrepared has run; getLooper waits for the looper, so
        // the thread must already be started.
        if (workHandler == null) workHandler = new Handler(getLooper());
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is reset at the start of every job, so a stop aimed at an earlier job
                // does not abort this one.
                stopped = false;
                // Operations other than OP_DOWNLOAD do no work and are reported as failures with a
                // null path.
                String path = taskInfo.getOp() == OP_DOWNLOAD ? download(taskInfo.getInfo()) : null;
                // The handler is read once, so release clearing the field mid-job only drops this
                // report.
                Handler handler = uiHandler;
                if (handler != null) {
                    handler.obtainMessage(MSG_DOWNLOADED, path != null ? 1 : 0, 0, path).sendToTarget();
                }
            }
        });
    }

    /** Aborts the job that is running. */
    public void tryToStopTask() {
        stopped = true;
        HttpURLConnection c = connection;
        // Disconnecting makes a blocked read fail with an IOException, so the download ends
        // without waiting for more data.
        if (c != null) c.disconnect();
    }

    /** Drops the jobs not yet started and stops reporting. */
    public void release() {
        uiHandler = null;
        // The job already running is not interrupted; with uiHandler null, its result is simply
        // not sent.
        if (workHandler != null) workHandler.removeCallbacksAndMessages(null);
    }

    /** Returns the downloaded file's path, or null when the download failed. */
    private String download(FileInfo info) {
        String dir = AppUtils.splicingFilePath(PathUtil.VERSION_PATH, AppUtils.checkCameraDir(info), "Download", null);
        File target = new File(dir, AppUtils.getDownloadFilename(info));
        File part = new File(dir, target.getName() + ".part");
        String url = AppUtils.formatUrl(ClientManager.getClient().getAddress(), HTTP_PORT, info.getPath());
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The copy loop ends at end of stream or when stopped is set, and both streams close
            // on any exit.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!stopped && (n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            // A stopped download returns null even if every byte arrived; otherwise the rename
            // must succeed for a path to be reported.
            return !stopped && part.renameTo(target) ? target.getPath() : null;
        } catch (IOException e) {
            Dbug.e(TAG, "download " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            connection = null;
            // After a successful rename the part file no longer exists; any leftover partial file
            // is deleted here, whether the job ended in a stop or an error.
            if (part.exists()) part.delete();
        }
    }
}
