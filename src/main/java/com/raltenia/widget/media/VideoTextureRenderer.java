/*
 * A TextureView that applies its colour filter through the layer paint for display, and again by
 * hand when pixels are read back, so photos and recordings match the screen. A buffer size given
 * before the surface exists is stored and applied once the SurfaceTexture becomes available.
 * readBuffer builds on readPixels, which hands the caller a bitmap the caller then owns.
 */
package com.raltenia.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import java.nio.IntBuffer;

/**
 * The surface a player draws the video into. It shows the picture through the chosen colour
 * filter and reads the filtered picture back for photos and recordings.
 */
public class VideoTextureRenderer extends TextureView implements TextureView.SurfaceTextureListener {

    /** Receives the pixels read back from the surface, or why they could not be read. */
    public interface RecordingCallback {
        void onBuffer(IntBuffer buffer);

        void onError(String error);
    }

    private final Paint filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int filter;
    private int bufferWidth;
    private int bufferHeight;

    public VideoTextureRenderer(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public View getView() {
        return this;
    }

    /**
     * Filter 0 shows the picture as it is; 1 grey, 2 sepia, 3 negative, 4 warm, 5 cool, 6 vivid
     * and 7 high contrast.
     */
    public void setFilter(int filter) {
        this.filter = filter;
        filterPaint.setColorFilter(filter == 0 ? null : new ColorMatrixColorFilter(filterMatrix(filter)));
        // The layer paint filters the view as it is displayed; readPixels draws through the same
        // paint so read-back frames get the same look.
        setLayerPaint(filterPaint);
    }

    /** The size of the picture buffer the player draws into. */
    public void setBufferSize(int width, int height) {
        bufferWidth = width;
        bufferHeight = height;
        SurfaceTexture texture = getSurfaceTexture();
        // When there is no texture yet, onSurfaceTextureAvailable applies the stored size later.
        if (texture != null && width > 0 && height > 0) texture.setDefaultBufferSize(width, height);
    }

    /**
     * The picture as it is shown, at the given size. Before the player has drawn anything the
     * picture is black.
     */
    public Bitmap readPixels(int width, int height) {
        Bitmap frame = isAvailable() ? getBitmap(width, height) : null;
        // A missing surface or a failed read gives a new blank bitmap of the requested size, so
        // callers never get null.
        if (frame == null) frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (filter == 0) return frame;
        Bitmap filtered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(filtered).drawBitmap(frame, 0, 0, filterPaint);
        // The unfiltered frame is freed, and the caller owns the returned copy.
        frame.recycle();
        return filtered;
    }

    /** The pixels of {@link #readPixels} in an IntBuffer, rewound. */
    public IntBuffer readBuffer(int width, int height) {
        Bitmap frame = readPixels(width, height);
        IntBuffer buffer = IntBuffer.allocate(width * height);
        // ARGB_8888 uses four bytes per pixel, one int each, so width*height ints hold the whole
        // frame; the copy leaves the position at the end, hence the rewind.
        frame.copyPixelsToBuffer(buffer);
        frame.recycle();
        buffer.rewind();
        return buffer;
    }

    private static ColorMatrix filterMatrix(int filter) {
        ColorMatrix m = new ColorMatrix();
        switch (filter) {
            case 1:
                m.setSaturation(0f);
                break;
            case 2:
                m.setSaturation(0f);
                // Sepia is grey first, then red +40, green +20 and blue -20, so a mid grey of 128
                // becomes 168, 148, 108.
                m.postConcat(new ColorMatrix(new float[]{1, 0, 0, 0, 40, 0, 1, 0, 0, 20, 0, 0, 1, 0, -20, 0, 0, 0, 1, 0}));
                break;
            case 3:
                // Negative makes each channel 255 minus itself and leaves alpha unchanged.
                m.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case 4:
                m.setScale(1.2f, 1f, 0.8f, 1f);
                break;
            case 5:
                m.setScale(0.8f, 1f, 1.2f, 1f);
                break;
            case 6:
                m.setSaturation(1.8f);
                break;
            case 7:
                // Contrast about mid grey: c becomes 1.5c - 64, so 128 stays 128, 200 becomes 236,
                // and 40 becomes -4, which is clamped to 0.
                m.set(new float[]{1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64, 0, 0, 0, 1, 0});
                break;
            default:
                break;
        }
        return m;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (bufferWidth > 0 && bufferHeight > 0) surface.setDefaultBufferSize(bufferWidth, bufferHeight);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
