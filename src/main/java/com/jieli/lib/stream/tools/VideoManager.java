/*
 * Maps wall-clock milliseconds onto the sorted recorded segments from ParseHelper and starts
 * time-range downloads. tryToDownload finds the segment holding the start time through
 * getSelectedPosition, which also stores the offset into that segment. It then sums the overlap
 * with getDurationBetween, keeps the end and the total in seconds, and sends the open command for
 * the current playback mode. StreamPlayer divides its timestamp count by getTotalTime, so a
 * download request must come before those callbacks to give progress.
 */
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.beans.VideoInfo;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 多段视频管理
 */
public class VideoManager implements ICommon {
    private final String tag = getClass().getSimpleName();
    private long totalTime = 0L;
    private long endTime = 0L;
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private long lastPosition = -1L;
    private VideoInfo currentVideo = null;

    /**
     * Double-checked locking; the volatile field ensures a thread never sees a partly built
     * instance.
     */
    public static VideoManager getInstance() {
        if (INSTANCE == null) {
            synchronized (VideoManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VideoManager();
                }
            }
        }
        return INSTANCE;
    }

    private static volatile VideoManager INSTANCE = null;

    protected long getEndTime() {
        return endTime;
    }

    /**
     * 按时间段请求下载视频
     */
    public boolean tryToDownload(long startTime, long endTime) {
        // Rejecting non-positive and reversed ranges here also keeps getDurationBetween from
        // throwing.
        if (startTime <= 0 || endTime <= 0 || startTime >= endTime) {
            Dbug.e(tag, "Illegal argument exception. start=" + startTime + ", end=" + endTime);
            return false;
        }
        // Null when the start time falls outside every segment, for example in a gap between
        // recordings.
        VideoInfo videoInfo = getSelectedPosition(startTime);
        if (null == videoInfo) {
            Dbug.e(tag, "Start VideoInfo not found.");
            return false;
        }
        // endTime is stored before the total is validated, so a later rejection still leaves it
        // changed.
        this.endTime = endTime;
        // Integer division to seconds: 95500 ms becomes 95.
        totalTime = getDurationBetween(startTime, endTime) / 1000;
        if (totalTime < 0L) {
            Dbug.e(tag, "Total time error:" + totalTime);
            return false;
        }
        int index = ParseHelper.getInstance().getSelectVideoIndexInTxt(videoInfo.getFilePath());
        // The command carries path, offset in seconds, a fixed "1" and the index; with neither
        // mode set nothing is sent but true is still returned.
        if (CommandHub.getInstance().getPlaybackMode() == PLAYBACK_MODE_FRONT) {
            CommandHub.getInstance().sendCommand("1", "0043", videoInfo.getFilePath(), "" + videoInfo.getTimeOffset(), "1", "" + index);
        } else if (CommandHub.getInstance().getPlaybackMode() == PLAYBACK_MODE_REAR) {
            CommandHub.getInstance().sendCommand("1", "0066", videoInfo.getFilePath(), "" + videoInfo.getTimeOffset(), "1", "" + index);
        }
        return true;
    }

    protected long getTotalTime() {
        return totalTime;
    }

    /**
     * Ranges are inclusive, so a time on a shared boundary resolves to the earlier segment in list
     * order. The offset is written into the returned shared VideoInfo: a segment starting at
     * 10:00:00 queried at 10:01:30.5 gets 90.
     */
    public synchronized VideoInfo getSelectedPosition(long milliseconds) {
        if (milliseconds <= 0L) {
            Dbug.e(tag, "milliseconds <= 0: " + milliseconds);
            return null;
        }
        List<VideoInfo> _videoInfoArrayList = ParseHelper.getInstance().getSortedVideos();
        if (_videoInfoArrayList != null) {
            for (final VideoInfo videoInfo : _videoInfoArrayList) {
                if (milliseconds >= videoInfo.getStartTime().getTimeInMillis() &&
                        milliseconds <= videoInfo.getEndTime().getTimeInMillis()) {
                    videoInfo.setTimeOffset((int) ((milliseconds - videoInfo.getStartTime()
                            .getTimeInMillis()) / 1000));
                    return videoInfo;
                }
            }
            Dbug.w(tag, "Can not find out milliseconds=" + milliseconds + ", " + dateFormat.format(milliseconds));
        } else {
            Dbug.w(tag, "Can not find out thumbnail at " + milliseconds);
        }
        return null;
    }

    /**
     * Example: segments 10:00–10:05 and 10:06–10:10 with a range of 10:03–10:08 add 2 min from the
     * first, skip the gap and add 2 min from the second, 4 min in total.
     */
    private long getDurationBetween(long start, long end) {
        if (end <= start) {
            throw new IllegalArgumentException("Start time >= end time.");
        }
        List<VideoInfo> _videoInfoArrayList = ParseHelper.getInstance().getSortedVideos();
        if (_videoInfoArrayList != null) {
            long totalDuration = 0L;
            for (final VideoInfo videoInfo : _videoInfoArrayList) {
                if (start > videoInfo.getEndTime().getTimeInMillis() ||
                        end < videoInfo.getStartTime().getTimeInMillis()) {
                    // not in range.
                    continue;
                }
                if (start >= videoInfo.getStartTime().getTimeInMillis()
                        && start <= videoInfo.getEndTime().getTimeInMillis()
                        && end > videoInfo.getEndTime().getTimeInMillis()) { //start in range, end not in range.
                    totalDuration += videoInfo.getEndTime().getTimeInMillis() - start;
                } else if (start >= videoInfo.getStartTime().getTimeInMillis() &&
                        end <= videoInfo.getEndTime().getTimeInMillis()) {//start and end in range.
                    // A range inside a single segment replaces the running total and stops the
                    // scan.
                    totalDuration = end - start;
                    break;
                } else if (videoInfo.getStartTime().getTimeInMillis() > start &&
                        videoInfo.getEndTime().getTimeInMillis() <= end) {//start and end not in range, the appendant in range
                    // A segment lying wholly inside the range adds getDuration() multiplied by
                    // 1000 instead of its start-to-end difference.
                    totalDuration += videoInfo.getDuration() * 1000;
                } else if (videoInfo.getStartTime().getTimeInMillis() > start &&
                        videoInfo.getEndTime().getTimeInMillis() >= end) {// start not in range, end in range
                    totalDuration += end - videoInfo.getStartTime().getTimeInMillis();
                }
            }
            return totalDuration;
        } else {
            Dbug.w(tag, "Can not find out thumbnail at " + start);
            return 0L;
        }
    }
}
