/*
 * Keeps one TCP command link per process and runs all socket work on a single-thread executor, so
 * the connect, every written frame and the close happen strictly in submission order. Each
 * connected socket gets its own ReceiveThread, which splits incoming bytes into frames, updates
 * the stream and playback flags, and forwards each reply to the listener on the main thread. The
 * public methods lock the instance, so their bookkeeping never interleaves. Set the listener and
 * app version before createClient; a sendCommand before createClient is dropped.
 */
package com.jieli.lib.stream.tools;

import android.os.Handler;
import android.os.Looper;

import com.fh.hdutil.AppUtils;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.interfaces.ICommandApi;
import com.jieli.lib.stream.udp.UdpClientCode;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 命令中心: the CTP command channel to the device over TCP (port 2222). It carries the same text
 * frames as UdpClientImpl, "CTP:" + id + command + length + parameters. On connecting it asks the
 * device for access (0029) with the app version; replies go to the OnDeviceListener on the main
 * thread.
 */
public class CommandHub implements ICommandApi, ICommon {
    private static final String TAG = CommandHub.class.getSimpleName();
    /** "CTP:" + 4-digit id + space + 4-digit command + space + 4-digit length + space. */
    private static final int MSG_FORMAT_LEADING_CHAR_COUNT = 19;
    private static final int CONNECT_TIMEOUT = 5000;
    private static volatile CommandHub instance = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnDeviceListener deviceListener;
    private String localAppVersion;
    /**
     * Set as soon as createClient runs, before the connect finishes, so it holds the address even
     * when the connect fails.
     */
    private volatile String deviceIP;
    /**
     * Set only after a successful connect; write and the receiver read it from other threads, and
     * null makes write drop its frame.
     */
    private volatile Socket socket;
    /** The socket that the current sender connects and closes. */
    private Socket clientSocket;
    /** Connects, then writes the frames in order; closeClient's close runs after what is queued. */
    private ExecutorService sender;
    private volatile boolean frontStreaming = false;
    private volatile boolean rearStreaming = false;
    private volatile int playbackMode = PLAYBACK_MODE_NOT_READY;

    public interface OnDeviceListener {
        void onConnected();

        void onError(int error);

        void onReceive(StateInfo stateInfo);
    }

    public static CommandHub getInstance() {
        if (instance == null) {
            synchronized (CommandHub.class) {
                if (instance == null) {
                    instance = new CommandHub();
                }
            }
        }
        return instance;
    }

    public void setLocalAppVersion(String version) {
        localAppVersion = version;
    }

    public void setOnDeviceListener(OnDeviceListener listener) {
        deviceListener = listener;
    }

    /** The address the channel connects to, which ParseHelper also uses for HTTP and FTP. */
    public String getDeviceIP() {
        return deviceIP;
    }

    public boolean isActive() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public boolean isFrontStreaming() {
        return frontStreaming;
    }

    public boolean isRearStreaming() {
        return rearStreaming;
    }

    /**
     * 回放模式: {@link ICommon#PLAYBACK_MODE_FRONT} after the front video list (0041),
     * {@link ICommon#PLAYBACK_MODE_REAR} after the rear one (0064).
     */
    public int getPlaybackMode() {
        return playbackMode;
    }

