/*
 * Wraps a native TCP audio/video player from the avplayer_tcp library. The constructor creates the
 * native player and, only if that succeeds, registers for EventBus StateInfo events. The public
 * methods reach native code only while playerCreated is true, and the native side calls back the
 * protected on* methods with frames, thumbnails, timestamps and status codes. StateInfo responses
 * set the downloading flag, which decides how video frames are paced, what timestamps update and
 * what a stream end reports. State and connection changes reach listeners through a static
 * Handler, while frame, buffering and download callbacks run on the calling thread.
 */
package com.jieli.lib.stream.tools;

import android.os.Handler;
import android.os.SystemClock;

import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.beans.VideoInfo;
import com.jieli.lib.stream.interfaces.OnBufferingListener;
import com.jieli.lib.stream.interfaces.OnConnectionListener;
import com.jieli.lib.stream.interfaces.OnDownloadListener;
import com.jieli.lib.stream.interfaces.OnPlayStateListener;
import com.jieli.lib.stream.interfaces.OnPlaybackListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;

import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频播放器
 */
public class StreamPlayer implements ICommon {
    private static String TAG = StreamPlayer.class.getSimpleName();
    private OnPlayStateListener playStateListener;
    private OnPlaybackListener playbackListener;
    private OnDownloadListener downloadListener;
    private OnBufferingListener bufferingListener;
    private OnConnectionListener connectionListener;
    /**
     * Static, so it is shared by every instance; the posted Runnable reads it when it runs, so a
     * listener can receive a later state than the one that queued the post.
     */
    private static int currentState = -1;
    /**
     * Created in the static block with the no-argument Handler constructor, so it binds to the
     * Looper of the thread that first loads this class.
     */
    private static PlayerHandler handler;
    /**
     * Guards every native call; false after a failed creation or after release().
     */
    private boolean playerCreated = false;
    /**
     * Seconds counted in download mode, one per timestamp callback, reset to zero by a "1" open
     * response.
     */
    private volatile float elapsedTime = 0F;
    /**
     * Starts false, becomes true on any open response and goes back to false only when that
     * response carries "1" at index 4; false selects the progress-counting path.
     */
    private volatile boolean downloading = false;
    /**
     * Stops the progress path from firing onCompletion more than once per download; reset together
     * with elapsedTime.
     */
    private volatile boolean completionNotified = false;
    /**
     * Recomputed for every paced video frame and used only to choose a sleep length.
     */
    private long syncDelta = 0;// 时间差
    private final long timeoutMs = 45;
    /**
     * Holds the size argument of the latest audio callback, which video frames are compared
     * against; reset to 0 on each open response.
     */
    private volatile long lastAudioTimestamp = 0;
    /**
     * Set by the 0058/0072 responses; any parameter other than "0" turns it on.
     */
    private volatile boolean timestampSync = false;
    /**
     * Position in milliseconds; atomic because native callbacks write it while getCurrentPosition
     * may read it on another thread.
     */
    private final AtomicLong position = new AtomicLong();

    static {
        // Must run before any native method below is invoked, which the static block guarantees.
        System.loadLibrary("avplayer_tcp");
        handler = new PlayerHandler();
    }

