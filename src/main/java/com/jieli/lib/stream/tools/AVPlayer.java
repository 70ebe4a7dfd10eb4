/*
 * Receives a real-time audio, video and photo stream from a device through the native "av_stream"
 * library. The constructor only resolves native IDs, and createSocket then builds the native
 * player for a channel, stream type and server address and stores its handle. startListening
 * starts the native receive loop, and incoming frames are delivered to onRTStreamReceive, which
 * routes them to the OnRTStreamListener. destroy frees the native player and drops the listener.
 * The playing-state queries read the shared CommandHub singleton rather than this object.
 */
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;

/**
 * CDR 回传媒体播放类
 */
public class AVPlayer implements ICommon {

    /**
     * JAVA 日志 TAG
     */
    private static final String logTag = AVPlayer.class.getSimpleName();

    /**
     * 实时流监听器
     */
    private OnRTStreamListener streamListener;

    /**
     * native对应的handle值
     */
    private long nativeHandle = -1;

    /**
     * 前置通道标记
     */
    public static final int RTS_CHANNEL_FRONT = 1;

    /**
     * 后置通道标记
     */
    public static final int RTS_CHANNEL_REAR = 2;

    /**
     * 音频类型
     */
    public static final int TYPE_RT_AUDIO = 1;

    /**
     * 视频类型
     */
    public static final int TYPE_RT_VIDEO = 2;

    /**
     * 照片类型
     */
    public static final int TYPE_RT_PHOTO = 3;

    /**
     * 默认分辨率
     */
    public static final int TYPE_RESOLUTION_DEFAULT = 2;

    /**
     * VGA分辨率
     */
    public static final int TYPE_RESOLUTION_VGA = 4;

    /**
     * 720P分辨率
     */
    public static final int TYPE_RESOLUTION_720P = 5;

    /**
     * 后控 VGA分辨率
     */
    public static final int TYPE_REAR_RESOLUTION_VGA = 6;

    /**
     * 后控 720P分辨率
     */
    public static final int TYPE_REAR_RESOLUTION_720P = 7;

