/*
 * A producer feeds encoded frames into a bounded queue through addFrame. A worker thread, started
 * by startMediaCodec, moves them into MediaCodec input buffers and drains every ready output
 * picture, converting it to NV21 for the callback. Calls go initDecoder, then startMediaCodec.
 * stopDecode ends the worker, releases the codec and empties the queue, and initDecoder calls it
 * itself so a decoder can be rebuilt for a new size. The running flag is the only signal between
 * the threads, and the callbacks run on the worker thread.
 */
package com.raltenia.widget;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.fh.util.Dbug;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Decodes an H.264 stream with MediaCodec on its own thread. Frames are queued with addFrame;
 * each decoded picture goes to H264CallBack.onFrame as NV21 (width*height*3/2 bytes), and a
 * decoder that cannot be made or run is reported through onFailed.
 */
public class AvcDecoder {
    private static final String TAG = "AvcDecoder";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Microseconds, so the worker waits 10 ms for a free input buffer.
     */
    private static final long TIMEOUT_US = 10000;
    /** How long addFrame waits for room before it drops the frame. */
    private static final long ADD_WAIT_MS = 40;

    /**
     * Holds up to 25 frames; beyond that, addFrame either waits or drops.
     */
    private final LinkedBlockingQueue<byte[]> frameList = new LinkedBlockingQueue<>(25);
    private AvcEncoder.H264CallBack h264CallBack;
    private MediaCodec mediaCodec;
    private int width;
    private int height;
    /**
     * Written by the caller and by the worker when it fails, so it is volatile to be seen across
     * threads.
     */
    private volatile boolean running;
    private Thread decodeThread;

    /**
     * These sizes matter only until initDecoder replaces them. They set the expected NV21 size of
     * each output.
     */
    public AvcDecoder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean checkCallback() {
        return h264CallBack != null;
    }

    public void setH264CallBack(AvcEncoder.H264CallBack callBack) {
        h264CallBack = callBack;
    }

    /** Makes a decoder for width x height; an old one is stopped first. */
    public void initDecoder(int width, int height) {
        stopDecode();
        this.width = width;
        this.height = height;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            // The color format is a request to the decoder; decode reads the real output format
            // back for each picture.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            mediaCodec = MediaCodec.createDecoderByType(MIME);
            // No surface is given, so decoded pictures come back as byte buffers to copy.
            mediaCodec.configure(format, null, null, 0);
        } catch (IOException | RuntimeException e) {
            Dbug.e(TAG, "no decoder: " + e);
            // Left null, so startMediaCodec refuses to start.
            mediaCodec = null;
            if (h264CallBack != null) h264CallBack.onFailed();
        }
    }

    /** Starts decoding the queued frames; the first one should be a key frame. */
    public void startMediaCodec() {
        // Returns without a configured codec, or while the worker already runs, so a second call
        // never makes a second thread.
        if (mediaCodec == null || running) return;
        mediaCodec.start();
        // Set before the thread starts, so decode does not see false and leave at once.
        running = true;
        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                decode();
            }
        }, "AvcDecoder");
        decodeThread.start();
    }

    /** Queues the frame; when the queue is full it waits for room only while decoding runs. */
    public void addFrame(byte[] frame) throws InterruptedException {
        // Before start nothing drains the queue, so waiting would only stall the caller; a full
        // queue drops the frame at once.
        boolean added = running ? frameList.offer(frame, ADD_WAIT_MS, TimeUnit.MILLISECONDS) : frameList.offer(frame);
        if (!added) Dbug.w(TAG, "frame dropped");
    }

    public void clearFrameList() {
        frameList.clear();
    }

    public void stopDecode() {
        // Cleared first so the worker leaves its loop before the codec is stopped under it. The
        // join waits at most 500 ms.
        running = false;
        if (decodeThread != null) {
            try {
                decodeThread.join(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
            decodeThread = null;
        }
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (IllegalStateException e) {
                Dbug.w(TAG, "stop: " + e);
            }
            // release follows stop even when stop threw, so the codec is always freed here.
            mediaCodec.release();
            mediaCodec = null;
        }
        // Frames queued for the old decoder are dropped, so a restart begins from whatever arrives
        // next.
        frameList.clear();
    }

    private void decode() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long pts = 0;
        byte[] pending = null;
        try {
            while (running) {
                // A frame that found no input buffer on the last pass is retried before a new one
                // is taken, so none is lost or reordered.
                byte[] frame = pending != null ? pending : frameList.poll(10, TimeUnit.MILLISECONDS);
                pending = null;
                if (frame != null) {
                    int in = mediaCodec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = mediaCodec.getInputBuffer(in);
                        buffer.clear();
                        buffer.put(frame);
                        mediaCodec.queueInputBuffer(in, 0, frame.length, pts, 0);
                        // Timestamps advance 40000 us per frame, a 25 fps timeline: the third
                        // frame gets 80000.
                        pts += 40000;
                    } else {
                        pending = frame;
                    }
                }
                // Timeout 0 drains only ready pictures. Negative codes, such as format-change or
                // try-again, end the inner loop.
                int out = mediaCodec.dequeueOutputBuffer(info, 0);
                while (out >= 0) {
                    ByteBuffer buffer = mediaCodec.getOutputBuffer(out);
                    byte[] yuv = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(yuv);
                    // Read for each picture, so a format change after the first output is
                    // followed.
                    MediaFormat format = mediaCodec.getOutputFormat();
                    int colorFormat = format.containsKey(MediaFormat.KEY_COLOR_FORMAT)
                            ? format.getInteger(MediaFormat.KEY_COLOR_FORMAT) : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                    // Released before the callback because the bytes are already copied, so the
                    // codec can reuse the buffer while the callback runs.
                    mediaCodec.releaseOutputBuffer(out, false);
                    // Short pictures are skipped: 640x480 needs 640*480*3/2 = 460800 bytes.
                    if (h264CallBack != null && yuv.length >= width * height * 3 / 2) {
                        h264CallBack.onFrame(toNV21(yuv, width, height, colorFormat));
                    }
                    out = mediaCodec.dequeueOutputBuffer(info, 0);
                }
            }
        } catch (InterruptedException | RuntimeException e) {
            Dbug.e(TAG, "decode stopped: " + e);
            // Ends the loop and reports the failure once. The codec stays allocated until
            // stopDecode.
            running = false;
            if (h264CallBack != null) h264CallBack.onFailed();
        }
    }

    /** NV21 from the decoder's I420 (planar) or NV12 (semi-planar) picture. */
    public static byte[] toNV21(byte[] yuv, int width, int height, int colorFormat) {
        // q is the size of one chroma plane: for 640x480, ySize is 307200 and q is 76800.
        int ySize = width * height, q = ySize / 4;
        byte[] nv21 = new byte[ySize * 3 / 2];
        // The luma plane is copied unchanged.
        System.arraycopy(yuv, 0, nv21, 0, ySize);
        boolean planar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        for (int i = 0; i < q; i++) {
            // NV21 stores V then U in pairs. Planar input holds U at ySize and V at ySize+q; any
            // other format is read as NV12, whose pairs are U then V, so each pair is swapped.
            nv21[ySize + 2 * i] = planar ? yuv[ySize + q + i] : yuv[ySize + 2 * i + 1];
            nv21[ySize + 2 * i + 1] = planar ? yuv[ySize + i] : yuv[ySize + 2 * i];
        }
        return nv21;
    }
}
