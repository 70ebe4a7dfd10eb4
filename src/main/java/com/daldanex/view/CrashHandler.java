package com.daldanex.view;

import android.content.Context;

import com.fh.hdutil.PathUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Writes each uncaught exception's stack trace to a file under PathUtil.CRASH_PATH, then hands
 * the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** checkCrashFile keeps this many crash files, the newest. */
    private static final int MAX_CRASH_FILES = 10;
    private static CrashHandler sInstance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own successor.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File file = new File(PathUtil.CRASH_PATH, "crash_" + System.currentTimeMillis() + ".txt");
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println("thread: " + thread.getName());
            ex.printStackTrace(out);
        } catch (IOException ignored) {
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /** Deletes all but the newest MAX_CRASH_FILES crash files. */
    public void checkCrashFile() {
        File[] files = new File(PathUtil.CRASH_PATH).listFiles();
        if (files == null || files.length <= MAX_CRASH_FILES) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (int i = MAX_CRASH_FILES; i < files.length; i++) {
            files[i].delete();
        }
    }
}