    @Override
    public synchronized void createClient(String ip, final int port) {
        // Closing first leaves the old link's queued frames and its close to finish on the old
        // executor while the new one starts.
        closeClient();
        final String host = AppUtils.getDeviceAddress(ip);
        deviceIP = host;
        sender = Executors.newSingleThreadExecutor();
        final Socket s = new Socket();
        clientSocket = s;
        sender.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                } catch (IOException e) {
                    Dbug.e(TAG, "connect " + host + ":" + port + " failed: " + e);
                    // On failure socket stays null, so frames later queued on this executor are
                    // silently dropped until createClient runs again.
                    notifyError(UdpClientCode.ERROR_CONNECTION_EXCEPTION);
                    return;
                }
                synchronized (CommandHub.this) {
                    // A closeClient during the connect replaced clientSocket; this socket then
                    // stays unpublished, and the close task queued behind this one closes it.
                    if (clientSocket != s) return;
                    socket = s;
                }
                // The receiver starts only once socket is published, so its end-of-stream check
                // sees this socket as current.
                new ReceiveThread(s).start();
                Dbug.i(TAG, "CTP socket connected " + host + ":" + port);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceListener != null) deviceListener.onConnected();
                    }
                });
                // Written inside the connect task, so the access request always precedes any frame
                // queued by sendCommand; a version never set is sent as the text null.
                write(CTP_ID_DEFAULT, CMD_APP_REQUEST_CONNECTION, ARGS_APP_OPERATING_SYSTEM + " " + localAppVersion);
            }
        });
    }

    @Override
    public synchronized void closeClient() {
        final ExecutorService executor = sender;
        sender = null;
        final Socket own = clientSocket;
        clientSocket = null;
        // The flags reset at once, even though the socket itself closes later on the executor.
        frontStreaming = false;
        rearStreaming = false;
        playbackMode = PLAYBACK_MODE_NOT_READY;
        // No executor means no client was created since the last close, so there is nothing to
        // queue.
        if (executor == null) return;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Socket s = own;
                synchronized (CommandHub.this) {
                    // Clearing socket before closing tells the ReceiveThread the close came from
                    // here, so it reports no error; the check keeps a newer client's socket
                    // intact.
                    if (socket == s) socket = null;
                }
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // shutdown still runs the queued frames and the close but refuses new tasks; sendCommand
        // never submits afterwards because sender is already null.
        executor.shutdown();
    }

    @Override
    public synchronized void sendCommand(final String id, final String command, String... params) {
        String param = null;
        // Parameters are joined by single spaces and trimmed: ("1", "0") gives "1 0"; no
        // parameters gives null, sent as an empty body of length 0000.
        if (params != null && params.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (String s : params) {
                builder.append(s).append(' ');
            }
            param = builder.toString().trim();
        }
        final String text = param;
        if (sender == null) {
            Dbug.e(TAG, "CTP client is not created, drop " + command);
            return;
        }
        sender.submit(new Runnable() {
            @Override
            public void run() {
                write(id, command, text);
            }
        });
    }

    public void requestStatus(String id, String cmd) {
        // The single space trims to an empty text, so the frame carries length 0000, the same as
        // sending no parameters.
        sendCommand(id, cmd, " ");
    }

    private void write(String id, String command, String params) {
        // Runs on the sender thread; a socket not yet connected or already closed drops the frame
        // silently.
        Socket s = socket;
        if (s == null) return;
        String data;
        try {
            // The length field counts UTF-8 bytes, not characters, which is what the receiver's
            // parse reads back; a two-byte character counts as 2.
            byte[] body = params == null ? new byte[0] : params.getBytes("UTF-8");
            // id and command must be decimal numbers from 0 to 9999 so each field stays four
            // digits wide; "0001" and "1" both become 0001.
            data = String.format(Locale.US, "CTP:%04d %04d %04d %s", Integer.parseInt(id),
                    Integer.parseInt(command), body.length, params == null ? "" : params);
            OutputStream out = s.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.flush();
        } catch (NumberFormatException e) {
            Dbug.e(TAG, "bad id or command: " + id + " " + command);
            return;
        } catch (IOException e) {
            // A send failure is only logged; the socket is not closed and no listener hears of it.
            Dbug.e(TAG, "send " + command + " failed: " + e);
            return;
        }
        Dbug.w(TAG, "=============TCP send[" + data + "]");
    }

    private void notifyError(final int error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (deviceListener != null) deviceListener.onError(error);
            }
        });
    }

    /** Keeps the stream and playback states the players read, then hands the reply on. */
    private void onStateReceived(final StateInfo stateInfo) {
        // getParam always has at least one element: the receiver splits or wraps every body, and
        // an empty body splits to one empty text.
        String status = stateInfo.getParam()[0];
        switch (stateInfo.getCmdNumber()) {
            case CMD_RT_STREAM_OPEN:
                // Each flag changes only on the success status; a failed open or close leaves it
                // as it was.
                if (ARGS_RT_STREAM_OPEN_SUCCESS.equals(status)) frontStreaming = true;
                break;
            case CMD_RT_STREAM_CLOSE:
                if (ARGS_RT_STREAM_CLOSE_SUCCESS.equals(status)) frontStreaming = false;
                break;
            case CMD_REAR_RTS_OPEN:
                if (ARGS_REAR_RTS_OPEN_SUCCESS.equals(status)) rearStreaming = true;
                break;
            case CMD_REAR_RTS_CLOSE:
                if (ARGS_REAR_RTS_CLOSE_SUCCESS.equals(status)) rearStreaming = false;
                break;
            case CMD_ALL_VIDEO_DESC_NAME:
                if (ARGS_ALL_VIDEO_DESC_NAME_SUCCESS.equals(status)) playbackMode = PLAYBACK_MODE_FRONT;
                break;
            case CMD_REAR_ALL_VIDEOS_INFO:
                if (ARGS_REAR_ALL_VIDEOS_INFO_SUCCESS.equals(status)) playbackMode = PLAYBACK_MODE_REAR;
                break;
            // Playback replies also go to the players, which listen on EventBus.
            case CMD_VIDEO_START_PLAYBACK:
            case CMD_REAR_VIDEO_PLAYBACK_START:
            case CMD_VIDEO_STOP:
            case CMD_REAR_VIDEO_PLAYBACK_STOP:
            case CMD_PLAYBACK_SPEED:
            case CMD_REAR_VIDEO_PLAYBACK_SPEED:
                EventBus.getDefault().post(stateInfo);
                break;
        }
        // Every reply, including those posted to EventBus, also reaches the listener after the
        // flags above are updated.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (deviceListener != null) deviceListener.onReceive(stateInfo);
            }
        });
    }

    /** Reads the device's frames; a frame split across reads waits for the rest. */
    private class ReceiveThread extends Thread {
        private final Socket s;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        ReceiveThread(Socket s) {
            this.s = s;
        }

        @Override
        public void run() {
            byte[] buf = new byte[4096];
            try {
                InputStream in = s.getInputStream();
                int n;
                // read returns -1 at end of stream and throws once the socket is closed; either
                // ends the loop.
                while ((n = in.read(buf)) > 0) {
                    pending.write(buf, 0, n);
                    parse();
                }
            } catch (IOException e) {
                Dbug.w(TAG, "CTP receive ended: " + e);
            }
            // Closed by the device rather than by closeClient.
            if (socket == s) {
                socket = null;
                try {
                    s.close();
                } catch (IOException ignored) {
                }
                notifyError(UdpClientCode.ERROR_RECEIVER_EXCEPTION);
            }
        }

        private void parse() throws IOException {
            byte[] data = pending.toByteArray();
            int offset = 0;
            // Frames must follow one another with nothing between; the CTP: prefix and the id at
            // 4..7 are not read, so replies are matched by command number only.
            while (data.length - offset >= MSG_FORMAT_LEADING_CHAR_COUNT) {
                String cmd = new String(data, offset + 9, 4, "UTF-8");
                int validLen;
                try {
                    validLen = Integer.parseInt(new String(data, offset + 14, 4, "UTF-8"));
                } catch (NumberFormatException e) {
                    Dbug.e(TAG, "bad frame: " + new String(data, offset, data.length - offset, "UTF-8"));
                    // An unreadable length discards all buffered bytes, since the next frame's
                    // start can no longer be found.
                    offset = data.length;
                    break;
                }
                // A body not yet fully received waits: the loop stops and the partial frame is
                // kept for the next read.
                if (offset + MSG_FORMAT_LEADING_CHAR_COUNT + validLen > data.length) break;
                String body = new String(data, offset + MSG_FORMAT_LEADING_CHAR_COUNT, validLen, "UTF-8");
                Dbug.w(TAG, "==========TCP receive[" + cmd + " " + body + "]");
                StateInfo stateInfo = new StateInfo();
                stateInfo.setCmdNumber(cmd);
                switch (cmd) {
                    // These bodies are kept whole, as UdpClientImpl does.
                    case CMD_AP_SSID:
                    case CMD_AP_PASSWORD:
                    case CMD_SP_SSID:
                    case CMD_SP_PASSWORD:
                    case CMD_DEVICE_DATE:
                        stateInfo.setParam(new String[]{body});
                        break;
                    default:
                        // "1 0" splits to ["1", "0"], and an empty body to a single empty text.
                        stateInfo.setParam(body.split(" "));
                        break;
                }
                onStateReceived(stateInfo);
                offset += MSG_FORMAT_LEADING_CHAR_COUNT + validLen;
            }
            // Keeps only the unconsumed tail: with a complete 22-byte frame plus 10 bytes of the
            // next, offset ends at 22 and those 10 bytes remain.
            pending.reset();
            pending.write(data, offset, data.length - offset);
        }
    }
}
