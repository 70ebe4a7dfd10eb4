// Stands in for the android-pdfview library (com.joanzapata.pdfview), which Maven does not serve.
package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    /** Called after the page is drawn, to draw above it. */
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
