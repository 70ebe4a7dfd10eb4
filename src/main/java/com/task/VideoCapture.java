/*
 * capture is the entry point and is synchronized with destroy, so the codec is never released in
 * the middle of a decode. decode creates one MediaCodec on first use, feeds one frame per call and
 * polls once for output, with 20 ms timeouts; a null result means no picture yet. The decoding
 * flag then lets later frames reach the decoder without a key frame. Once a picture comes out, the
 * flag is cleared and the decoder flushed, so the next capture waits for a key frame again, and
 * deliver saves or hands over the JPEG.
 */
package com.task;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.raltenia.widget.AvcDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Makes a JPEG from the live stream. A JPEG frame is taken as it is; H.264 frames are decoded
 * with MediaCodec from a key frame on until a picture comes out. A photo is saved to the camera
 * folder (onSuccess with photo true, then onCompleted with its path); in panorama mode the JPEG
 * is only handed over (onSuccess with photo false) for stitching.
 */
public class VideoCapture {
    private static final String TAG = "VideoCapture";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * In microseconds: each dequeue waits at most 20 ms.
     */
    private static final long TIMEOUT_US = 20000;
    /** Set when the device reports that it has taken its own photo. */
    public static boolean downloadSuccess;

    private final int width;
    private final int height;
    private OnVideoCaptureListener listener;
    private boolean pano;
    private MediaCodec decoder;
    /**
     * True from the first frame fed until a picture comes out; while true, frames skip the
     * key-frame check.
     */
    private boolean decoding;
    /**
     * Presentation time in microseconds given to each input, advanced 40000 per frame; destroy
     * does not reset it.
     */
    private long pts;

    /** width and height only size the decoder at first; the stream decides the picture size. */
    public VideoCapture(Context context, float width, float height) {
        this.width = (int) width;
        this.height = (int) height;
    }

    public void setOnCaptureListener(OnVideoCaptureListener listener) {
        this.listener = listener;
    }

    public void setPano(boolean pano) {
        this.pano = pano;
    }

    /**
     * Takes the frame toward a picture. fromKeyFrame: H.264 frames before a key frame are skipped,
     * so decoding starts where it can.
     */
    public synchronized void capture(byte[] frame, boolean fromKeyFrame) {
        if (listener == null || frame == null || frame.length < 2) return;
        // The JPEG start-of-image marker FF D8: the frame already is a JPEG and needs no decoding.
        if ((frame[0] & 0xff) == 0xff && (frame[1] & 0xff) == 0xd8) {
            deliver(frame);
            return;
        }
        // Before decoding has begun and with fromKeyFrame set, only a frame for which
        // AppUtils.checkFrameType returns 0xA1A1 may start it; any other frame is dropped without
        // a callback.
        if (fromKeyFrame && !decoding && AppUtils.checkFrameType(frame) != 0xA1A1) return;
        try {
            byte[] jpeg = decode(frame);
            if (jpeg != null) {
                decoding = false;
                // Flushing drops queued input and output, so the next capture cannot get a stale
                // picture; the decoder stays configured for reuse.
                decoder.flush();
                deliver(jpeg);
            }
        } catch (IOException | RuntimeException e) {
            Dbug.e(TAG, "decode failed: " + e);
            // Releasing the codec on any failure makes the next capture build a fresh one.
            destroy();
            listener.onFailed();
        }
    }

    private byte[] decode(byte[] frame) throws IOException {
        if (decoder == null) {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            // Only a request: the decoder may output another layout, which is why the color format
            // is read back from the output format below.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            decoder = MediaCodec.createDecoderByType(MIME);
            decoder.configure(format, null, null, 0);
            decoder.start();
        }
        decoding = true;
        int in = decoder.dequeueInputBuffer(TIMEOUT_US);
        // No input buffer within 20 ms: the frame is dropped and null returned.
        if (in < 0) return null;
        ByteBuffer input = decoder.getInputBuffer(in);
        input.clear();
        input.put(frame);
        decoder.queueInputBuffer(in, 0, frame.length, pts, 0);
        pts += 40000;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Format-change notices are skipped until a real buffer or another status arrives.
        int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
        while (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
        // A negative status such as try-again-later means the decoder needs more frames, so null
        // is returned.
        if (out < 0) return null;
        MediaFormat format = decoder.getOutputFormat();
        // The real picture size comes from the output format, not from the constructor's width and
        // height.
        int w = format.getInteger(MediaFormat.KEY_WIDTH), h = format.getInteger(MediaFormat.KEY_HEIGHT);
        int colorFormat = format.containsKey(MediaFormat.KEY_COLOR_FORMAT)
                ? format.getInteger(MediaFormat.KEY_COLOR_FORMAT) : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        ByteBuffer output = decoder.getOutputBuffer(out);
        byte[] yuv = new byte[info.size];
        output.position(info.offset);
        output.get(yuv);
        decoder.releaseOutputBuffer(out, false);
        // A 4:2:0 picture needs w*h luma bytes plus half as many chroma bytes; 1280x720 needs
        // 921600 * 3 / 2 = 1382400 bytes, and a shorter buffer yields no picture.
        if (yuv.length < w * h * 3 / 2) return null;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Converted to NV21, the layout YuvImage accepts, then compressed at quality 95.
        new YuvImage(AvcDecoder.toNV21(yuv, w, h, colorFormat), ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), 95, jpeg);
        return jpeg.toByteArray();
    }

    private void deliver(byte[] jpeg) {
        // A panorama frame is never written to a file.
        if (pano) {
            listener.onSuccess(jpeg, false);
            return;
        }
        File file = new File(AppUtils.getCameraPath(), AppUtils.getLocalPhotoName());
        // A failed write brings onFailed, and onSuccess is not called.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            Dbug.e(TAG, "save failed: " + e);
            listener.onFailed();
            return;
        }
        listener.onSuccess(jpeg, true);
        listener.onCompleted(file.getPath());
    }

    /**
     * Clearing decoding makes the next capture wait for a key frame again.
     */
    public synchronized void destroy() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        decoding = false;
    }
}
