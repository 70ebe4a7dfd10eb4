/*
 * Draws detection boxes over an image, either as corner brackets, as one palm box, or as every box
 * in a list. Each setValue variant stores the box or boxes, picks a colour, rebuilds the bracket
 * segment array and asks for a redraw. onDraw treats a box whose left and right are both 0 as
 * "nothing to show". clean and getShow collapse the current box in place.
 */
package com.raltenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RectView extends AppCompatImageView {
    private Paint mPaint;
    Rect mRect = new Rect();
    /**
     * Eight line segments of four floats each: two 20 px strokes per corner. The initial 32 zeros
     * draw nothing.
     */
    private float[] points = new float[32];
    List<Rect> mRects = new ArrayList<Rect>();
    private Rect[] sRect;
    private String mColor;
    private float screenWidth;
    private float screenHeight;
    private boolean isVR = false;
    private boolean isShowp = false;
    private boolean isShowf = false;
    private boolean isLines = true;
    private boolean clearL = false;

    public RectView(Context context) {
        super(context);
        init();
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public String text;
    private boolean isPalm;

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8.0f);
        mPaint.setTextSize(40.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A box with left and right both 0 is treated as empty, including after clean, after
        // getShow with isShowp false, or after an empty list.
        if (mRect.right != 0 || mRect.left != 0) {
            // isLines is tested first, so while it is true brackets are drawn for every setter,
            // and palm or list mode is used only when it is false.
            if (isLines) {
                canvas.drawLines(points, mPaint);
            } else if (isPalm) {
                canvas.drawRect(mRect, mPaint);
            } else {
                for (int i = 0; i < mRects.size(); i++) {
                    canvas.drawRect(mRects.get(i), mPaint);
                }
            }
        } else {
            // The CLEAR mode erases only the pixel at (0,0). The image drawn by super.onDraw
            // stays.
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            PorterDuffXfermode mPorterDuffXfermode_SRC_FB = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(mPorterDuffXfermode_SRC_FB);
            canvas.drawPoint(0, 0, paint);
        }
        // Text is anchored at the box's top-right corner, or at (0,0) when the box is empty.
        if (text != null)
            canvas.drawText(text, mRect.right, mRect.top, mPaint);

    }


    /**
     * Palm mode always draws green. In VR mode the x edges are halved and a quarter of the height
     * is trimmed top and bottom. Example: (200,100,600,500) gives dis 100 and (100,200,300,400).
     * mRect.set copies the values, so the caller's Rect is not shared.
     */
    public void setValue(Rect rect) {
        isPalm = true;
        mPaint.setColor(Color.GREEN);
        if (isVR) {
            int dis = (rect.bottom - rect.top) / 4;
            mRect.set(rect.left / 2, rect.top + dis, rect.right / 2, rect.bottom - dis);
        } else {
            mRect.set(rect);
        }

        // Each corner gets one vertical and one horizontal 20 px stroke pointing inward. The
        // top-right corner, for example, gets (right,top) to (right,top+20) and (right,top) to
        // (right-20,top).
        if (isLines) {
            points = new float[]{
                    mRect.right, mRect.top, mRect.right, mRect.top + 20, mRect.right, mRect.top, mRect.right - 20,
                    mRect.top,
                    mRect.right,
                    mRect.bottom,
                    mRect.right,
                    mRect.bottom - 20,
                    mRect.right,
                    mRect.bottom,
                    mRect.right - 20,
                    mRect.bottom,
                    mRect.left,
                    mRect.top,
                    mRect.left,
                    mRect.top + 20,
                    mRect.left,
                    mRect.top,
                    mRect.left + 20,
                    mRect.top,
                    mRect.left,
                    mRect.bottom,
                    mRect.left,
                    mRect.bottom - 20,
                    mRect.left,
                    mRect.bottom,
                    mRect.left + 20,
                    mRect.bottom};
        }
        invalidate();
    }

    /**
     * Here "R" selects green and "G" red. Any other non-empty string keeps the current colour. A
     * null color throws on isEmpty.
     */
    public void setValue(List<Rect> rect, String color) {
        isPalm = false;
        if (!color.isEmpty()) {
            mColor = color;
            if (mColor.equals("R")) {
                mPaint.setColor(Color.GREEN);
            } else if (mColor.equals("G")) {
                mPaint.setColor(Color.RED);
            }
        }

        // mRect becomes the caller's first Rect, not a copy, so later clean or getShow calls zero
        // that caller object. An empty list zeroes whatever mRect currently refers to and keeps
        // the old mRects, which onDraw then skips.
        if (rect.size() > 0) {
            mRects = rect;
            mRect = rect.get(0);
        } else {
            mRect.set(0, 0, 0, 0);
        }

        if (isLines) {
            points = new float[]{
                    mRect.right, mRect.top, mRect.right, mRect.top + 20, mRect.right, mRect.top, mRect.right - 20,
                    mRect.top,
                    mRect.right,
                    mRect.bottom,
                    mRect.right,
                    mRect.bottom - 20,
                    mRect.right,
                    mRect.bottom,
                    mRect.right - 20,
                    mRect.bottom,
                    mRect.left,
                    mRect.top,
                    mRect.left,
                    mRect.top + 20,
                    mRect.left,
                    mRect.top,
                    mRect.left + 20,
                    mRect.top,
                    mRect.left,
                    mRect.bottom,
                    mRect.left,
                    mRect.bottom - 20,
                    mRect.left,
                    mRect.bottom,
                    mRect.left + 20,
                    mRect.bottom};
        }
        invalidate();
    }


    /**
     * Here "R" selects red and "G" green. mRects becomes a fixed-size list backed by the caller's
     * array, and mRect the array's first element.
     */
    public void setValue(Rect[] rect, String color) {
        isPalm = false;
        if (!color.isEmpty()) {
            mColor = color;
            if (mColor.equals("R")) {
                mPaint.setColor(Color.RED);
            } else if (mColor.equals("G")) {
                mPaint.setColor(Color.GREEN);
            }
        }

        if (rect.length > 0) {
            sRect = rect;
            mRects = Arrays.asList(rect);
            mRect = rect[0];
        } else {
            mRect.set(0, 0, 0, 0);
        }

        if (isLines) {
            points = new float[]{
                    mRect.right, mRect.top, mRect.right, mRect.top + 20, mRect.right, mRect.top, mRect.right - 20,
                    mRect.top,
                    mRect.right,
                    mRect.bottom,
                    mRect.right,
                    mRect.bottom - 20,
                    mRect.right,
                    mRect.bottom,
                    mRect.right - 20,
                    mRect.bottom,
                    mRect.left,
                    mRect.top,
                    mRect.left,
                    mRect.top + 20,
                    mRect.left,
                    mRect.top,
                    mRect.left + 20,
                    mRect.top,
                    mRect.left,
                    mRect.bottom,
                    mRect.left,
                    mRect.bottom - 20,
                    mRect.left,
                    mRect.bottom,
                    mRect.left + 20,
                    mRect.bottom};
        }
        invalidate();
    }


    /**
     * screenWidth arrives boxed; passing null throws when it is unboxed.
     */
    public void setVR(boolean isVr, Float screenWidth, float screenHeight) {
        this.isVR = isVr;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }


    //vr case
    private float[] drawVrRect(Rect rect) {
        Rect vrrect = new Rect((int) (rect.left + screenWidth / 2), rect.top, (int) (rect.right + screenWidth / 2), rect.bottom);
        points = new float[]{
                vrrect.right, vrrect.top, vrrect.right, vrrect.top + 20, vrrect.right, vrrect.top, vrrect.right - 20,
                vrrect.top,
                vrrect.right,
                vrrect.bottom,
                vrrect.right,
                vrrect.bottom - 20,
                vrrect.right,
                vrrect.bottom,
                vrrect.right - 20,
                vrrect.bottom,
                vrrect.left,
                vrrect.top,
                vrrect.left,
                vrrect.top + 20,
                vrrect.left,
                vrrect.top,
                vrrect.left + 20,
                vrrect.top,
                vrrect.left,
                vrrect.bottom,
                vrrect.left,
                vrrect.bottom - 20,
                vrrect.left,
                vrrect.bottom,
                vrrect.left + 20,
                vrrect.bottom};
        return points;
    }

    /**
     * Zeroes mRect in place, so a Rect owned by a caller of the list or array setters is changed
     * too. The redraw then takes the empty branch.
     */
    public void clean() {


        mRect.set(0, 0, 0, 0);
        if (isLines) {
            points = new float[]{
                    mRect.right, mRect.top, mRect.right, mRect.top + 20, mRect.right, mRect.top, mRect.right - 20,
                    mRect.top,
                    mRect.right,
                    mRect.bottom,
                    mRect.right,
                    mRect.bottom - 20,
                    mRect.right,
                    mRect.bottom,
                    mRect.right - 20,
                    mRect.bottom,
                    mRect.left,
                    mRect.top,
                    mRect.left,
                    mRect.top + 20,
                    mRect.left,
                    mRect.top,
                    mRect.left + 20,
                    mRect.top,
                    mRect.left,
                    mRect.bottom,
                    mRect.left,
                    mRect.bottom - 20,
                    mRect.left,
                    mRect.bottom,
                    mRect.left + 20,
                    mRect.bottom};
        }
        invalidate();
    }

    public void setShowf(boolean isShowf) {
        this.isShowf = isShowf;

    }


    public void setShowp(boolean isShowp) {
        this.isShowp = isShowp;

    }

    /**
     * Always returns true. When isShowp is false it zeroes the box in place. Points are rebuilt
     * but no redraw is requested, so the change shows on the next draw.
     */
    public boolean getShow() {
        if (!isShowp) {
            mRect.bottom = 0;
            mRect.top = 0;
            mRect.left = 0;
            mRect.right = 0;
        }
        if (isLines) {
            points = new float[]{
                    mRect.right, mRect.top, mRect.right, mRect.top + 20, mRect.right, mRect.top, mRect.right - 20,
                    mRect.top,
                    mRect.right,
                    mRect.bottom,
                    mRect.right,
                    mRect.bottom - 20,
                    mRect.right,
                    mRect.bottom,
                    mRect.right - 20,
                    mRect.bottom,
                    mRect.left,
                    mRect.top,
                    mRect.left,
                    mRect.top + 20,
                    mRect.left,
                    mRect.top,
                    mRect.left + 20,
                    mRect.top,
                    mRect.left,
                    mRect.bottom,
                    mRect.left,
                    mRect.bottom - 20,
                    mRect.left,
                    mRect.bottom,
                    mRect.left + 20,
                    mRect.bottom};
        }
        return true;
    }

    /**
     * Does not rebuild points. Turning lines on after setters ran with it off draws whatever
     * brackets were built last.
     */
    public void setLines(boolean lines) {
        this.isLines = lines;

    }

    public void clearLines(boolean isClear) {
        this.clearL = isClear;
    }
}
