package com.fh.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.raltenia.rxdrone.MainApplication;

/**
 * The settings screen's worker thread for its FTP jobs (firmware uploads through
 * com.fh.hdutil.FTPClientUtil), which report to the UI handler. The screen starts it and gives it
 * its handler; it posts no job to it (its update button does nothing).
 */
public class FtpHandlerThread extends HandlerThread {
    private final Context mContext;
    private final MainApplication mApplication;
    private Handler mUIHandler;

    public FtpHandlerThread(String name, Context context, MainApplication application) {
        super(name);
        mContext = context;
        mApplication = application;
    }

    public void setUIHandler(Handler handler) {
        mUIHandler = handler;
    }
}
