/*
 * prepare must come first: it reads the frame rate, names the file and opens a MediaMuxer. write
 * waits for a frame with SPS and PPS to add the single track and start the muxer, then writes each
 * frame of that type as one sample, timed by frame count. close stops and releases the muxer and
 * reports the result. write and close are synchronized, so close cannot release the muxer during a
 * write. The static helpers scan Annex-B start codes to find NAL units.
 */
package com.task;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.raltenia.bean.DeviceSettingInfo;
import com.raltenia.rxdrone.MainApplication;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the H.264 frames of the live stream into an MP4 file in the camera folder, at the
 * device's frame rate for the camera in use. The file starts at the first key frame that carries
 * SPS and PPS, and the type that frame came with is the video type: the recording keeps the
 * picture only, so frames of other types (the stream's sound) are passed over.
 */
public class VideoRecord {
    private static final String TAG = "VideoRecord";

    private OnRecordStateListener listener;
    private int width = 1280;
    private int height = 720;
    private String path;
    private MediaMuxer muxer;
    /**
     * -1 until the first frame with SPS and PPS; until then the muxer is not started.
     */
    private int track = -1;
    private int videoType;
    private long frames;
    /**
     * Microseconds per frame: 25 fps gives 1000000 / 25 = 40000, and 30 fps gives 33333 after
     * truncation. Sample n is stamped n * frameUs, whatever its arrival time.
     */
    private long frameUs;

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Music is put on the finished file by the caller; the recording has no sound of its own to
     * give way to it, so this changes nothing here.
     */
    public void setAddMusic(boolean addMusic) {
    }

    /** Opens the file; the listener hears onPrepared, or onError if it cannot be made. */
    public void prepare(OnRecordStateListener listener) {
        this.listener = listener;
        // Reset so one instance can record again after close.
        track = -1;
        frames = 0;
        DeviceSettingInfo settings = MainApplication.getApplication().getDeviceSettingInfo();
        // Camera type 2 takes the rear rate, any other type the front rate; a rate of 0 throws
        // ArithmeticException here.
        frameUs = 1000000L / (settings.getCameraType() == 2 ? settings.getRearRate() : settings.getFrontRate());
        path = new File(AppUtils.getCameraPath(), AppUtils.getRecordMp4Name()).getPath();
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            // muxer stays null, so write returns false and close does nothing.
            listener.onError("cannot record to " + path + ": " + e.getMessage());
            return;
        }
        listener.onPrepared();
    }

    /** False when the frame could not be written; frames not of the video type are passed over. */
    public synchronized boolean write(int type, byte[] data) {
        if (muxer == null || data == null) return false;
        // After the track exists, frames of another type and data without any start code count as
        // handled, not as failures.
        if ((track >= 0 && type != videoType) || nalStart(data, 0) < 0) return true;
        try {
            // NAL type 5 is an IDR slice and 7 is SPS; either marks the sample as a key frame.
            boolean key = hasNal(data, 5) || hasNal(data, 7);
            if (track < 0) {
                byte[] sps = nal(data, 7), pps = nal(data, 8);
                // Frames before the first one carrying both SPS and PPS are dropped but still
                // return true.
                if (sps == null || pps == null) return true;
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                // SPS and PPS are given with a 4-byte start code in front, as built by nal.
                format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                track = muxer.addTrack(format);
                videoType = type;
                // Started only after addTrack, because a MediaMuxer takes no tracks once started.
                muxer.start();
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The whole frame is one sample, including any SPS and PPS inside it.
            info.set(0, data.length, frames * frameUs, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(track, ByteBuffer.wrap(data), info);
            frames++;
            return true;
        } catch (RuntimeException e) {
            Dbug.e(TAG, "write failed: " + e);
            // frames is not advanced, so a failed frame leaves no gap in the timestamps.
            return false;
        }
    }

    /** Finishes the file: onStop with its path, or onError (and no file) when nothing was written. */
    public synchronized void close() {
        if (muxer == null) return;
        try {
            // Stopped only when started, since stopping a muxer that never started throws; it is
            // released either way.
            if (track >= 0) muxer.stop();
        } catch (IllegalStateException e) {
            Dbug.e(TAG, "stop failed: " + e);
        }
        muxer.release();
        muxer = null;
        // frames counts the samples written; with none, the empty file is deleted.
        if (frames > 0) {
            listener.onStop(path);
        } else {
            new File(path).delete();
            listener.onError("no video was recorded");
        }
    }

    /** Index just past the start code (00 00 01 or 00 00 00 01) found from from, or -1. */
    private static int nalStart(byte[] d, int from) {
        for (int i = from; i + 2 < d.length; i++) {
            // Three-byte code 00 00 01. For 00 00 00 01 at i, this test fails because d[i+2] is 0,
            // and the next one matches; for {0,0,0,1,0x67} the result is 4.
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) return i + 3;
            if (i + 3 < d.length && d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 0 && d[i + 3] == 1) return i + 4;
        }
        return -1;
    }

    private static boolean hasNal(byte[] d, int type) {
        return nal(d, type) != null;
    }

    /** The first NAL unit of the type, with a 4-byte start code in front, or null. */
    private static byte[] nal(byte[] d, int type) {
        // s < d.length stops at a start code that ends the array with no NAL byte after it.
        for (int s = nalStart(d, 0); s >= 0 && s < d.length; s = nalStart(d, s)) {
            // The low five bits of the first NAL byte are the unit type.
            if ((d[s] & 0x1f) != type) continue;
            int next = nalStart(d, s);
            // next - 3 is where a 3-byte start code begins.
            int end = next < 0 ? d.length : next - 3;
            // A 4-byte start code has one more zero in front, which is trimmed. For a unit at 4
            // and a 4-byte code at 10, next is 14, end becomes 11, and then 10.
            if (next >= 0 && end > s && d[end - 1] == 0) end--;
            // The first three bytes stay zero and unit[3] is 1, which gives the prefix 00 00 00
            // 01.
            byte[] unit = new byte[end - s + 4];
            unit[3] = 1;
            System.arraycopy(d, s, unit, 4, end - s);
            return unit;
        }
        return null;
    }
}
