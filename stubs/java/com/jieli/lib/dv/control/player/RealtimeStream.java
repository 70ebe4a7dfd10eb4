// Stand-in for the camera SDK's live-stream receiver (com.jieli.lib.dv.control): the SDK cannot be
// had. It opens a TCP connection to the device's stream port and reads the plain frames the device
// sends there, one line each: "<VIDEO|AUDIO> <type> <channel> <sequence> <timestamp> <base64 data>".
package com.jieli.lib.dv.control.player;

import android.util.Base64;

import com.fh.hdutil.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the stream the device opened and hands each frame to the registered listeners, on the
 * receiving thread.
 */
public class RealtimeStream {
    /** Passed to onStateChanged when frames start arriving and when the stream ends. */
    public static final int STATE_RECEIVING = 1;
    public static final int STATE_END = 5;
    /** The device address the code names for the HD board. */
    private static final String DEVICE_IP = "192.168.80.1";

    private final int type;
    private final List<OnRealTimeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Socket socket;
    private int soTimeout;
    private boolean deviceTimestamp;
    private int width, height, frameRate, sampleRate;
    private int[] videoPorts, audioPorts;

    public RealtimeStream(int type) {
        this.type = type;
    }

    public void create(int port) {
        create(port, DEVICE_IP);
    }

    /** Connects to the stream port of the device at ip and starts receiving. */
    public void create(final int port, final String ip) {
        close();
        final Socket s = new Socket();
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive(s, port, AppUtils.getDeviceAddress(ip));
            }
        }, "RealtimeStream-" + port).start();
    }

    private void receive(Socket s, int port, String address) {
        try {
            s.connect(new InetSocketAddress(address, port), 3000);
            s.setSoTimeout(soTimeout);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            for (OnRealTimeListener l : listeners) l.onStateChanged(STATE_RECEIVING);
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
            // A close of our own ends the read too; only a stream that broke by itself is an error.
            if (socket == s) {
                for (OnRealTimeListener l : listeners) l.onError(0, String.valueOf(e.getMessage()));
            }
        }
        if (socket == s) socket = null;
        for (OnRealTimeListener l : listeners) l.onStateChanged(STATE_END);
    }

    /** Remembers the local ports the original engine forwarded the stream to; nothing uses them here. */
    public void configure(int[] videoPorts, int[] audioPorts) {
        this.videoPorts = videoPorts;
        this.audioPorts = audioPorts;
    }

    public void registerStreamListener(OnRealTimeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterStreamListener(OnRealTimeListener listener) {
        listeners.remove(listener);
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void useDeviceTimestamp(boolean use) {
        deviceTimestamp = use;
    }

    public boolean isReceiving() {
        return socket != null;
    }

    /** Stops receiving; create may open the stream again. */
    public void close() {
        Socket s = socket;
        socket = null;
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
