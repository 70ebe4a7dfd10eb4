/*
 * Wraps the native "avimuxer" library to write captured audio, video and picture data into an AVI
 * file. The constructor resolves native IDs and obtains a handle, which every later call passes
 * back to native code. A typical sequence is to configure video and audio, set the duration and
 * file path, start recording, feed data with addData, then stop recording and release. The two
 * protected onRecord methods turn native start and end events into calls on the registered
 * OnRecordListener. The recording flag only mirrors the last start or stop call.
 */
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;

/**
 * AVI媒体类
 */
public class AVIStreamer implements ICommon {

    /**
     * 音频类型
     */
    public static final int TYPE_AVI_AUDIO = 1;

    /**
     * 视频类型
     */
    public static final int TYPE_AVI_VIDEO = 2;

    /**
     * 图片类型
     */
    protected static final int TYPE_AVI_PIC   = 0;

    /**
     * JAVA 日志 TAG
     */
    private final String logTag = getClass().getSimpleName();

    /**
     * 录制状态
     */
    private boolean recording = false;

    /**
     * native对应的handle值
     */
    private long nativeHandle;

    /**
     * 录音录像监听器对象
     */
    private OnRecordListener recordListener;

    //初始化库
    static {
        // Runs once when the class is first initialised, so the library is loaded before any
        // instance calls a native method.
        try {
            System.loadLibrary("avimuxer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建AVIStreamer对象
     */
    public AVIStreamer() {
        // nativeNew is attempted only when ID setup succeeds; if setup fails or nativeNew throws,
        // nativeHandle keeps its default of 0 and every later native call receives 0.
        if (nativeInitId()) {
            Dbug.d(logTag, "Initialize native FieldID and MethodID success.");
            try {
                nativeHandle = nativeNew();//初始化handler指向库内对象
            } catch (NativeException e) {
                e.printStackTrace();
            }
        } else {
            Dbug.e(logTag, "Initialize native FieldID and MethodID fail. Native callback will be not working.");
        }
    }

    /**
     * 释放AVIStreamer对象
     * @return 结果
     */
    public boolean release () {
        // The listener is dropped before the native release so no later callback reaches it;
        // nativeHandle itself is not reset, so calls made after release still pass the old handle.
        recordListener = null;
        return nativeRelease(nativeHandle);
    }

    /**
     * 设置视频参数
     * @param width 宽度
     * @param height 高度
     * @param fps 帧率
     * @return 结果
     */
    public boolean configureVideo(int width, int height, int fps) {
        return nativeConfigureVideo(nativeHandle, width, height, fps);
    }

    /**
     * 设置音频参数
     * @param sampleRate 采样速率
     * @param channels 通道数量
     * @param bits 位宽
     * @return 结果
     */
    public boolean configureAudio( int sampleRate, int channels, int bits) {
        return nativeConfigureAudio(nativeHandle, sampleRate, channels, bits);
    }

    /**
     * 设置时长
     * @param duration 时长
     * @return 结果
     */
    public boolean setDuration(long duration) {
        // The size argument is always 0 here, so only the duration is passed to native code.
        return nativeSetDurationAndSize(nativeHandle, duration, 0);
    }

    /**
     * 设置存储路径
     * @param filePath 文件路径
     * @return 结果
     */
    public boolean setFilePath(String filePath) {
        return nativeSetFilePath(nativeHandle, filePath);
    }

    /**
     * 添加数据以采样
     * @param type 类型[音频、视频、图片]
     * @param data 采样数据
     * @param size 采样数据长度
     * @return 结果
     */
    public boolean addData(int type, byte[] data, int size) {
        return nativeAddData(nativeHandle, type, data, size);
    }

    /**
     * 开始录制
     * @return 结果
     */
    public boolean startRecording() {
        // The flag is set before the native call and stays true even if the call returns false, so
        // isRecording reports the last request rather than the native result.
        recording = true;
        return nativeStartRecording(nativeHandle);
    }

    /**
     * 结束录制
     * @return 结果
     */
    public boolean stopRecording() {
        // As in startRecording, the flag is cleared whatever the native call returns.
        recording = false;
        return nativeStopRecording(nativeHandle);
    }

    /**
     * 判断是否处于录制中
     * @return 结果
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * 设置录制监听器
     * @param recordListener 录制监听器
     */
    public void setOnRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * 开启录像处理回调函数
     * @param filePath 文件路径
     */
    protected void onRecordStart(String filePath) {
        // With no listener registered the start event is dropped silently.
        if (null != recordListener) recordListener.onStart(filePath);
    }

    /**
     * 结束录像处理回调函数
     * @param filePath 文件路径
     * @param code 结果码
     */
    protected void onRecordEnd(String filePath, int code) {
        // The code maps to the listener like this: 1 gives success=true, complete=true; 0 or any
        // other positive code gives success=true, complete=false; a negative code gives
        // success=false, complete=false, preceded by onError for -1 to -4. For example, -4 calls
        // onError(-4, "Out of storage space") and then onCompletion(path, false, false).
        Dbug.w(logTag, "status="+code+", onRecordEnd = "+filePath);
        boolean complete = false;
        boolean success = true;
        // With no listener nothing beyond the log line happens, not even onCompletion.
        if (null != recordListener) {
            if (code >= 0) {
                switch (code) {
                    case 1:
                        complete = true;
                        break;
                    case 0:
                    default:
                        complete = false;
                        break;
                }
            } else {
                // Every negative code counts as a failed, incomplete recording, whether or not it
                // has an error message below.
                success = false;
                complete = false;
                switch (code) {
                    //指定 PCM 数据不存在
                    case RecordError.ERROR_NO_PCM:
                        recordListener.onError(code, "Not found PCM");
                        break;
                    //指定 JPEG 数据不存在
                    case RecordError.ERROR_NO_JPEG:
                        recordListener.onError(code, "Not found JPEG");
                        break;
                    //余剩空间不足,无法确保空间用于记录继续
                    case RecordError.ERROR_OUT_OF_STORAGE_SPACE:
                        recordListener.onError(code, "Out of storage space");
                        break;
                    //出现未定义的错误
                    case RecordError.ERROR_UNKNOWN:
                        recordListener.onError(code, "Unknown error");
                        break;
                    // Negative codes outside -1 to -4 skip onError but still reach onCompletion.
                    default:
                        break;
                }
            }
            // Reached for every code once a listener is set, after any onError call, so
            // onCompletion is the single final event per recording end.
            recordListener.onCompletion(filePath, success, complete);
        }
    }

    /**
     * Apart from nativeInitId and nativeNew, each native method takes the handle created by
     * nativeNew.
     */
    private native boolean nativeInitId();
    private native long nativeNew() throws NativeException;
    private native boolean nativeRelease(long nativeHandle);
    private native boolean nativeConfigureVideo(long nativeHandle, int width, int height, int fps);
    private native boolean nativeConfigureAudio(long nativeHandle, int sampleRate, int channels, int bit);
    private native boolean nativeSetDurationAndSize(long nativeHandle, long duration, int size);
    private native boolean nativeSetFilePath(long nativeHandle, String path);
    private native boolean nativeAddData(long nativeHandle, int type, byte[] data, int size);
    private native boolean nativeStartRecording(long nativeHandle);
    private native boolean nativeStopRecording(long nativeHandle);

    /**
     * 录制时错误码
     */
    public static class RecordError {
        /**
         * 未知错误
         */
        public static final int ERROR_UNKNOWN = -1;
        /**
         * 指定 PCM 数据不存在
         */
        public static final int ERROR_NO_PCM = -2;
        /**
         * 指定 JPEG 数据不存在
         */
        public static final int ERROR_NO_JPEG = -3;
        /**
         * 余剩空间不足,无法确保空间用于记录继续
         */
        public static final int ERROR_OUT_OF_STORAGE_SPACE = -4;
    }
}
