/*
 * Shows a bundled help PDF in a PDFView, either help.pdf or help_en.pdf depending on a stored
 * language mode. The default mode comes from the application's country check. Page changes update
 * a counter label, and touching the exit button closes the activity. The other loaders, from a
 * file or a directory, use the same PDFView with fixed start pages.
 */
package com.raltenia.rxdrone;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fh.util.Dbug;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class PdfActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener, OnDrawListener {
    @Bind(R.id.pdfView)
    PDFView pdfView;
    @Bind(R.id.text)
    TextView text;
    @Bind(R.id.exit)
    ImageButton exit;
    String pdfName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_help);
        // Binding must follow setContentView, because the views have to exist before the exit
        // listener and the loaders below use them.
        ButterKnife.bind(this);
        // getCountry true gives default 0, which selects help.pdf; false gives 1, which selects
        // help_en.pdf. A stored "languageMode" in the "data" preferences overrides this default,
        // and any nonzero value selects the English file.
        int i =0;
        if(MainApplication.getApplication().getCountry()){
            i = 0;
        }else {
            i = 1;
        }
        SharedPreferences mPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        int mode=mPreferences.getInt("languageMode",i);
        if(mode==0){
            displayFromAssets( "help.pdf");
        }else {
            displayFromAssets( "help_en.pdf");
        }

        // The first touch event finishes the activity, so it closes on press rather than on
        // release.
        exit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                finish();
                return false;
            }
        });
        Dbug.e("et","pdf");
    }

    /**
     * assetFileName is used as the parent directory, so "docs" loads docs/qcl.pdf. jumpToFirstPage
     * only controls whether the name becomes the title.
     */
    private void display(String assetFileName, boolean jumpToFirstPage) {
        if (jumpToFirstPage) {
            pdfName = assetFileName;
            setTitle(pdfName);
        }
        File file = new File(assetFileName,"qcl.pdf");
        pdfView.fromFile(file)
                .defaultPage(1)
                .onPageChange(this)
                .load();
    }
    private void displayFromAssets(String assetFileName) {
        pdfView.fromAsset(assetFileName)
                .defaultPage(1)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .showMinimap(false)
                .swipeVertical(true)
                .enableSwipe(true)
                .load();
    }
    /**
     * Opens at page 6 rather than page 1, with the same listeners and swipe settings as the asset
     * loader.
     */
    private void displayFromFile(File file) {
        pdfView.fromFile(file)
                .defaultPage(6)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                  .showMinimap(false)
                .swipeVertical(true)
                .enableSwipe(true)
                .load();
    }


    /**
     * Shows the position as "page/pageCount", for example "3/12".
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        text.setText(page+"/"+pageCount);

    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
