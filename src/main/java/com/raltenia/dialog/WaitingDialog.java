/*
 * Keeps the content text and the moment it was last shown. isShowing works out visibility from
 * that moment instead of asking a window.
 */
package com.raltenia.dialog;

import com.fh.util.Dbug;
import com.fh.util.ToastUtils;

/**
 * A waiting notice with no window of its own: it shows its content as a short toast, and counts as
 * showing for the two seconds the toast stays up. A toast offers nothing to cancel, so the cancel
 * setting and listener are not kept.
 */
public class WaitingDialog {
    private static final long SHORT_MS = 2000;

    /** Told when the user cancels the wait. */
    public interface OnWaitingDialog {
        void onCancelDialog();
    }

    private String notifyContent = "";
    /**
     * Set to -1 until the first showToastShort, so isShowing is false before that call.
     */
    private long shownAt = -1;

    public void setCancelable(boolean cancelable) {
    }

    public void setOnWaitingDialog(OnWaitingDialog listener) {
    }

    public void setNotifyContent(String content) {
        notifyContent = content;
    }

    /** Changes the content, and shows the new content at once while the notice is up. */
    public void updateNotifyContent(String content) {
        notifyContent = content;
        // While the notice is not showing, the new content is only stored for the next
        // showToastShort.
        if (isShowing()) ToastUtils.show(content);
    }

    public boolean isShowing() {
        // Example: shown at time t, the notice counts as showing up to t + 1999 ms and not at t +
        // 2000.
        return shownAt >= 0 && System.currentTimeMillis() - shownAt < SHORT_MS;
    }

    /** Shows the content for a short time; tag names the notice in the log. */
    public void showToastShort(String tag) {
        Dbug.i(tag, notifyContent);
        ToastUtils.show(notifyContent);
        // Each call restarts the two-second window.
        shownAt = System.currentTimeMillis();
    }
}
