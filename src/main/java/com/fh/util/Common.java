/*
 * Holds the manual-mode flag and formats second counts for the recording and playback clocks.
 */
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

	/** Seconds as hh:mm:ss, the recording time shown while a video is recorded. */
	public static String intToTime(int seconds) {
		// 3725 seconds gives 01:02:05; hours are not capped, so 360000 gives 100:00:00.
		return String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** Seconds as mm:ss, the music and video progress. */
	public static String intToTime2(int seconds) {
		// Minutes are not wrapped into hours: 3725 gives 62:05.
		return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