    //初始化库
    static {
        // Runs once at class initialisation so the library is present before any native method is
        // used.
        try {
            System.loadLibrary("av_stream");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建AVPlayer对象
     */
    public AVPlayer() {
        // No native player exists yet after construction; nativeHandle stays -1 until createSocket
        // succeeds.
        if (initNativeID()) {
            Dbug.d(logTag, "Initialize native FieldID and MethodID success.");
        } else {
            Dbug.w(logTag, "Initialize native FieldID and MethodID fail. Native callback will be not working.");
        }
    }

    /**
     * 创建Socket
     * @param channel 通道[{@link AVPlayer#RTS_CHANNEL_FRONT}，{@link AVPlayer#RTS_CHANNEL_REAR}]
     * @param streamType 媒体类型，如：{@link AVPlayer#TYPE_REAR_RESOLUTION_VGA} , {@link AVPlayer#TYPE_REAR_RESOLUTION_720P}
     * @param ip 服务器IP
     * @param port 服务器端口
     * @return 结果
     */
    public boolean createSocket(int channel, int streamType, String ip, int port) {
        boolean result;
        try{
            // Each call overwrites the stored handle without destroying an earlier one; if the
            // native call throws, the previous value (-1 if none was created) is kept and false is
            // returned.
            nativeHandle = DVPlayerNew(channel, streamType, ip, port);//初始化handler指向库内对象
            result = true;
        }catch(AVPlayerException e){
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 设置队列上限
     * @param channel 通道[{@link AVPlayer#RTS_CHANNEL_FRONT}，{@link AVPlayer#RTS_CHANNEL_REAR}]
     * @param type 类型[{@link AVPlayer#TYPE_RT_AUDIO}， {@link AVPlayer#TYPE_RT_VIDEO}]
     * @param maxValue 队列最大值
     * @return 结果
     */
    public boolean setQueueMax(int channel, int type, int maxValue) {
        // Uses the handle from the last successful createSocket, or -1 if none was made.
        return setQueueMaxElemsNumber(nativeHandle, channel, type, maxValue);
    }

    /**
     * 启动内部回传收数循环，使用回调函数获取数据
     * @throws AVPlayerException Native 异常
     */
    public void startListening() throws AVPlayerException {
        // Must follow a successful createSocket, since it runs on the stored handle; frames then
        // arrive through onRTStreamReceive.
        DVPlayerStartProcess(nativeHandle);
    }

    /**
     * 销毁DVPlayer句柄
     * @throws AVPlayerException Native 异常
     */
    public void destroy () throws AVPlayerException {
        // The native destroy runs first, so if it throws the next line is skipped and the listener
        // stays registered; nativeHandle keeps its old value either way.
        DVPlayerDestroy(nativeHandle);//释放库
        streamListener = null;
    }

    /**
     * 清除缓存
     * @throws AVPlayerException Native 异常
     */
    public void clearCache() throws AVPlayerException{
        DVPlayerClearCache(nativeHandle);//清除缓存
    }

    /**
     * 设置数据回调监听器
     * @param listener 实时流监听器
     */
    public void setOnRTStreamListener(OnRTStreamListener listener) {
        // Passing null stops further delivery, since each branch below checks for a null listener.
        Dbug.i(logTag, "setOnRTStreamListener=" + listener);
        streamListener = listener;
    }

    /**
     * Native回调处理函数
     *
     * @param channelType 通道枚举[RTS_CHANNEL_FRONT,RTS_CHANNEL_REAR]
     * @param dataFormatType 数据流枚举[TYPE_RT_AUDIO,TYPE_RT_VIDEO,TYPE_RT_PHOTO]
     * @param dataFormatSubType 媒体类型，如：[TYPE_RESOLUTION_VGA,TYPE_RESOLUTION_720P,TYPE_RESOLUTION_DEFAULT]
     * @param data 数据内容
     */
    protected void onRTStreamReceive(int channelType, int dataFormatType, int dataFormatSubType, byte[] data) {
        // Routing uses dataFormatSubType alone and never reads dataFormatType: value 1 goes to
        // onAudio, 3 to onPhoto, and 2 and 4 to 7 go to onVideo along with subtype and channel.
        // For example, subtype 5 on channel 2 calls onVideo(data, 5, 2).
        switch (dataFormatSubType) {
            case TYPE_RT_AUDIO:
                if (streamListener != null) {
                    streamListener.onAudio(data);
                }
                break;
            case TYPE_RESOLUTION_DEFAULT:
            case TYPE_RESOLUTION_VGA:
            case TYPE_RESOLUTION_720P:
            case TYPE_REAR_RESOLUTION_VGA:
            case TYPE_REAR_RESOLUTION_720P:
                if (streamListener != null) {
                    streamListener.onVideo(data, dataFormatSubType, channelType);
                }
                break;
            case TYPE_RT_PHOTO:
                if (streamListener != null) {
                    streamListener.onPhoto(data);
                }
                break;
            default:
                // Any other subtype is only logged and the frame is not passed on.
                Dbug.e(logTag, "Unknown resolution type=" + dataFormatSubType);
                break;
        }
    }

    /**
     * 判断前置媒体流是否正在播放
     * @return 播放状态
     */
    public boolean isFrontStreamPlaying() {
        // Reports the shared CommandHub state, not whether this player's native loop is running.
        return CommandHub.getInstance().isFrontStreaming();
    }

    /**
     * 判断后置媒体流是否正在播放
     * @return 播放状态
     */
    public boolean isRearStreamPlaying() {
        return CommandHub.getInstance().isRearStreaming();
    }

    /**
     * Apart from initNativeID and DVPlayerNew, each native method takes the handle returned by
     * DVPlayerNew.
     */
    private native boolean initNativeID();
    private native long DVPlayerNew(int channel, int resolution, String ip, int port) throws AVPlayerException;
    private native void DVPlayerStartProcess(long nativeHandle) throws AVPlayerException;
    private native void DVPlayerDestroy(long nativeHandle) throws AVPlayerException;
    private native void DVPlayerClearCache(long nativeHandle) throws AVPlayerException;
    private native boolean setQueueMaxElemsNumber(long nativeHandle, int channel, int type, int maxValue);

}
