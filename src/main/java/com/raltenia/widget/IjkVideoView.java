/*
 * Wraps an ijk player and the texture surface it draws into inside a frame that centres and sizes
 * that surface. setVideoURI builds a new player and prepares it asynchronously, while start only
 * records the wish until the prepared callback runs, so the two may come in either order.
 * setVideoSize supplies the read-back size for photos and the video size used for both layout and
 * recording. take reads one picture synchronously. startRecord runs a loop on the main thread that
 * reads a frame every 40 ms and passes each frame to a worker thread for conversion; endRecord
 * stops the loop and ends the worker once its queue drains.
 */
package com.raltenia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.jieli.lib.stream.udp.IActionListener;
import com.raltenia.widget.media.IMediaController;
import com.raltenia.widget.media.VideoTextureRenderer;

import java.util.concurrent.atomic.AtomicInteger;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a stream URI with the ijk player into a {@link VideoTextureRenderer}, moves and scales the
 * picture, and reads it back for photos (take) and recordings (startRecord/endRecord).
 */
public class IjkVideoView extends FrameLayout {
    /** Aspect ratio 3 fills the whole view; any other value fits the video inside it. */
    private static final int AR_MATCH_PARENT = 3;
    /** Recording reads the picture back every 40 ms, 25 frames a second. */
    private static final int RECORD_FRAME_MS = 40;

    private final VideoTextureRenderer renderView;
    /**
     * Recording reads and the property changes from setRS all run through this main-thread
     * handler.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private IjkMediaPlayer mediaPlayer;
    private IMediaController mediaController;
    private Uri uri;
    /**
     * prepared says the current player may be started; startRequested says start was asked for, so
     * onPrepared can start a player whose start call came first.
     */
    private boolean prepared;
    private boolean startRequested;
    private boolean realtime;
    private boolean inBackground;
    private int aspectRatio;
    private int readWidth, readHeight;
    /**
     * The 1280x720 default gives layout and recording a size before setVideoSize is called.
     */
    private int videoWidth = 1280, videoHeight = 720;

