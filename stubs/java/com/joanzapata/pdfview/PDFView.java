// Stands in for the android-pdfview library (com.joanzapata.pdfview), which Maven does not serve:
// Apache PDFBox loads the document, counts its pages and renders the current one into a Bitmap.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one page at a time, scaled to fit the view, and a swipe flips to the next or previous
 * page; the android-pdfview library instead scrolls through its pages continuously and lets the
 * user zoom.
 */
public class PDFView extends View {
    private PDDocument document;
    private int currentPage;
    private Bitmap pageBitmap;
    private OnPageChangeListener onPageChangeListener;
    private OnDrawListener onDrawListener;
    private boolean swipeVertical, enableSwipe = true;
    private float downX, downY;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName, null);
    }

    public Configurator fromFile(File file) {
        return new Configurator(null, file);
    }

    private void showPage(int page) {
        if (page < 0 || page >= document.getNumberOfPages()) {
            return;
        }
        try {
            BufferedImage image = new PDFRenderer(document).renderImage(page);
            int w = image.getWidth(), h = image.getHeight();
            pageBitmap = Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
        } catch (IOException e) {
            throw new IllegalStateException("cannot draw page " + (page + 1), e);
        }
        currentPage = page;
        invalidate();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(page + 1, document.getNumberOfPages());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageBitmap == null) {
            return;
        }
        float scale = Math.min(getWidth() / (float) pageBitmap.getWidth(), getHeight() / (float) pageBitmap.getHeight());
        float pageWidth = pageBitmap.getWidth() * scale, pageHeight = pageBitmap.getHeight() * scale;
        canvas.save();
        canvas.translate((getWidth() - pageWidth) / 2, (getHeight() - pageHeight) / 2);
        canvas.drawBitmap(pageBitmap, null, new RectF(0, 0, pageWidth, pageHeight), null);
        if (onDrawListener != null) {
            onDrawListener.onLayerDrawn(canvas, pageWidth, pageHeight, currentPage);
        }
        canvas.restore();
    }

    /** A swipe up (or left) shows the next page, down (or right) the previous one. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableSwipe || document == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float moved = swipeVertical ? event.getY() - downY : event.getX() - downX;
            if (Math.abs(moved) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                showPage(moved < 0 ? currentPage + 1 : currentPage - 1);
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeDocument();
    }

    private void closeDocument() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (IOException ignored) {
        }
        document = null;
    }

    public class Configurator {
        private final String assetName;
        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnDrawListener onDrawListener;
        private boolean swipeVertical, enableSwipe = true;

        private Configurator(String assetName, File file) {
            this.assetName = assetName;
            this.file = file;
        }

        /** The first page shown, counted from 1. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            this.onDrawListener = listener;
            return this;
        }

        /** Pages are not zoomed here, so there is no minimap to show. */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            this.swipeVertical = swipeVertical;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        /**
         * Loads and renders on the calling thread before returning, and throws
         * IllegalStateException when the PDF cannot be read; android-pdfview decodes in a
         * background task and calls the load listener afterwards.
         */
        public void load() {
            closeDocument();
            try (InputStream in = file != null ? new FileInputStream(file) : getContext().getAssets().open(assetName)) {
                document = Loader.loadPDF(new RandomAccessReadBuffer(in));
            } catch (IOException e) {
                throw new IllegalStateException("cannot load " + (file != null ? file : assetName), e);
            }
            PDFView.this.onPageChangeListener = onPageChangeListener;
            PDFView.this.onDrawListener = onDrawListener;
            PDFView.this.swipeVertical = swipeVertical;
            PDFView.this.enableSwipe = enableSwipe;
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(document.getNumberOfPages());
            }
            showPage(Math.max(0, Math.min(defaultPage, document.getNumberOfPages()) - 1));
        }
    }
}
