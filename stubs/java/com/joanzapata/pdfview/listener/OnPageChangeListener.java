// Stands in for the android-pdfview library (com.joanzapata.pdfview), which Maven does not serve.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    /** page counts from 1. */
    void onPageChanged(int page, int pageCount);
}
