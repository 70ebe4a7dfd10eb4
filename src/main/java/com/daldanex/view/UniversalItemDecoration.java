package com.daldanex.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item spacing of a RecyclerView chosen per adapter position by getItemOffsets(int); the space
 * is drawn by the Decoration returned.
 */
public abstract class UniversalItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();

    /** The space around the item at this adapter position, or null for none. */
    public abstract Decoration getItemOffsets(int position);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Decoration decoration = getItemOffsets(parent.getChildAdapterPosition(view));
        if (decoration != null) {
            outRect.set(decoration.left, decoration.top, decoration.right, decoration.bottom);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Decoration decoration = getItemOffsets(parent.getChildAdapterPosition(child));
            if (decoration != null) {
                decoration.drawItemOffsets(mPaint, c, child.getLeft(), child.getTop(),
                        child.getRight(), child.getBottom());
            }
        }
    }

    /** Space around one item in pixels, and how it is drawn. */
    public static abstract class Decoration {
        public int left;
        public int top;
        public int right;
        public int bottom;

        /** Draws the space around the item bounds l, t, r, b. */
        public abstract void drawItemOffsets(Paint paint, Canvas c, int l, int t, int r, int b);
    }

    /** Space filled with decorationColor. */
    public static class ColorDecoration extends Decoration {
        public int decorationColor;

        @Override
        public void drawItemOffsets(Paint paint, Canvas c, int l, int t, int r, int b) {
            paint.setColor(decorationColor);
            c.drawRect(l - left, t - top, r + right, t, paint);
            c.drawRect(l - left, b, r + right, b + bottom, paint);
            c.drawRect(l - left, t, l, b, paint);
            c.drawRect(r, t, r + right, b, paint);
        }
    }
}
