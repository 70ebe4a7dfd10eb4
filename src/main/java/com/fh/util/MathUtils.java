/*
 * Integer geometry helpers for touch sticks, plus little-endian decoding of byte fields.
 */
package com.fh.util;

import android.graphics.Point;

/**
 * Geometry for the on-screen sticks and the number decoding for the drone's state packet.
 */
public class MathUtils {

	/** Distance between two points, truncated to whole pixels. */
	public static int getLength(float x1, float y1, float x2, float y2) {
		// The cast truncates: (0,0) to (3,4) gives 5, (0,0) to (1,1) gives 1.
		return (int) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	public static int getLength(Point a, Point b) {
		return getLength(a.x, a.y, b.x, b.y);
	}

	/** The point on the circle round centre, radius r, in the direction of p. */
	public static Point getBorderPoint(Point centre, Point p, int r) {
		// When p equals centre, atan2(0,0) is 0, so the result is the point r to the right; the
		// casts truncate toward zero.
		double angle = Math.atan2(p.y - centre.y, p.x - centre.x);
		return new Point(centre.x + (int) (r * Math.cos(angle)), centre.y + (int) (r * Math.sin(angle)));
	}

	public static boolean inCircle(float x, float y, Point centre, int r) {
		float dx = x - centre.x;
		float dy = y - centre.y;
		// Squared distances avoid a square root, and a point on the edge counts as inside.
		return dx * dx + dy * dy <= (float) r * r;
	}

	/** Up to eight bytes, low byte first (the order Protocol1 sends its values in). */
	public static long getLong(byte[] b) {
		long v = 0;
		for (int i = b.length - 1; i >= 0; i--) {
			// Starting from the last byte puts b[0] lowest: {0x34, 0x12} gives 0x1234; the mask
			// stops sign extension, and past eight bytes the highest-index ones are shifted out.
			v = (v << 8) | (b[i] & 0xff);
		}
		return v;
	}
}
