/*
 * Draws each JPEG frame onto a SurfaceView canvas and also hands it to the photo and video
 * callbacks. Frames arrive through drawBitmap on the caller's thread. The surface callbacks flip
 * hasSurface, and a canvas is locked only while it is set. The callbacks receive the decoded frame
 * before any scaling, filter or rotation, and they receive it even when no surface exists. Display
 * settings such as size, translation, rotate mode and filter are plain fields read on each frame,
 * so a change takes effect on the next one.
 */
package com.raltenia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jieli.lib.stream.udp.IActionListener;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Surface that shows the camera's MJPEG stream: each JPEG frame it is given is decoded and drawn,
 * scaled by setSize, moved by setTranslate and, in rotate mode, turned by the view's rotation.
 * startShot hands the next frame to the photo callback; between startRecord and stopRecord every
 * frame goes to the video callback as an RGB Mat of the record size.
 */
public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Bitmap filtering smooths the frame when the matrix scales or turns it; updateFilter sets the
     * colour filter on this same paint.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean hasSurface;

    private int jpegWidth;
    private int jpegHeight;

    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float translateX;
    private float translateY;
    private boolean vr;
    private boolean rotateMode;
    private boolean filterMode;
    private int filter;
    private Bitmap thumbnail;

    private int recordWidth = 1280;
    private int recordHeight = 720;
    /**
     * These flags are written by control calls and read by the thread that calls drawBitmap, hence
     * volatile.
     */
    private volatile boolean recording;
    private volatile boolean shot;
    private IActionListener<Mat> videoCallback;
    private IActionListener<Bitmap> photoCallback;

    public MjpegView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Marks a gesture capture as under way or, once the capture is taken, as over; the view draws
     * the same either way, so it is not kept.
     */
    public static void setIsGesture(boolean isGesture) {
    }

    /**
     * The size and light level of the stream the device sends; the device applies the level, so
     * only the size is kept.
     */
    public void setJpegWidthAndHeightAndLevel(int width, int height, int level) {
        jpegWidth = width;
        jpegHeight = height;
    }

    public int getContrastCompressWidth() {
        return jpegWidth;
    }

    public int getContrastCompressHeight() {
        return jpegHeight;
    }

    /** The device applies the light level to its frames; the view has nothing to do with it. */
    public void updateLightLevel(int level) {
    }

    /** In VR mode the frame keeps its aspect ratio inside the view (one eye of two). */
    public void setVr(boolean vr) {
        this.vr = vr;
    }

    public void setRotateMode(boolean rotateMode) {
        this.rotateMode = rotateMode;
    }

    public void setFilterMode(boolean filterMode) {
        this.filterMode = filterMode;
        updateFilter();
    }

    /** Filter 0 draws the frame as it is; filter n turns its colours by n * 45 degrees. */
    public void setFilter(int filter) {
        this.filter = filter;
        updateFilter();
    }

    private void updateFilter() {
        if (filterMode && filter != 0) {
            ColorMatrix matrix = new ColorMatrix();
            // Rotates the colours about the red axis (axis 0); filter 8 gives 360 degrees, which
            // draws like filter 0.
            matrix.setRotate(0, filter * 45f);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            paint.setColorFilter(null);
        }
    }

    public void setSize(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setTranslate(float x, float y) {
        translateX = x;
        translateY = y;
    }

    public void setRecordSize(int width, int height) {
        recordWidth = width;
        recordHeight = height;
    }

    public void setVideoCallback(IActionListener<Mat> callback) {
        videoCallback = callback;
    }

    public void setPhotoCallback(IActionListener<Bitmap> callback) {
        photoCallback = callback;
    }

    public void startRecord() {
        recording = true;
    }

    public void stopRecord() {
        recording = false;
    }

    /** The next frame drawn goes to the photo callback. */
    public void startShot() {
        shot = true;
    }

    /** The recording carries the picture only, so the stream's sound is not kept. */
    public void writeAudioData(byte[] audioData) {
    }

    /** Draws a photo the device took in the top left quarter of each frame until clearCanvas. */
    public void drawThumbnail(byte[] photoData) {
        // decodeByteArray gives null for data it cannot decode, and then no thumbnail is drawn.
        thumbnail = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
    }

    public void clearCanvas() {
        // Clearing the thumbnail first keeps the next frame from drawing it again.
        thumbnail = null;
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Decodes one JPEG frame and draws it, filling the view when fill is true, else at its own
     * size in the middle. Undecodable data is dropped.
     */
    public void drawBitmap(byte[] jpeg, boolean fill) {
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (frame == null) {
            return;
        }
        if (shot) {
            // The flag is cleared before the callback, so each startShot takes exactly one frame.
            shot = false;
            IActionListener<Bitmap> callback = photoCallback;
            if (callback != null) {
                // The callback gets the same bitmap that is drawn next, unscaled and unfiltered.
                callback.onSuccess(frame);
            }
        }
        IActionListener<Mat> callback = videoCallback;
        if (recording && callback != null) {
            // The conversion runs on this thread before drawing, so recording adds a rescale and a
            // per-pixel copy to every frame.
            callback.onSuccess(toRgbMat(frame));
        }
        Canvas canvas = lockCanvas();
        // With no surface, the frame has still gone to the callbacks but is not shown.
        if (canvas == null) {
            return;
        }
        // Black goes down first because the transformed frame may not cover the whole view.
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(frame, frameMatrix(frame, fill), paint);
        if (thumbnail != null) {
            // A null source rectangle means the whole thumbnail, stretched into the top-left
            // quarter.
            canvas.drawBitmap(thumbnail, null, new RectF(0, 0, getWidth() / 4f, getHeight() / 4f), paint);
        }
        getHolder().unlockCanvasAndPost(canvas);
    }

    private Canvas lockCanvas() {
        // A lock is only tried between surfaceCreated and surfaceDestroyed; otherwise callers get
        // null and skip drawing.
        return hasSurface ? getHolder().lockCanvas() : null;
    }

    private Matrix frameMatrix(Bitmap frame, boolean fill) {
        float w = getWidth();
        float h = getHeight();
        Matrix matrix = new Matrix();
        if (fill) {
            // Fill stretches each axis separately: a 640x480 frame in a 1920x1080 view scales by 3
            // and 2.25.
            float sx = w / frame.getWidth();
            float sy = h / frame.getHeight();
            if (vr) {
                // In VR mode both axes take the smaller factor, 2.25 in that example, and the
                // centring below gives an x offset of (1920-1440)/2 = 240.
                sx = sy = Math.min(sx, sy);
            }
            matrix.setScale(sx, sy);
            matrix.postTranslate((w - frame.getWidth() * sx) / 2, (h - frame.getHeight() * sy) / 2);
        } else {
            matrix.setTranslate((w - frame.getWidth()) / 2, (h - frame.getHeight()) / 2);
        }
        // The user's zoom and then the rotation turn about the view centre, so the frame stays
        // centred; post calls apply after the fit.
        matrix.postScale(scaleX, scaleY, w / 2, h / 2);
        if (rotateMode) {
            matrix.postRotate(getRotation(), w / 2, h / 2);
        }
        // Translation comes last, so it is in view pixels and is neither scaled nor turned.
        matrix.postTranslate(translateX, translateY);
        return matrix;
    }

    /** The frame at the record size as 8-bit RGB, the input AvcEncoder turns into I420. */
    private Mat toRgbMat(Bitmap frame) {
        // Scaled to the record size with filtering, whatever the stream size is.
        Bitmap sized = Bitmap.createScaledBitmap(frame, recordWidth, recordHeight, true);
        int[] pixels = new int[recordWidth * recordHeight];
        sized.getPixels(pixels, 0, recordWidth, 0, 0, recordWidth, recordHeight);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // Only R, G and B are kept; the alpha byte is dropped.
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        Mat mat = new Mat(recordHeight, recordWidth, CvType.CV_8UC3);
        mat.put(0, 0, rgb);
        return mat;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set and cleared only by the surface callbacks; lockCanvas reads it.
        hasSurface = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
