// Stand-in for the palm detector of the app's OpenCV build (org.opencv.utils.ObjectDetector), which
// is not part of stock OpenCV. The flight screen only declares a field of it, so it has no members
// and finds nothing.
package org.opencv.utils;

public class ObjectDetector {
}
