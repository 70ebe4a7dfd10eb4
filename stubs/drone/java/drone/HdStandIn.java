// Stand-in for the HD drone board's camera link (a device, not rebuilt): it answers the plain line
// protocol of the camera SDK stand-in (stubs/java/com/jieli/lib/dv/control/DeviceClient.java) on
// TCP 3333 and serves a few plain frames on the stream ports 2224 (front) and 2225 (rear) once a
// stream has been opened. Argument "refuse": the board refuses the app's access.
package drone;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HdStandIn {
    static final int CONTROL_PORT = 3333;
    static final int[] STREAM_PORTS = {2224, 2225};
    static final int FRAMES = 3;
    /** Each topic's stored value, as its last PUT left it. */
    static final Map<String, Map<String, String>> topics = new ConcurrentHashMap<>();
    static volatile boolean streamOpen;
    static boolean refuse;

    public static void main(String[] args) throws Exception {
        refuse = Arrays.asList(args).contains("refuse");
        ServerSocket control = new ServerSocket(CONTROL_PORT);
        for (int port : STREAM_PORTS) {
            ServerSocket stream = new ServerSocket(port);
            serve(stream, true);
        }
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
                    continue;
                }
                Map<String, String> value = topics.computeIfAbsent(topic, k -> new LinkedHashMap<>());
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
                StringBuilder reply = new StringBuilder("NOTIFY ").append(topic).append(" 0");
                for (Map.Entry<String, String> e : value.entrySet()) {
                    reply.append(' ').append(e.getKey()).append('=').append(e.getValue());
                }
                out.print(reply.append('\n'));
                out.flush();
            }
        } catch (Exception e) {
            System.out.println("control link: " + e);
        }
    }

    /** "<VIDEO> <type> <channel> <sequence> <timestamp> <base64 data>" lines, then the end. */
    static void sendFrames(Socket s) {
        try (Socket c = s) {
            if (!streamOpen) return;
            OutputStream out = c.getOutputStream();
            for (int i = 0; i < FRAMES; i++) {
                String data = Base64.getEncoder().encodeToString(("frame " + i).getBytes(StandardCharsets.UTF_8));
                out.write(("VIDEO 1 0 " + i + " " + (i * 40) + " " + data + "\n").getBytes(StandardCharsets.UTF_8));
            }
            out.flush();
        } catch (Exception e) {
            System.out.println("stream: " + e);
        }
    }
}
