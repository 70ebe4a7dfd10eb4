/*
 * Encodes RGB OpenCV frames to H.264 through a three-stage thread pipeline, then either muxes the
 * result into an MP4 file or hands raw frames to a callback. Callers put Mats into MATQueue. One
 * thread converts them to I420 into cByteQueue, a second converts I420 to NV12 into BYTEQueue, and
 * the encoder thread feeds NV12 into MediaCodec and drains its output. The stages share running
 * flags: StopThread sets canStop, and each stage exits only once its input queue is empty and the
 * stage before it has ended, so queued frames drain in order. isJPEG chooses between the MP4 muxer
 * and the onFrame callback.
 */
package com.raltenia.widget;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.libyuv.util.YuvUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class AvcEncoder {
    private static final String TAG = "MeidaCodec";
    /**
     * MATQueue feeds the I420 stage, cByteQueue feeds the NV12 stage and BYTEQueue feeds the
     * encoder. The capacities of 500, 100 and 200 bound memory, and the conversion threads wait in
     * 20 ms steps whenever the next queue is full.
     */
    public LinkedBlockingQueue<Mat> MATQueue = new LinkedBlockingQueue<>(500);
    public LinkedBlockingQueue<byte[]> BYTEQueue = new LinkedBlockingQueue<>(200);
    public LinkedBlockingQueue<byte[]> cByteQueue = new LinkedBlockingQueue<>(100);

    private MediaCodec mediaCodec;
    private int TIMEOUT_USEC = 12000;
    byte[] m_info = null;
    /**
     * These are one-shot flags set by setDoubles and setThree. The next frame the encoder thread
     * takes is encoded twice, or three times if both are set; isThree alone has no effect until
     * isDoubleS is also set.
     */
    private boolean isDoubleS = false, isThree = false;
    private H264CallBack h264CallBack = null;
    /**
     * Holds the track returned by addTrack in initMediaMuxer; it is -1 until a muxer has started.
     */
    int mVideoTrackIndex = -1;
    private static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test1.h264";
    private BufferedOutputStream outputStream;
    boolean save = false;
    FileOutputStream outStream;

    private MediaMuxer mMediaMuxer;
    /**
     * Stays true until the first output buffer of a recording creates the muxer. deinitMediaMuxer
     * sets it back, so the next recording gets a new file.
     */
    boolean firstRun = true;
    /** Set when the MP4 muxer could not be made; the recording is then reported as failed. */
    private boolean muxerFailed;
    MediaCodec.BufferInfo info;
    /**
     * When true, encoded output is written to an MP4 file. When false, it goes to onFrame, with
     * codec config prepended to key frames. onRate fires in both modes.
     */
    boolean isJPEG = true;

    /**
     * failed starts true on each encoder run and turns false once a frame is taken, so onSuccess
     * is only reported for a run that encoded something. canStop asks all three stages to finish
     * after draining their queues.
     */
    public boolean encodecRuning = false, canStop = false, failed = true;
    private boolean nvRunning = false, enColor = false;
    int count = 0;
    long pts = 0;
    public byte[] configbyte;

    /**
     * Counts frames queued into the codec since the encoder thread started;
     * computePresentationTime turns it into the input timestamp.
     */
    long generateIndex = 0;

    private String outPath = "";

    int m_width;
    int m_height;
    int maxSize;
    int nLenY;
    int nLenU;
    int m_framerate;

    public interface H264CallBack {
        void onFrame(byte[] buffer);

        void onFailed();

        void onSuccess(String path);

        void onRate();
    }

    @SuppressLint("NewApi")
    public AvcEncoder(int width, int height, int framerate, int bitrate) {
        m_width = width;
        m_height = height;
        // One I420 or NV12 frame is a full-size Y plane plus two quarter-size chroma planes. For
        // example, 1280x720 gives 921600 + 2 * 230400 = 1382400 bytes.
        maxSize = m_width * m_height * 3 / 2;
        nLenY = width * height;
        nLenU = nLenY / 4;
        m_framerate = framerate;
        // A false result is ignored here; StartThread calls initMediaCodec again and reports
        // failure there.
        if (!initMediaCodec()) {
        }
    }

    /*** 初始化编码器 */
    public boolean initMediaCodec() {
        // Builds an AVC format for NV12 input. On API 21 and later it returns false without
        // touching the current codec when no encoder supports that format; otherwise it replaces
        // any existing codec with a newly configured and started one.
        Dbug.i(TAG, "initMediaCodec: " + m_width + "-" + m_height);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, m_width, m_height);//设置宽和高
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);//设置颜色格式 NV12 MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
        // The bitrate scales with pixel count, e.g. 1280x720 gives 5529600 bit/s.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, m_width * m_height * 6);//比特率
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, m_framerate);//帧数
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);//关键帧间隔1秒
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);//动态比特率
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, m_width * m_height);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, m_height);
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, m_width);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            if (mediaCodecList.findEncoderForFormat(mediaFormat) == null) {//检测能不能通过该format类型创建编码器
                return false;
            }
        }

        // StartThread calls this after the constructor has already made a codec, so the old
        // instance is stopped and released before a new one is assigned.
        if (mediaCodec != null) {
            StopEncoder();
        }
        try {
            mediaCodec = MediaCodec.createEncoderByType("video/avc");
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaCodec.start();
        return true;
    }

    /**
     * Replaces any file at the fixed path with an empty one and opens a buffered stream on it. On
     * failure the exception is printed and outputStream keeps its previous value.
     */
    private void createfile() {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void StopEncoder() {
        try {
            mediaCodec.stop();
            mediaCodec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all three running flags so each loop exits at its next check, without draining the
     * queues. The encoder thread then closes the muxer and codec but reports neither success nor
     * failure.
     */
    public void release() {
        enColor = false;
        nvRunning = false;
        encodecRuning = false;
    }

    /**
     * Does nothing while an encoder run is active. The codec is re-created before the threads
     * start because the encoder thread's stop path releases it. Each thread sets its own running
     * flag once it runs.
     */
    public boolean StartThread() {
        boolean result = false;
        if (!encodecRuning) {
            if (initMediaCodec()) {
                StartEncoderThread_();
                StartEncoderThread__();
                StartEncoderThread();
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns at once; the stages finish asynchronously, and completion is signalled through
     * onSuccess or onFailed.
     */
    public void StopThread() {
        // 通知各线程处理完队列后结束
        canStop = true;
    }

    /**
     * I420转NV12的线程
     */
    public void StartEncoderThread__() {
        // This is the second stage: it converts each I420 frame to NV12 with libyuv into a fresh
        // buffer. It stops only once canStop is set, cByteQueue is empty and the colour stage has
        // already ended, so no frame still in conversion upstream is lost.
        Thread nvThread = new Thread(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                nvRunning = true;
                byte[] input;
                while (nvRunning) {
                    if (!cByteQueue.isEmpty()) {
                        long stime__ = System.currentTimeMillis();
                        byte[] NV12 = new byte[maxSize];
                        input = cByteQueue.poll();
                        YuvUtil.yuvI420ToNV12(input, NV12, m_width, m_height);
                        // Waits for room in BYTEQueue; if the stage is stopped in the meantime,
                        // the frame is dropped.
                        while (nvRunning && !BYTEQueue.offer(NV12)) {
                            SystemClock.sleep(20);
                        }
                        Dbug.i("dgptime", "转换耗时color11: " + (System.currentTimeMillis() - stime__) + ",Size=" + cByteQueue.size());
                    } else {
                        if (canStop && !enColor) {
                            //处理完cByteQueue里的图片
                            cByteQueue.clear();
                            nvRunning = false;
                            break;
                        } else {
                            SystemClock.sleep(20);
                        }
                    }
                }
            }
        });
        nvThread.start();
    }

    public void StartEncoderThread_() {
        // This is the first stage: it converts each RGB Mat to I420 and passes the bytes on. It
        // ends once canStop is set and MATQueue is empty, and the later stages wait for enColor to
        // clear before they end.
        Thread colorThread = new Thread(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                enColor = true;
                Mat mat, i420Mat;
                while (enColor) {
                    if (!MATQueue.isEmpty()) {
                        long stime = System.currentTimeMillis();
                        i420Mat = new Mat();
                        mat = MATQueue.poll();
                        // The result is copied as a maxSize byte array and treated as I420.
                        Imgproc.cvtColor(mat, i420Mat, Imgproc.COLOR_RGB2YUV_I420);// 转为YUV I420
                        byte[] data = new byte[maxSize];
                        i420Mat.get(0, 0, data);
                        Dbug.i("dgptime", "转换耗时color00: " + (System.currentTimeMillis() - stime));
                        while (enColor && !cByteQueue.offer(data)) {
                            SystemClock.sleep(20);
                        }
                        // Both Mats are released here, so a caller must not reuse a Mat after
                        // putting it in MATQueue.
                        mat.release();
                        i420Mat.release();
                    } else {
                        if (canStop) {
                            //处理完MATQueue里的图片
                            MATQueue.clear();
                            enColor = false;
                            break;
                        } else {
                            SystemClock.sleep(20);
                        }
                    }
                }
            }
        });
        colorThread.start();
    }

    public void StartEncoderThread() {
        // This is the final stage: it feeds NV12 frames into the codec and drains its output. The
        // timestamp counters and failed are reset at each start.
        Thread EncoderThread = new Thread(new Runnable() {

            @Override
            @SuppressLint("NewApi")
            public void run() {
                encodecRuning = true;
                long stime = 0;
                pts = 0;
                generateIndex = 0;
                failed = true;
                while (encodecRuning) {
                    byte[] input = null;
                    if (!BYTEQueue.isEmpty()) {
                        failed = false;
                        stime = System.currentTimeMillis();
                        input = BYTEQueue.poll();
                    } else {
                        // The loop ends only after the NV12 stage has finished, so every frame
                        // already queued has gone through proccess. canStop is cleared here so the
                        // next StartThread run begins in the running state.
                        if (canStop && !nvRunning) { // 正常结束时nvThread应该是false
                            encodecRuning = false;
                            canStop = false;
                            if (isJPEG) {
                                deinitMediaMuxer();
                            }
                            StopEncoder();
                            // A muxer failure takes precedence over success. h264CallBack must be
                            // set before the run, since it is called directly here.
                            if (muxerFailed) {
                                h264CallBack.onFailed();
                            } else if (!failed) {
                                h264CallBack.onSuccess(outPath);
                            }
                            // 处理完输入列表，结束退出
                            return;
                        }
                    }
                    if (input != null) {
                        proccess(input);
                        // Each repeat encodes a copy of the same frame and advances generateIndex,
                        // so the frame lasts two or three frame intervals in the output.
                        if (isDoubleS) {
                            isDoubleS = false;
                            byte[] secondCopy = new byte[input.length];
                            System.arraycopy(input, 0, secondCopy, 0, input.length);
                            proccess(secondCopy);
                            if (isThree) {
                                isThree = false;
                                byte[] thirdCopy = new byte[input.length];
                                System.arraycopy(input, 0, thirdCopy, 0, input.length);
                                proccess(thirdCopy);
                            }
                        }
                    } else {
                        SystemClock.sleep(10);
                    }
                    Dbug.i("dgptime", "转换耗时11: " + (System.currentTimeMillis() - stime) + ",Size=" + BYTEQueue.size());
                }
                // Reached when release clears the flag; it closes the muxer and codec without
                // calling back.
                if (isJPEG) {
                    deinitMediaMuxer();
                }
                StopEncoder();
            }
        });
        EncoderThread.start();
    }

    /**
     * nv21转nv12
     */
    private void NV21ToNV12(byte[] yuv420sp, byte[] nv21, int width, int height) {
        // Returns without writing when either array is null.
        if (yuv420sp == null || nv21 == null) return;
        int framesize = width * height;
        System.arraycopy(yuv420sp, 0, nv21, 0, framesize);
        for (int i = 0; i < framesize; i++) {
            nv21[i] = yuv420sp[i];
        }
        for (int j = 0; j < framesize / 2; j += 2) {
            nv21[framesize + j - 1] = yuv420sp[j + framesize];
        }
        for (int j = 0; j < framesize / 2; j += 2) {
            nv21[framesize + j] = yuv420sp[j + framesize - 1];
        }
    }

    /**
     * YV12 to NV12
     */
    private void YV12ToNV12(byte[] yv12, byte[] nv12, int width, int height) {
        // YV12 stores the V plane before the U plane, while NV12 interleaves U then V. So V bytes
        // go to odd offsets and U bytes to even ones; e.g. i = 0 writes U at nLenY and V at nLenY
        // + 1.
        System.arraycopy(yv12, 0, nv12, 0, nLenY);
        for (int i = 0; i < nLenU; i++) {
            nv12[nLenY + i * 2 + 1] = yv12[nLenY + i];
            nv12[nLenY + i * 2] = yv12[nLenY + nLenU + i];
        }
    }

    private void initMediaMuxer(int outputBufferIndex) {
        // Each recording gets a new MP4 name from AppUtils inside the camera folder; outPath is
        // what onSuccess later reports.
        outPath = AppUtils.getCameraPath() + File.separator + AppUtils.getRecordMp4Name();
        try {
            // If the MediaMuxer constructor throws, nothing is muxed and onFailed is reported
            // once the recording stops.
            mMediaMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            muxerFailed = true;
            return;
        }
        // Read only once an output buffer exists, by which point the codec has reported its output
        // format. The muxer may start only after addTrack.
        MediaFormat mediaFormat = mediaCodec.getOutputFormat();
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, m_width * m_height);
        mVideoTrackIndex = mMediaMuxer.addTrack(mediaFormat);
        mMediaMuxer.start();
         // info is the muxer's own sample info, separate from the codec's; its timestamp starts at
         // 0 and saveData advances it.
         info = new MediaCodec.BufferInfo();
        info.presentationTimeUs = 0;
    }

    private void deinitMediaMuxer() {
        // Does nothing when no muxer exists, so both the stop path and the release path may call
        // it.
        if (mMediaMuxer != null) {
            mMediaMuxer.stop();
            mMediaMuxer.release();
            mMediaMuxer = null;
            info = null;
            firstRun = true;
        }
    }

    /**
     * Only samples the codec marked as key frames are flagged as sync samples. Timestamps advance by a fixed frame interval instead
     * of using the codec's own, e.g. 25 fps gives 40000 us per sample.
     */
    private void saveData(ByteBuffer buffer, int len) {
        info.offset = 0;
        info.size = len;
        info.flags &= MediaCodec.BUFFER_FLAG_KEY_FRAME;
        info.presentationTimeUs += 1000 * 1000 / m_framerate;
        mMediaMuxer.writeSampleData(mVideoTrackIndex, buffer, info);
    }


    private long computePresentationTime(long frameIndex) {
        // Codec input timestamp in microseconds; e.g. at 25 fps, frame 3 gives 132 + 3 * 40000 =
        // 120132.
        return 132 + frameIndex * 1000000 / m_framerate;
    }

    public void setH264CallBack(H264CallBack h264CallBack) {
        this.h264CallBack = h264CallBack;
    }

    public void setJpeg(boolean jpeg) {
        isJPEG = jpeg;
    }

    /**
     * Queues one frame, then drains every output buffer that becomes ready within TIMEOUT_USEC
     * each, so output may lag input by a few frames. Any exception is logged and swallowed, which
     * leaves the encoder thread running.
     */
    private void proccess(byte[] input) {
        long stime = System.currentTimeMillis();
        try {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(11000);// 等得能拿到input buffer
            // 将帧数据塞到预留的buffer中
            if (inputBufferIndex >= 0) {
                pts = computePresentationTime(generateIndex);
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(input);
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, pts, 0);
                generateIndex += 1;
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // 编码成功，输出缓冲区标记index，
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            // 获取输出缓冲区
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                byte[] outData = new byte[bufferInfo.size];
                outputBuffer.get(outData);
                // Flags are compared by equality, so a buffer carrying more than one flag takes
                // the last branch.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    if (!isJPEG) {
                        // The AVC config bytes are kept so that callback mode can prepend them to
                        // each later key frame.
                        configbyte = outData;
                    }
                } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                    if (!isJPEG) {
                        // 关键帧前拼接配置数据
                        byte[] keyframe = new byte[bufferInfo.size + configbyte.length];
                        System.arraycopy(configbyte, 0, keyframe, 0, configbyte.length);
                        System.arraycopy(outData, 0, keyframe, configbyte.length, outData.length);
                        h264CallBack.onFrame(keyframe);
                    }
                    h264CallBack.onRate();
                } else {
                    if (!isJPEG) {
                        h264CallBack.onFrame(outData);
                    }
                    h264CallBack.onRate();
                }

                // The muxer is made from the first output buffer of a run, so the codec's output
                // format is known by then; a muxer failure stops all writing for the rest of the
                // run.
                if (firstRun && isJPEG) {
                    firstRun = false;
                    initMediaMuxer(outputBufferIndex);
                }
                if (isJPEG && !muxerFailed) {
                    info.flags = bufferInfo.flags;
                    saveData(outputBuffer, bufferInfo.size);
                }
                // Each buffer goes back to the codec after it is copied or written; without this,
                // the codec would run out of output buffers.
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            }
            Dbug.i("dgptime", "保存耗时" + (System.currentTimeMillis() - stime));
        } catch (Throwable t) {
            Dbug.i("dgptime", "t.printStackTrace");
            t.printStackTrace();
        }
    }


    /**
     * Applies to the next frame the encoder thread takes and is cleared there.
     */
    public void setDoubles() {
        isDoubleS = true;
    }

    public void setThree() {
        isThree = true;
    }

    /**
     * Returns the first encoder in the codec list whose supported types match mimeType ignoring
     * case, or null if none does.
     */
    private static MediaCodecInfo selectCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

}
