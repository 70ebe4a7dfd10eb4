// Stand-in for the camera SDK's command client (com.jieli.lib.dv.control), the type that
// ClientManager.getClient() returns: the SDK cannot be had. It speaks a plain protocol of its own,
// one text line per message over TCP (port 3333):
//   app -> device   "<GET|PUT> <TOPIC> key=value ..."
//   device -> app   "NOTIFY <TOPIC> <errorType> key=value ..."      (values URL-encoded)
package com.jieli.lib.dv.control;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.fh.hdutil.AppUtils;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The command link to the device. Network work runs on a thread of its own; listeners and
 * SendResponses are called on the main thread.
 */
public class DeviceClient {
    private static final int PORT = 3333;
    private static final String TOPIC_ACCESS = "APP_ACCESS";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<OnConnectStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<OnNotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private volatile Socket socket;
    private volatile String address;

    /** Connects to the device at ip (or the host the device address setting names). */
    public void connect(String ip) {
        final String host = AppUtils.getDeviceAddress(ip);
        address = host;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                closeSocket();
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(host, PORT), 3000);
                } catch (IOException e) {
                    postState(Constants.DEVICE_STATE_CONNECT_FAILED);
                    return;
                }
                socket = s;
                startReading(s);
                postState(Constants.DEVICE_STATE_CONNECTED);
            }
        });
    }

    public void disconnect() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (closeSocket()) {
                    postState(Constants.DEVICE_STATE_DISCONNECTED);
                }
            }
        });
    }

    /** Disconnects, forgets the listeners and stops the client's thread. */
    public void release() {
        disconnect();
        worker.shutdown();
        stateListeners.clear();
        notifyListeners.clear();
    }

    public boolean isConnected() {
        return socket != null;
    }

    public String getAddress() {
        return address;
    }

    public void registerConnectStateListener(OnConnectStateListener listener) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener);
    }

    public void unregisterConnectStateListener(OnConnectStateListener listener) {
        stateListeners.remove(listener);
    }

    public void registerNotifyListener(OnNotifyListener listener) {
        if (!notifyListeners.contains(listener)) notifyListeners.add(listener);
    }

    public void unregisterNotifyListener(OnNotifyListener listener) {
        notifyListeners.remove(listener);
    }

    /** Asks the device for access; its answer comes as an APP_ACCESS notice (status 1 or 0). */
    public void tryToAccessDevice(String appVersion, SendResponse response) {
        send("PUT", TOPIC_ACCESS, params("ver", appVersion), response);
    }

    public void tryToGet(RequestCmd cmd, SendResponse response) {
        send(cmd.getOperation() == null ? "GET" : cmd.getOperation(), cmd.getTopic(), cmd.getParams(), response);
    }

    public void tryToPut(RequestCmd cmd, SendResponse response) {
        send(cmd.getOperation() == null ? "PUT" : cmd.getOperation(), cmd.getTopic(), cmd.getParams(), response);
    }

    public void tryToOpenRTStream(int cameraType, int format, int width, int height, int fps, SendResponse response) {
        ArrayMap<String, String> p = params("camera", String.valueOf(cameraType));
        p.put("format", String.valueOf(format));
        p.put("w", String.valueOf(width));
        p.put("h", String.valueOf(height));
        p.put("fps", String.valueOf(fps));
        send("PUT", "OPEN_RT_STREAM", p, response);
    }

    public void tryToCloseRTStream(int cameraType, SendResponse response) {
        send("PUT", "CLOSE_RT_STREAM", params("camera", String.valueOf(cameraType)), response);
    }

    public void tryToRecordVideo(boolean start, SendResponse response) {
        send("PUT", "VIDEO_CTRL", params("status", start ? "1" : "0"), response);
    }

    public void tryToTakePhoto(SendResponse response) {
        send("PUT", "PHOTO_CTRL", params("status", "1"), response);
    }

    public void tryToScreenShotTask(boolean start, int width, int height, int interval, SendResponse response) {
        ArrayMap<String, String> p = params("status", start ? "1" : "0");
        p.put("w", String.valueOf(width));
        p.put("h", String.valueOf(height));
        p.put("interval", String.valueOf(interval));
        send("PUT", "SCREEN_SHOT", p, response);
    }

    public void tryToSetTimeWatermark(boolean on, SendResponse response) {
        send("PUT", "TIME_WATERMARK", params("status", on ? "1" : "0"), response);
    }

    public void tryToSaveCycVideo(SendResponse response) {
        send("PUT", "CYC_SAVE_VIDEO", params("status", "1"), response);
    }

    public void tryToRequestMediaFiles(int cameraType, SendResponse response) {
        send("GET", "MEDIA_FILES", params("camera", String.valueOf(cameraType)), response);
    }

    private static ArrayMap<String, String> params(String key, String value) {
        ArrayMap<String, String> p = new ArrayMap<>();
        p.put(key, value);
        return p;
    }

    private void send(String operation, String topic, Map<String, String> params, final SendResponse response) {
        StringBuilder line = new StringBuilder(operation).append(' ').append(topic);
        for (Map.Entry<String, String> e : params.entrySet()) {
            line.append(' ').append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        final byte[] bytes = line.append('\n').toString().getBytes();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                Socket s = socket;
                if (s != null) {
                    try {
                        OutputStream out = s.getOutputStream();
                        out.write(bytes);
                        out.flush();
                        sent = true;
                    } catch (IOException ignored) {
                    }
                }
                final int code = sent ? 1 : -1;
                if (response != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            response.onResponse(code);
                        }
                    });
                }
            }
        });
    }

    private void startReading(final Socket s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        NotifyInfo info = parse(line);
                        if (info == null) continue;
                        postNotify(info);
                        if (TOPIC_ACCESS.equals(info.getTopic()) && "0".equals(info.getParams().get("status"))) {
                            if (dropSocket(s)) postState(Constants.DEVICE_STATE_REFUSED);
                            return;
                        }
                    }
                } catch (IOException ignored) {
                }
                // The device closed the link (a close of our own has already dropped s).
                if (dropSocket(s)) postState(Constants.DEVICE_STATE_LOST);
            }
        }, "DeviceClient-reader").start();
    }

    private static NotifyInfo parse(String line) {
        String[] parts = line.trim().split(" ");
        if (parts.length < 3 || !"NOTIFY".equals(parts[0])) return null;
        ArrayMap<String, String> p = new ArrayMap<>();
        for (int i = 3; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) p.put(parts[i].substring(0, eq), decode(parts[i].substring(eq + 1)));
        }
        try {
            return new NotifyInfo(parts[1], Integer.parseInt(parts[2]), p);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Closes the current socket; true when there was one. */
    private boolean closeSocket() {
        Socket s = socket;
        return s != null && dropSocket(s);
    }

    /** Forgets and closes s if it is still the current socket; true when it was. */
    private synchronized boolean dropSocket(Socket s) {
        if (socket != s) return false;
        socket = null;
        try {
            s.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    private void postState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnConnectStateListener l : stateListeners) l.onStateChanged(state);
            }
        });
    }

    private void postNotify(final NotifyInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnNotifyListener l : notifyListeners) l.onNotify(info);
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