    public StreamPlayer() {
        try {
            // A false result or an exception both leave playerCreated false, so the instance stays
            // inert and is never registered with EventBus.
            playerCreated = playerNew();
            if (playerCreated) {
                EventBus.getDefault().register(this);
                Dbug.i(TAG, "Create AVPlayerTCP success.");
            } else {
                Dbug.e(TAG, "Create AVPlayerTCP fail.");
            }
        } catch (AVPlayerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: 0.3333 becomes 33.33, rounds to 33, giving 0.33.
     */
    private static float roundTwoDecimals(float d) {
        return Math.round(d * 100.0F) / 100.0F;
    }

    /**
     * Receives device command responses from EventBus; the length check guarantees param[0] exists
     * for the log line.
     */
    @Subscribe
    public void onEvent(StateInfo state) {
        if (null == state || state.getParam().length <= 0) {
            Dbug.i(TAG, "stateInfo error.");
            return;
        }
        String param1 = state.getParam()[0];
        String cmdNum = state.getCmdNumber();
        Dbug.d(TAG, "cmdResult==" + cmdNum + ", param1=" + param1);
        switch (cmdNum) {
            case "0046":
            case "0069": { // 返回关闭回放响应
                onPlayerStateChanged(PlayState.STOP);
                break;
            }
            case "0043":
            case "0066": {// 返回开启回放
                // A new open response restarts the position and the audio reference used to pace
                // video frames.
                position.set(0);
                lastAudioTimestamp = 0;
                downloading = true;
                // Only "0" reports START to the state listener; values other than "0" and "1"
                // leave downloading true with no state change.
                if (state.getParam().length >= 5 && "0".equals(state.getParam()[4])) {// 开始播放视频响应
                    onPlayerStateChanged(PlayState.START);
                } else if (state.getParam().length >= 5 && "1".equals(state.getParam()[4])) {// 停止下载
                    // Download mode: progress counting restarts from zero and completion may be
                    // reported again.
                    downloading = false;
                    completionNotified = false;
                    elapsedTime = 0f;
                }
                break;
            }
            case "0058":
            case "0072": {// 修改时间戳
                if (state.getParam().length >= 2) {
                    if ("0".equals(state.getParam()[1])) {
                        timestampSync = false;
                    } else {
                        timestampSync = true;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    // 播放状态改变
    protected synchronized void onPlayerStateChanged(int state) {
        StreamPlayer.currentState = state;
        switch (state) {
            case PlayState.START:
                Dbug.i(TAG, "START= ");
                break;
            case PlayState.STOP:
                Dbug.i(TAG, "STOP==");
                break;
            case PlayState.PLAY:
                Dbug.i(TAG, "PLAY==");
                break;
            case PlayState.PAUSE:
                Dbug.i(TAG, "PAUSE==");
                break;
            case PlayState.COMPLETION:
                Dbug.i(TAG, "COMPLETION==");
                break;
            default:
                return;
        }
        if (null != playStateListener) {
            // The listener is checked again inside the Runnable because release() may clear it
            // before the post runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != playStateListener) {
                        playStateListener.onStateChanged(StreamPlayer.currentState);
                    }
                }
            });
        } else {
            Dbug.i(TAG, "mOnPlayStateListener=" + playStateListener + ", mCurrentState=" + StreamPlayer.currentState);
        }
    }

    /**
     * 开始连接
     *
     * @param mode - 设置模式
     * @param ip   - 设备IP
     * @param port - 端口
     * @return 此方法执行的结果
     */
    public boolean connect(int mode, String ip, int port) {
        // Short-circuit evaluation keeps the native connect from running without a native player;
        // mode is passed through as icmd.
        return playerCreated && playerConnect(mode, ip, port);
    }

    /**
     * 断开连接
     *
     * @return 此方法执行的结果
     */
    public boolean disconnect() {
        return playerCreated && playerDisconnect();
    }

    /**
     * 播放
     */
    public void play() {
        if (playerCreated) {
            playerSetPlay();
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        if (playerCreated) {
            playerSetPause();
        }
    }

    /**
     * 判断是否播放
     *
     * @return boolean (true - 播放， false - 暂停）
     */
    public boolean isPlaying() {
        return playerCreated && playerIsPlaying();
    }

    /**
     * 判断是否暂停
     *
     * @return boolean (true - 暂停， false - 播放）
     */
    public boolean isPaused() {
        return playerCreated && playerIsPaused();
    }

    /**
     * 释放播放器
     */
    public boolean release() {
        // Returns false when no native player existed or when the native destroy threw.
        boolean releaseState;
        if (playerCreated) {
            // Unregistering only in this branch matches the constructor, which registers only
            // after a successful creation.
            EventBus.getDefault().unregister(this);
            closeThumbnailClient();
            try {
                releaseState = playerDestroy();
            } catch (AVPlayerException e) {
                e.printStackTrace();
                releaseState = false;
            }
            playerCreated = false;
        } else {
            releaseState = playerCreated;
        }
        // downloadListener is not cleared here, only these four.
        playbackListener = null;
        playStateListener = null;
        connectionListener = null;
        bufferingListener = null;
        // The handler is static, so this also drops posts queued by any other instance.
        handler.removeCallbacksAndMessages(null);
        return releaseState;
    }

    public void setOnPlayStateListener(OnPlayStateListener l) {
        playStateListener = l;
    }

    public void setOnPlaybackListener(OnPlaybackListener l) {
        playbackListener = l;
    }

    /**
     * 预览信息
     */
    public void tryToGetVideoThumbnail(String ip, int port, VideoInfo videoInfo, int snumber, int number) {
        if (null == videoInfo) {
            throw new NullPointerException("videoInfo is null");
        }
        // Only a positive index sends a request; zero or negative is logged and ignored.
        int index = ParseHelper.getInstance().getSelectVideoIndexInTxt(videoInfo.getFilePath());
        if (index > 0) {
            // When snumber is 1 or less, number is forced to 0 before sending.
            if (snumber <= 1) {
                number = 0;
            }
            // The playback mode chooses the command code; the thumbnail connection opens only
            // after the command is sent, and an unset mode does neither.
            if (CommandHub.getInstance().getPlaybackMode() == PLAYBACK_MODE_FRONT) {
                CommandHub.getInstance().sendCommand("1", "0042", videoInfo.getFilePath(), "" + videoInfo.getTimeOffset(), "" + snumber, "" + number, "" + index);
                createThumbnailClient(ip, port);
            } else if (CommandHub.getInstance().getPlaybackMode() == PLAYBACK_MODE_REAR) {
                CommandHub.getInstance().sendCommand("1", "0065", videoInfo.getFilePath(), "" + videoInfo.getTimeOffset(), "" + snumber, "" + number, "" + index);
                createThumbnailClient(ip, port);
            } else {
                Dbug.e(TAG, "playback mode not ready");
            }
        } else {
            Dbug.e(TAG, "Error index=" + index);
        }
    }

    /**
     * 开启/关闭缓冲
     *
     * @param isOpen 开启/关闭缓冲
     */
    public void openBuffer(boolean isOpen) {
        // Each toggle runs only when the native buffer state differs from the request, so repeated
        // calls do nothing.
        if (!playerCreated) {
            return;
        }
        Dbug.i(TAG, "playerIsOpenBuffer=" + playerIsOpenBuffer() + ", isOpen=" + isOpen);
        if (isOpen) {
            if (!playerIsOpenBuffer()) {
                playerToggleBuffer(1);
            }
        } else {
            if (playerIsOpenBuffer()) {
                playerToggleBuffer(0);
            }
        }
    }

    protected boolean createThumbnailClient(String ip, int port) {
        return playerCreated && thumbnailClientRequestConnect(ip, port);
    }

    protected void closeThumbnailClient() {
        if (playerCreated) {
            thumbnailClientRequestClose();
        }
    }

    protected void onThumbnailReceive(byte[] thumbnail, long timeSec, boolean isLast) {
        if (playbackListener != null) {
            // Seconds are scaled to milliseconds, e.g. 12 becomes 12000.
            playbackListener.onThumbnail(thumbnail, 1000 * timeSec, isLast);
        }
    }

    protected void onVideoReceive(int iSFrame, byte[] video, int size, long timeSec) {
        // Only with downloading true are frames paced; otherwise they go straight to the listener.
        if (downloading) {
            if (iSFrame == 6) {
                // Frames flagged 6 block the calling native thread for one second and then move
                // the position to timeSec in milliseconds.
                SystemClock.sleep(1000);
                position.set(timeSec * 1000);
            } else {
                // Example with lastAudioTimestamp 100: size 90 gives 10 and a 49 ms sleep, 112
                // gives -12 and 48 ms, 130 gives -30 and no sleep.
                syncDelta = lastAudioTimestamp - size;
                if (syncDelta >= 0) {
                    if (syncDelta <= 15) {
                        SystemClock.sleep(49);
                    }
                } else {
                    if (syncDelta <= -1 && syncDelta >= -10) {
                        SystemClock.sleep(49);
                    } else if (syncDelta <= -11 && syncDelta >= -15) {
                        SystemClock.sleep(48);
                    }
                }
            }
        }
        if (playbackListener != null) {
            playbackListener.onVideo(video, downloading);
        }
    }

    protected void onAudioReceive(byte[] audio, int size, long timeSec) {
        // Audio updates the position in both modes, unlike timestamp callbacks.
        position.set(timeSec * 1000);
        lastAudioTimestamp = size;
        if (playbackListener != null) {
            playbackListener.onAudio(audio, downloading);
        }
    }

    public void setOnDownloadListener(OnDownloadListener l) {
        downloadListener = l;
    }

    protected void onTimeStampReceive(long timeSec) {
        // With sync enabled, timestamps override the position set by audio.
        if (timestampSync && downloading) {
            position.set(1000 * timeSec);
        }
        if (!downloading) {
            // Download progress: with a total of 120 s, 30 callbacks give 0.25; exactly 1.0 is
            // still progress, and 121 callbacks round to 1.01, which fires onCompletion once.
            elapsedTime = elapsedTime + 1f;
            long totalTime = VideoManager.getInstance().getTotalTime();
            // A total of zero, when no range was requested or it overlaps nothing, logs an error
            // on every callback.
            if (totalTime > 0) {
                float value = roundTwoDecimals(elapsedTime / totalTime);
                if (Float.compare(value, 1.0f) <= 0) {
                    if (downloadListener != null) {
                        downloadListener.onProgress(value);
                    }
                }
                if (Float.compare(value, 1.0f) == 1 && !completionNotified) {
                    completionNotified = true;
                    if (downloadListener != null) {
                        downloadListener.onCompletion();
                    }
                }
            } else {
                Dbug.e(TAG, "total error=" + totalTime);
            }
        }
    }

    protected void onPlayFile(String filename) {
        Dbug.w(TAG, "onPlayFile fileName=" + filename);
        if (playbackListener != null) {
            playbackListener.onPlayFile(filename);
        }
    }

    protected void onStreamEnd() {
        Dbug.w(TAG, "onStreamEnd isDownload=" + downloading);
        // Playback mode posts COMPLETION to the state listener; download mode calls onCompletion
        // directly, and it can also fire from the progress path.
        if (downloading) {
            onPlayerStateChanged(PlayState.COMPLETION);
        } else if (downloadListener != null) {
            downloadListener.onCompletion();
        }
    }

    public long getCurrentPosition() {
        return position.get();
    }

    /**
     * Status codes come from native code and are named only by the log labels below.
     */
    protected void onStateChanged(int state) {
        switch (state) {
            case 0:
                Dbug.i(TAG, "status PLAYER_STATUS_STOP sendCommand=");
                CommandHub commandHub = CommandHub.getInstance();
                // Stopping sends the stop command for the current mode; an unset mode returns
                // before the position is reset or the disconnect is posted.
                switch (commandHub.getPlaybackMode()) {
                    case PLAYBACK_MODE_FRONT:
                        commandHub.sendCommand("1", CMD_VIDEO_STOP, "1");
                        break;
                    case PLAYBACK_MODE_REAR:
                        commandHub.sendCommand("1", CMD_REAR_VIDEO_PLAYBACK_STOP, "1");
                        break;
                    default:
                        Dbug.e(TAG, "playback is not ready.");
                        return;
                }
                position.set(0);
                if (connectionListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListener != null) {
                                connectionListener.onDisconnected();
                            }
                        }
                    });
                }
                break;
            case 3:
                Dbug.i(TAG, "status PLAYER_STATUS_PAUSE");
                break;
            case 4:
                Dbug.i(TAG, "status PLAYER_STATUS_PLAYING");
                break;
            case 2:
                Dbug.i(TAG, "status PLAYER_STATUS_PREPARED");
                if (connectionListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            connectionListener.onConnected();
                        }
                    });
                }
                break;
            case 5:
                if (connectionListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListener != null) {
                                connectionListener.onError();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the buffering flag is forwarded, on the calling thread.
     */
    protected void onBufferChanged(boolean isBuffering, float process) {
        if (bufferingListener != null) {
            bufferingListener.onBuffering(isBuffering);
        }
    }

    public void setOnBufferListener(OnBufferingListener l) {
        bufferingListener = l;
    }

    public void setOnConnectionListener(OnConnectionListener l) {
        connectionListener = l;
    }

    public int getPlaybackMode() {
        return CommandHub.getInstance().getPlaybackMode();
    }

    /**
     * Native entry points implemented in the avplayer_tcp library loaded by the static block.
     */
    private native boolean playerNew() throws AVPlayerException;

    private native boolean playerDestroy() throws AVPlayerException;

    private native boolean playerIsPaused();

    private native boolean playerIsPlaying();

    private native boolean playerIsOpenBuffer();

    private native void playerSetPause();

    private native void playerSetPlay();

    private native boolean playerConnect(int icmd, String ip, int port);

    private native boolean playerDisconnect();

    private native boolean thumbnailClientRequestConnect(String ip, int port);

    private native void thumbnailClientRequestClose();

    private native void playerToggleBuffer(int on);

    /**
     * Adds nothing to Handler; it is used only for post and removeCallbacksAndMessages.
     */
    private static class PlayerHandler extends Handler {

    }

    /**
     * Values passed through onPlayerStateChanged to OnPlayStateListener.
     */
    public static class PlayState {
        public static final int START = 0;
        public static final int STOP = 1;
        public static final int PLAY = 2;
        public static final int PAUSE = 3;
        public static final int COMPLETION = 4;
    }
}
