/*
 * Records a finger trace as a path and a list of points, then replays it through the rocker at one
 * segment every 50 ms. Each step pushes the stick to the wheel's edge in the direction of the next
 * segment, so the stick gets only the direction, not the length. flyIndex ties the touch handler,
 * the stepping runnable and drawing together. A new touch or the end of the list calls
 * finishFlyAnim, which centres the stick and clears the line.
 */
package com.raltenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Flight path drawn over a stick: the user traces a line, and on lifting the finger the drone flies
 * it, the stick pushed full out along each piece of the line in turn, then back to centre.
 */
public class PathView extends View {

    private static final int STEP_MS = 50;

    private final Path path = new Path();
    private final List<Point> points = new ArrayList<Point>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RockerBgView rocker;
    /** Index of the point being flown to; -1 while not flying. */
    private int flyIndex = -1;

    private final Runnable flyStep = new Runnable() {
        @Override
        public void run() {
            // Past the last point the flight ends and the stick returns to centre.
            if (flyIndex >= points.size()) {
                finishFlyAnim();
                return;
            }
            Point from = points.get(flyIndex - 1);
            Point to = points.get(flyIndex);
            // For a segment from (0,0) to (3,4), len is 5, and with a wheel radius of 100 the
            // stick goes to the centre plus (59.4, 79.2).
            float len = (float) Math.hypot(to.x - from.x, to.y - from.y);
            // Repeated points give a zero length, and the stick then keeps its last position for
            // this step.
            if (len > 0) {
                Point c = rocker.getCtrlPoint();
                // one pixel inside the edge: the stick's x scale reaches 256 on the edge itself
                int r = rocker.getWheelRadius() - 1;
                rocker.onTouchHide(c.x + (to.x - from.x) * r / len, c.y + (to.y - from.y) * r / len);
            }
            flyIndex++;
            invalidate();
            // Each segment holds the stick for STEP_MS whatever its length.
            postDelayed(this, STEP_MS);
        }
    };

    public PathView(Context context) {
        this(context, null);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setRocker(RockerBgView rocker) {
        this.rocker = rocker;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new trace cancels any flight and drops the old line.
            finishFlyAnim();
            path.moveTo(x, y);
            points.add(new Point(x, y));
            break;
        case MotionEvent.ACTION_MOVE:
            path.lineTo(x, y);
            points.add(new Point(x, y));
            break;
        case MotionEvent.ACTION_UP:
            // A tap alone gives one point: nothing flies, and the point is kept until the next
            // touch clears it.
            if (points.size() > 1 && rocker != null) {
                flyIndex = 1;
                post(flyStep);
            }
            break;
        }
        invalidate();
        return true;
    }

    /** Stops a flight in progress (the stick goes back to centre) and clears the line. */
    public void finishFlyAnim() {
        removeCallbacks(flyStep);
        if (flyIndex >= 0) {
            Point c = rocker.getCtrlPoint();
            rocker.onTouchHide(c.x, c.y);
        }
        flyIndex = -1;
        path.reset();
        points.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
        // The marker shows the start of the segment being flown; the bound also admits the last
        // step, where flyIndex equals the size.
        if (flyIndex > 0 && flyIndex <= points.size()) {
            Point p = points.get(flyIndex - 1);
            canvas.drawCircle(p.x, p.y, 12, paint);
        }
    }
}
