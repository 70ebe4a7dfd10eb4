// Stand-in for the camera SDK's live-stream receiver (com.jieli.lib.dv.control): the SDK cannot be
// had. It opens a TCP connection to the device's stream port and reads the plain frames the device
// sends there, one line each: "<VIDEO|AUDIO> <type> <channel> <sequence> <timestamp> <base64 data>".
package com.jieli.lib.dv.control.player;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.fh.hdutil.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Receives the stream the device opened and hands each frame to the registered listeners, on the
 * receiving thread; state changes and errors are called on the main thread.
 */
public class RealtimeStream {
    /** Passed to onStateChanged when frames start arriving and when the stream ends. */
    private static final int STATE_RECEIVING = 1;
    private static final int STATE_END = 5;
    /** The device address the code names for the HD board. */
    private static final String DEVICE_IP = "192.168.80.1";

    private final int type;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnRealTimeListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicReference<Socket> socket = new AtomicReference<>();
    private int soTimeout;
    private boolean deviceTimestamp;

    public RealtimeStream(int type) {
        this.type = type;
    }

    public void create(int port) {
        create(port, DEVICE_IP);
    }

    /** Connects to the stream port of the device at ip and starts receiving. */
    public void create(final int port, final String ip) {
        final Socket s = new Socket();
        closeQuietly(socket.getAndSet(s));
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive(s, port, AppUtils.getDeviceAddress(ip));
            }
        }, "RealtimeStream-" + port).start();
    }

    private void receive(Socket s, int port, String address) {
        Exception error = null;
        try {
            s.connect(new InetSocketAddress(address, port), 3000);
            s.setSoTimeout(soTimeout);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            postState(STATE_RECEIVING);
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split(" ");
                if (f.length < 6) continue;
                int t = Integer.parseInt(f[1]);
                int channel = Integer.parseInt(f[2]);
                long seq = Long.parseLong(f[3]);
                long ts = deviceTimestamp ? Long.parseLong(f[4]) : System.currentTimeMillis();
                byte[] data = Base64.decode(f[5], Base64.DEFAULT);
                for (OnRealTimeListener l : listeners) {
                    if ("VIDEO".equals(f[0])) l.onVideo(t, channel, data, seq, ts);
                    else if ("AUDIO".equals(f[0])) l.onAudio(t, channel, data, seq, ts);
                }
            }
        } catch (IOException | RuntimeException e) {
            error = e;
        }
        // A close of our own ends the read too; only a stream that broke by itself is an error.
        if (socket.compareAndSet(s, null) && error != null) {
            final String message = String.valueOf(error.getMessage());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnRealTimeListener l : listeners) l.onError(0, message);
                }
            });
        }
        postState(STATE_END);
    }

    private void postState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnRealTimeListener l : listeners) l.onStateChanged(state);
            }
        });
    }

    /** The original engine forwarded the stream to these local ports; nothing uses them here. */
    public void configure(int[] videoPorts, int[] audioPorts) {
    }

    public void registerStreamListener(OnRealTimeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterStreamListener(OnRealTimeListener listener) {
        listeners.remove(listener);
    }

    /** The frames pass on as the device sends them; nothing here uses these three settings. */
    public void setResolution(int width, int height) {
    }

    public void setFrameRate(int frameRate) {
    }

    public void setSampleRate(int sampleRate) {
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void useDeviceTimestamp(boolean use) {
        deviceTimestamp = use;
    }

    public boolean isReceiving() {
        return socket.get() != null;
    }

    /** Stops receiving; create may open the stream again. */
    public void close() {
        closeQuietly(socket.getAndSet(null));
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void release() {
        close();
        listeners.clear();
    }
}
