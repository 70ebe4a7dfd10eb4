// Stands in for the android-pdfview library (com.joanzapata.pdfview), which Maven does not serve.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
