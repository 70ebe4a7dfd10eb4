// Stand-in for the rxffmpeg video editor library (io.microshow.rxffmpeg): media file facts, read
// from the "Duration:" line the ffmpeg program prints for its input.
package io.microshow.rxffmpeg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoUitls {
    /** The length of the media file at path in microseconds, as its callers read it; 0 when it cannot be read. */
    public static long getDuration(String path) {
        return duration(EpEditor.probe(path)) * 1000;
    }

    static long duration(String ffmpegOutput) {
        return Math.max(0, time(ffmpegOutput, "Duration: "));
    }

    /** The ms of the first "label hh:mm:ss.cc" in text; -1 when there is none. */
    static long time(String text, String label) {
        Matcher m = Pattern.compile(label + "(\\d+):(\\d\\d):(\\d\\d)\\.(\\d\\d)").matcher(text);
        if (!m.find()) return -1;
        return ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                + Long.parseLong(m.group(3))) * 1000 + Long.parseLong(m.group(4)) * 10;
    }
}
