/*
 * Uploads one firmware file to the device's FTP server and reports the outcome twice: as the
 * return value and as a handler message carrying the result text. The source stream is chosen by
 * the singleton's chooseType, and the host by the address CommandHub connected to. The whole
 * exchange blocks the calling thread on network I/O, so it must run off the main thread, where
 * Android forbids network calls.
 */
package com.fh.hdutil;

import android.app.Activity;
import android.os.Handler;

import com.fh.util.Dbug;
import com.jieli.lib.stream.tools.CommandHub;
import com.raltenia.rxdrone.R;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a firmware file to the device's FTP server, which installs it on command 0035.
 */
public class FTPClientUtil implements IConstant {
    private static final String TAG = "FTPClientUtil";
    /** The message that carries the upload result text to the caller's handler. */
    private static final int MSG_FTP_RESULT = 260;
    /**
     * One shared instance, so a chooseType set by one caller applies to every later upload from
     * any caller.
     */
    private static FTPClientUtil sInstance;
    /** Where the firmware comes from: 0 the one the app ships in its assets, else the one saved in PathUtil.VERSION_PATH. */
    private int chooseType;

    public static synchronized FTPClientUtil getInstance() {
        if (sInstance == null) {
            sInstance = new FTPClientUtil();
        }
        return sInstance;
    }

    public void setChooseType(int chooseType) {
        this.chooseType = chooseType;
    }

    /**
     * Stores the firmware file name in the folder dir of the device's FTP root ("" for the root)
     * and sends handler message 260 with the upload_file_success or upload_file_failed text.
     */
    public boolean uploadFile(String name, String dir, Handler handler, Activity activity) {
        boolean success = false;
        FTPClient ftp = new FTPClient();
        ftp.setDefaultPort(DEFAULT_FTP_PORT);
        // A missing asset or file throws here and lands in the catch, so the failure message is
        // still sent.
        try (InputStream in = chooseType == 0 ? activity.getAssets().open(name)
                : new FileInputStream(new File(PathUtil.VERSION_PATH, name))) {
            String ip = CommandHub.getInstance().getDeviceIP();
            // Before CommandHub has an address, the fixed inside host name is used instead.
            ftp.connect(AppUtils.getDeviceAddress(ip == null || ip.isEmpty() ? INSIDE_FTP_HOST_NAME : ip));
            if (ftp.login(INSIDE_FTP_USER_NAME, INSIDE_FTP_PASSWORD) && FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                ftp.enterLocalPassiveMode();
                // Binary mode keeps the firmware bytes unchanged in transit.
                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                // An empty dir stores into the login directory; if the directory change fails,
                // nothing is stored and the result stays false. dir must not be null.
                if (dir.isEmpty() || ftp.changeWorkingDirectory(dir)) {
                    success = ftp.storeFile(name, in);
                }
                ftp.logout();
            }
        } catch (IOException e) {
            Dbug.e(TAG, "upload " + name + " failed: " + e);
        } finally {
            try {
                if (ftp.isConnected()) ftp.disconnect();
            } catch (IOException ignored) {
            }
        }
        handler.obtainMessage(MSG_FTP_RESULT, activity.getString(success
                ? R.string.upload_file_success : R.string.upload_file_failed)).sendToTarget();
        return success;
    }
}