    private VideoTextureRenderer.RecordingCallback recordCallback;
    private boolean callbackOnce;
    private IActionListener<Mat> recordListener;
    private HandlerThread recordThread;
    private Handler recordHandler;
    /**
     * Counts frames read by recordFrame whose conversion on the record thread has not finished
     * yet.
     */
    private final AtomicInteger cacheSize = new AtomicInteger();

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new VideoTextureRenderer(context);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** A realtime stream is live: it cannot go on playing in the background. */
    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        openVideo();
    }

    private void openVideo() {
        if (uri == null) return;
        // The old player is released but startRequested is kept, so a start asked for before a new
        // URI still plays the new one once it is prepared.
        release(false);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IjkMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IjkMediaPlayer player) {
                prepared = true;
                if (startRequested) player.start();
                if (mediaController != null) mediaController.setEnabled(true);
            }
        });
        mediaPlayer.setDataSource(uri.toString());
        mediaPlayer.prepareAsync();
    }

    public void start() {
        startRequested = true;
        // Before preparation only the flag is set, and onPrepared starts the player later.
        if (prepared) mediaPlayer.start();
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
            startRequested = false;
            if (mediaController != null) mediaController.setEnabled(false);
        }
    }

    /** Releases the player; clearTargetState also forgets that start was asked for. */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
        if (clearTargetState) startRequested = false;
    }

    public boolean isBackgroundPlayEnabled() {
        return !realtime;
    }

    /** Keeps the player playing while the view is away. */
    public void enterBackground() {
        // Without a player there is nothing to keep, so the view still releases on detach.
        inBackground = mediaPlayer != null;
    }

    public void stopBackgroundPlay() {
        inBackground = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detach releases the player unless enterBackground was called while a player existed.
        if (!inBackground) release(true);
    }

    public void setMediaController(IMediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setAnchorView(this);
            // A controller set late still learns whether the current player is ready.
            controller.setEnabled(prepared);
        }
    }

    public VideoTextureRenderer getRenderView() {
        return renderView;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left, h = bottom - top;
        int rw = w, rh = h;
        // Fit case: the side that overflows is cut to the video's ratio. For a 1000x500 view and a
        // 1280x720 video, 1000*720 exceeds 500*1280, so rw = 500*1280/720 = 888 (integer
        // division), rh stays 500 and the left edge is (1000-888)/2 = 56.
        if (aspectRatio != AR_MATCH_PARENT && videoWidth > 0 && videoHeight > 0) {
            if (w * videoHeight > h * videoWidth) rw = h * videoWidth / videoHeight;
            else rh = w * videoHeight / videoWidth;
        }
        int l = (w - rw) / 2, t = (h - rh) / 2;
        renderView.measure(MeasureSpec.makeMeasureSpec(rw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rh, MeasureSpec.EXACTLY));
        renderView.layout(l, t, l + rw, t + rh);
    }

    /** The size of the buffer the picture is drawn into. */
    public void setGLSize(int width, int height) {
        renderView.setBufferSize(width, height);
    }

    /** Turns, scales and shifts the picture; may be called from any thread. */
    public void setRS(final float angle, final float scale, final float translateX, final float translateY) {
        // View properties must change on the main thread, so the change is posted, and calls made
        // in a row are applied in the same order.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                renderView.setRotation(angle);
                renderView.setScaleX(scale);
                renderView.setScaleY(scale);
                renderView.setTranslationX(translateX);
                renderView.setTranslationY(translateY);
            }
        });
    }

    public void setSize(float scaleX, float scaleY) {
        // the view's own zoom, apart from the picture's turn and scale that setRS sets per frame
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    /** The point the picture scales and turns around. */
    public void setXY(float pivotX, float pivotY) {
        renderView.setPivotX(pivotX);
        renderView.setPivotY(pivotY);
    }

    /** Photos are read back at the view size, recordings at the video size. */
    public void setVideoSize(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        readWidth = viewWidth;
        readHeight = viewHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setFilter(int filter) {
        renderView.setFilter(filter);
    }

    /** once: the callback is for one photo and is dropped after it; else it stays for the recording. */
    public void setRecordCallback(VideoTextureRenderer.RecordingCallback callback, boolean once) {
        recordCallback = callback;
        callbackOnce = once;
    }

    /** Reads the shown picture back once and hands it to the record callback. */
    public void take() {
        // The callback is taken into a local and cleared before the size check, so a one-shot
        // callback is dropped even when the read fails.
        final VideoTextureRenderer.RecordingCallback callback = recordCallback;
        if (callback == null) return;
        if (callbackOnce) recordCallback = null;
        if (readWidth <= 0 || readHeight <= 0) {
            callback.onError("take failed: no picture size");
            return;
        }
        // Reads synchronously on the caller's thread, and the buffer holds readWidth*readHeight
        // pixels.
        callback.onBuffer(renderView.readBuffer(readWidth, readHeight));
    }

    /** Reads the picture back every 40 ms at the video size and hands each frame over as an RGBA Mat. */
    public void startRecord(IActionListener<Mat> listener) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            recordError(listener, "record failed: no video size");
            return;
        }
        recordListener = listener;
        // Conversion to Mat happens on this thread, so the main thread only reads pixels.
        recordThread = new HandlerThread("recordThread");
        recordThread.start();
        recordHandler = new Handler(recordThread.getLooper());
        // The first frame is read as soon as the main looper runs the post.
        uiHandler.post(recordFrame);
    }

    private final Runnable recordFrame = new Runnable() {
        @Override
        public void run() {
            final IActionListener<Mat> listener = recordListener;
            // endRecord clears recordListener, so a run that was already queued stops here instead
            // of reading another frame.
            if (listener == null) return;
            final Bitmap frame = renderView.readPixels(videoWidth, videoHeight);
            // The frame is counted before posting, so getCacheSize includes frames waiting in the
            // record thread's queue.
            cacheSize.incrementAndGet();
            // The listener captured above is used, so frames queued before endRecord still reach
            // the listener that recorded them.
            boolean posted = recordHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(toMat(frame));
                    // The bitmap is freed after conversion; the Mat holds its own copy of the
                    // bytes.
                    frame.recycle();
                    cacheSize.decrementAndGet();
                }
            });
            // post returns false once the record thread's looper has quit; the frame is then freed
            // and uncounted, and the loop ends without rescheduling.
            if (!posted) {
                frame.recycle();
                cacheSize.decrementAndGet();
                return;
            }
            // The next read is scheduled after this read and post finish, so the real interval is
            // 40 ms plus that time.
            uiHandler.postDelayed(this, RECORD_FRAME_MS);
        }
    };

    private static Mat toMat(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        // getPixels yields one packed ARGB int per pixel, row by row.
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Each pixel becomes R, G, B, A bytes: 0x80FF4020 gives 0xFF, 0x40, 0x20, 0x80, and
            // the casts keep only the low 8 bits.
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        // The Mat has h rows and w columns with four 8-bit channels, which matches the byte order
        // filled above.
        Mat mat = new Mat(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
        return mat;
    }

    private void recordError(IActionListener<Mat> listener, String message) {
        // Code -1 marks a failed start; endRecord uses 0 for a normal end.
        listener.onError(-1, message);
        if (recordCallback != null) recordCallback.onError(message);
    }

    /**
     * Stops reading frames; the frames already read are still handed over, then the listener's
     * onError tells it that the recording has ended.
     */
    public void endRecord() {
        // Removing the pending read first stops the loop from scheduling another frame.
        uiHandler.removeCallbacks(recordFrame);
        final IActionListener<Mat> listener = recordListener;
        recordListener = null;
        // A one-shot callback is kept for the next take; a recording callback ends with the
        // recording.
        if (!callbackOnce) recordCallback = null;
        if (recordThread != null) {
            if (listener != null) {
                // The end notice is posted behind the conversions already queued, so it arrives
                // after the last frame.
                recordHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(0, "record ended");
                    }
                });
            }
            // quitSafely lets the messages already queued run, including the end notice, before
            // the thread stops.
            recordThread.quitSafely();
            recordThread = null;
        }
    }

    /** Frames read back but not yet handed over. */
    public int getCacheSize() {
        return cacheSize.get();
    }
}
