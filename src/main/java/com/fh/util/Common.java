package com.fh.util;

/**
 * App-wide flags shared by the flight widgets.
 */
public class Common {

	/** Manual (touch) mode; MotionView drops sensor input while it is on. Nothing turns it on. */
	private static boolean manualmode = false;

	public static boolean isManualmode() {
		return manualmode;
	}
}
