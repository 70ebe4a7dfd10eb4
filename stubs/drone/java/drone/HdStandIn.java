// Stand-in for the HD drone board's camera link (a device, not rebuilt): it answers the plain line
// protocol of the camera SDK stand-in (stubs/java/com/jieli/lib/dv/control/DeviceClient.java) on
// TCP 3333 and, while a stream is open, serves plain frames (H.264 NAL units of no real picture,
// a key frame with SPS and PPS every fifth) on the stream ports 2224 (front), 2225 (rear) and
// 2229 (the TCP stream). It takes the stick packets on UDP 2230 and keeps the last one as the
// topic STICK_DATA (data=hex), which a GET returns. It describes itself under the topic
// DEVICE_DESC and, once it lets an app in, reports its rear camera (PULL_VIDEO_STATUS: there, at
// its frame rate). Argument "refuse": the board refuses access.
package drone;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HdStandIn {
    static final int CONTROL_PORT = 3333;
    static final int[] STREAM_PORTS = {2224, 2225, 2229};
    static final int STICK_PORT = 2230;
    /** The time between two frames of a stream. */
    static final int FRAME_MS = 40;
    /** Each topic's stored value, as its last PUT left it. */
    static final Map<String, Map<String, String>> topics = new ConcurrentHashMap<>();
    static volatile boolean streamOpen;
    static boolean refuse;

    public static void main(String[] args) throws Exception {
        refuse = Arrays.asList(args).contains("refuse");
        // The board starts unflipped.
        topics.put("FLIGHT_FLIP", new LinkedHashMap<>(Collections.singletonMap("fsd", "0")));
        // What it says of itself: its own version and type, the plain protocol 1, photos at size
        // code 2 (2560x1440) and videos at 1080p (code 2).
        Map<String, String> desc = new LinkedHashMap<>();
        desc.put("firmware_version", "hdstandin.1.0");
        desc.put("product_type", "hdstandin");
        desc.put("protocol_version", "1");
        desc.put("photo_size", "2");
        desc.put("videc_save", "2");
        topics.put("DEVICE_DESC", desc);
        ServerSocket control = new ServerSocket(CONTROL_PORT);
        for (int port : STREAM_PORTS) {
            ServerSocket stream = new ServerSocket(port);
            serve(stream, true);
        }
        DatagramSocket sticks = new DatagramSocket(STICK_PORT);
        new Thread(() -> takeSticks(sticks)).start();
        System.out.println("ready" + (refuse ? " (refusing access)" : ""));
        serve(control, false);
    }

    static void serve(final ServerSocket server, final boolean stream) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> {
                        if (stream) sendFrames(s); else answer(s);
                    }).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.start();
    }

    /** One line per command "<GET|PUT> <TOPIC> key=value ...", one NOTIFY line back per command. */
    static void answer(Socket s) {
        try (Socket c = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(c.getOutputStream(), true);
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.trim().split(" ");
                if (f.length < 2) continue;
                System.out.println("got: " + line);
                String op = f[0], topic = f[1];
                if (topic.equals("APP_ACCESS")) {
                    out.print("NOTIFY APP_ACCESS 0 status=" + (refuse ? "0" : "1") + "\n");
                    out.flush();
                    if (refuse) return;
                    // It has a rear camera (stream port 2225).
                    out.print("NOTIFY PULL_VIDEO_STATUS 0 status=1 fps=" + 1000 / FRAME_MS + "\n");
                    out.flush();
                    continue;
                }
                Map<String, String> value = topics.computeIfAbsent(topic, k -> new LinkedHashMap<>());
                StringBuilder reply = new StringBuilder("NOTIFY ").append(topic).append(" 0");
                synchronized (value) { // the test asks on a connection of its own meanwhile
                    if (op.equals("PUT")) {
                        for (int i = 2; i < f.length; i++) {
                            int eq = f[i].indexOf('=');
                            if (eq > 0) value.put(f[i].substring(0, eq), f[i].substring(eq + 1));
                        }
                        // The board reports its flip state as "fsd".
                        if (topic.equals("FLIGHT_FLIP")) value.put("fsd", value.get("FLIP_VALUE"));
                        if (topic.startsWith("OPEN_")) streamOpen = true;
                        if (topic.startsWith("CLOSE_")) {
                            streamOpen = false;
                            value.put("status", "1");
                        }
                    }
                    for (Map.Entry<String, String> e : value.entrySet()) {
                        reply.append(' ').append(e.getKey()).append('=').append(e.getValue());
                    }
                }
                out.print(reply.append('\n'));
                out.flush();
            }
        } catch (Exception e) {
            System.out.println("control link: " + e);
        }
    }

    /** Keeps the last stick packet as the topic STICK_DATA. */
    static void takeSticks(DatagramSocket socket) {
        byte[] buf = new byte[256];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (Exception e) {
                return;
            }
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < p.getLength(); i++) hex.append(String.format("%02X", buf[i] & 0xff));
            topics.put("STICK_DATA", Collections.singletonMap("data", hex.toString()));
        }
    }

    static final byte[] SPS_PPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    /**
     * Waits up to 5 s for the stream to be opened (the app may connect first), then sends
     * "<VIDEO> <type> <channel> <sequence> <timestamp> <base64 data>" lines every FRAME_MS until it
     * is closed.
     */
    static void sendFrames(Socket s) {
        try (Socket c = s) {
            for (int wait = 0; !streamOpen && wait < 100; wait++) Thread.sleep(50);
            OutputStream out = c.getOutputStream();
            for (int i = 0; streamOpen; i++) {
                boolean key = i % 5 == 0;
                byte[] unit = {0, 0, 0, 1, (byte) (key ? 0x65 : 0x41), (byte) 0x88, (byte) i};
                byte[] frame = new byte[(key ? SPS_PPS.length : 0) + unit.length];
                if (key) System.arraycopy(SPS_PPS, 0, frame, 0, SPS_PPS.length);
                System.arraycopy(unit, 0, frame, frame.length - unit.length, unit.length);
                String data = Base64.getEncoder().encodeToString(frame);
                out.write(("VIDEO 1 0 " + i + " " + (i * FRAME_MS) + " " + data + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(FRAME_MS);
            }
        } catch (Exception e) {
            System.out.println("stream: " + e);
        }
    }
}
