// Stand-in for the thinkjoy gesture library's GestureInfo (a closed vendor library): one detected
// gesture, its type and the two corners of its box.
package com.thinkjoy.zhthinkjoygesturedetectlib;

import android.graphics.Point;

public class GestureInfo {
    /** 0 none; the callers read 1 as a palm, and further types as other hand signs. */
    public int type;
    public Point[] gestureRectangle = {new Point(), new Point()};
}
