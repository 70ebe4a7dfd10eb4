// Stand-in for the rxffmpeg video editor library (io.microshow.rxffmpeg): how an editor job reports.
// The calls come on the job's own thread, not the main thread.
package io.microshow.rxffmpeg;

public interface OnEditorListener {
    void onSuccess();

    void onFailure(String message);

    /** progress: 0 to 1, the share of the output's length written so far. */
    void onProgress(float progress);
}
