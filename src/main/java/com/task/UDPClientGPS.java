/*
 * startGpsUdp opens one DatagramSocket and starts a sender thread and a receiver thread. Both loop
 * only while the shared socket field still holds that same socket, so closeGpsUdp ends both by
 * clearing the field and closing the socket, which also wakes a blocked receive. The sender
 * rereads the volatile data, rockerData, update, paused and interval fields on every pass, so
 * setters called from any thread take effect at the next interval. Received datagrams and errors
 * are copied and posted to the main looper, where the copy-on-write listener list is walked.
 */
package com.task;

import android.os.Handler;
import android.os.Looper;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The UDP control channel of the HD drone. Every interval it sends the drone one packet: the data
 * set by setData if it is new, else the stick packet set by setRockerData. What the drone sends
 * back on the channel (GPS and remote-control state) goes to the registered listeners, on the
 * main thread.
 */
public class UDPClientGPS {
    private static final String TAG = "UDPClientGPS";
    /** The HD drone's address (the device address setting can point it elsewhere) and channel port. */
    private static final String DEVICE_IP = "192.168.80.1";
    private static final int GPS_PORT = 2230;
    /**
     * Codes given to IGpsListener.onError: 1 when the socket cannot be opened or the address
     * resolved, 2 for a failed send, 3 for a failed receive while the channel is still open.
     */
    private static final int ERROR_OPEN = 1, ERROR_SEND = 2, ERROR_RECEIVE = 3;

    /**
     * Created lazily in getInstance under the class lock, so every caller shares one channel.
     */
    private static UDPClientGPS instance;

    /**
     * Copy-on-write, so the main-thread loops can iterate while other threads register or
     * unregister without a ConcurrentModificationException.
     */
    private final List<IGpsListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The socket the running threads belong to, or null when closed. Each thread compares this
     * field with its own socket, so after a close and a new start the old threads end on their
     * own.
     */
    private volatile DatagramSocket socket;
    private volatile int interval;
    private volatile boolean paused;
    /**
     * True while data waits to be sent; the sender clears it on every pass after choosing its
     * packet.
     */
    private volatile boolean update;
    private volatile byte[] data;
    private volatile byte[] rockerData;

    public static synchronized UDPClientGPS getInstance() {
        if (instance == null) instance = new UDPClientGPS();
        return instance;
    }

    public void registerGpsUdpListener(IGpsListener listener) {
        // A listener already present is not added again, so it is called once per result.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterGpsUdpListener(IGpsListener listener) {
        listeners.remove(listener);
    }

    public void releaseListener() {
        listeners.clear();
    }

    /** Whether the packet set by setData is still to be sent. */
    public void setUpdate(boolean update) {
        this.update = update;
    }

    /** Sends this packet once, at the next interval. */
    public void setData(byte[] data) {
        this.data = data;
        // data is written before update; the sender reads update before data, so when it sees true
        // it also sees the new packet.
        update = true;
    }

    /** The stick packet, sent at every interval. */
    public void setRockerData(byte[] data) {
        rockerData = data;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Opens the channel and sends every intervalMs; when it is open already, only the interval changes. */
    public synchronized void startGpsUdp(int intervalMs) {
        interval = intervalMs;
        paused = false;
        // When already open, only the new interval and the unpause apply; the running sender uses
        // the new interval at its next sleep.
        if (socket != null) return;
        final DatagramSocket s;
        final InetAddress device;
        try {
            s = new DatagramSocket();
            // An address that cannot be resolved is an IOException as well and is reported as an
            // open failure.
            device = InetAddress.getByName(AppUtils.getDeviceAddress(DEVICE_IP));
        } catch (IOException e) {
            notifyError(ERROR_OPEN, "open failed: " + e.getMessage());
            return;
        }
        // Set before the threads start, so their first loop check sees their own socket.
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(s, device);
            }
        }, "gpsUdpSend").start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive(s);
            }
        }, "gpsUdpReceive").start();
    }

    /**
     * Synchronized with startGpsUdp, so a close cannot interleave with a start that is opening the
     * socket.
     */
    public synchronized void closeGpsUdp() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) s.close();
    }

    private void send(DatagramSocket s, InetAddress device) {
        while (socket == s) {
            // Pending data replaces the stick packet for one pass only. With a 50 ms interval,
            // data set at any moment goes out at the next pass, and the stick packet resumes 50 ms
            // later.
            byte[] packet = update ? data : rockerData;
            // Cleared even when paused or when the packet is null, so data set during a pause is
            // dropped rather than sent on resume.
            update = false;
            if (!paused && packet != null) {
                try {
                    s.send(new DatagramPacket(packet, packet.length, device, GPS_PORT));
                } catch (IOException e) {
                    // A send that fails because closeGpsUdp closed the socket is not reported.
                    if (socket == s) notifyError(ERROR_SEND, "send failed: " + e.getMessage());
                }
            }
            try {
                // Reread on every pass; an interval of 0 makes the loop send without pausing.
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void receive(DatagramSocket s) {
        // One buffer is reused for every datagram; DatagramSocket discards the bytes of a datagram
        // beyond 1024.
        byte[] buffer = new byte[1024];
        while (socket == s) {
            // A new packet on each pass resets the length to the full buffer, which the previous
            // receive shrank.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                if (socket != s) return; // closed by closeGpsUdp
                notifyError(ERROR_RECEIVE, "receive failed: " + e.getMessage());
                // A receive error while the socket is still current is reported, and receiving
                // goes on.
                continue;
            }
            // Copied because the buffer is overwritten by the next receive before the posted
            // runnable runs on the main thread.
            final byte[] result = new byte[packet.getLength()];
            System.arraycopy(packet.getData(), packet.getOffset(), result, 0, result.length);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (IGpsListener listener : listeners) listener.onGpsResult(result);
                }
            });
        }
    }

    /**
     * Logged at once on the calling thread; the listeners hear it later, on the main thread.
     */
    private void notifyError(final int code, final String message) {
        Dbug.e(TAG, message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IGpsListener listener : listeners) listener.onError(code, message);
            }
        });
    }
}
