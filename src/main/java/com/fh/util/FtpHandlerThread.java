/*
 * A named HandlerThread; its constructor passes only the name on, and a looper for posting work
 * exists only after start().
 */
package com.fh.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.raltenia.rxdrone.MainApplication;

/**
 * The settings screen's worker thread for its FTP jobs (firmware uploads through
 * com.fh.hdutil.FTPClientUtil). The screen starts it and gives it its context, application and
 * UI handler; it posts no job to it (its update button does nothing), so none of them is kept.
 */
public class FtpHandlerThread extends HandlerThread {

    public FtpHandlerThread(String name, Context context, MainApplication application) {
        super(name);
    }

    public void setUIHandler(Handler handler) {
    }
}
