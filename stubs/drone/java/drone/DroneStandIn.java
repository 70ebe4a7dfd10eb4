// Stand-in for the non-HD drone (the device side of com.raltenia.service.CommunicationService's
// link): a plain program, not a rebuilt drone. It answers the CTP text frames on TCP 2222 and UDP
// 2228, serves its files (stubs/drone/files) over HTTP 8080 and takes FTP uploads on 21 into them.
// Argument "refuse": the device refuses the app's access request (0029 answered "-1").
// GET /ctp on the HTTP port lists the CTP frames it has received, one "id cmd params" a line
// (the stick frames 0139 among them), so a test can read what the app sent.
// Between the app's 0050 and 0051 (while its link is up) it sends its live picture to the app's
// UDP port 2224, each JPEG frame one datagram after a header of channel 1 (front), type 2 (video)
// and subtype 4 (VGA), the protocol of the av_stream stand-in (stubs/native/av_stream.c). The
// picture is a 640x480 view of one wide scene of plain shapes that wraps round a full turn; the
// view turns with the yaw stick (channel 4 of the stick frames) while it is off centre.
package drone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class DroneStandIn {
    static final String SSID = "standin_drone";
    static final String PASSWORD = "standin-pass";
    static final String VIDEO_LIST = "/DCIMA/vf_list.txt";
    /** The device's files by path, the shipped ones and those uploaded over FTP. */
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    static boolean refuse;
    /** The picture every photo takes: plain black, made once at start. */
    static byte[] photo;
    /** Every CTP frame received, as "id cmd params". */
    static final List<String> received = java.util.Collections.synchronizedList(new ArrayList<>());
    /** The live stream's size and frame period, as the 0050 answer tells them. */
    static final int WIDTH = 640, HEIGHT = 480, PERIOD_US = 66666;
    /** The full turn's scene: its width, and the view's speed at full yaw (a sixth of a turn a second). */
    static final int SCENE_WIDTH = 6 * WIDTH;
    static final double FULL_YAW_PX_PER_S = WIDTH;
    /** The stick frames' period, the time each one's yaw turns the drone for. */
    static final double STICK_PERIOD_S = 0.04;
    static BufferedImage scene;
    /** Where the view's left edge stands on the scene. */
    static volatile double view;
    /** The app that asked for the live stream, until it closes it or its link. */
    static volatile InetAddress streamTo;

    public static void main(String[] args) throws Exception {
        refuse = args.length > 0 && "refuse".equals(args[0]);
        File root = new File("stubs/drone/files");
        load(root, root);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        photo = jpeg.toByteArray();
        scene = drawScene();
        ServerSocket ctp = new ServerSocket(2222);
        DatagramSocket udp = new DatagramSocket(2228);
        ServerSocket ftp = new ServerSocket(21);
        ServerSocket http = new ServerSocket(8080);
        daemon(() -> {
            while (true) {
                Socket c = ctp.accept();
                daemon(() -> serveCtp(c));
            }
        });
        daemon(() -> serveUdp(udp));
        daemon(DroneStandIn::stream);
        daemon(() -> {
            while (true) {
                Socket c = ftp.accept();
                daemon(() -> serveFtp(c));
            }
        });
        daemon(() -> {
            while (true) {
                Socket c = http.accept();
                daemon(() -> serveHttp(c));
            }
        });
        System.out.println("drone stand-in ready" + (refuse ? " (refusing access)" : ""));
        Thread.sleep(Long.MAX_VALUE);
    }

    /** The device's replies to one request; each is {command, parameters}. */
    static List<String[]> answer(String cmd, String params) {
        List<String[]> out = new ArrayList<>();
        switch (cmd) {
            case "0029": // access request: allowed, then the device tells its AP name and its card
                out.add(new String[]{cmd, refuse ? "-1" : "0"});
                if (refuse) break;
                out.add(new String[]{"0005", SSID});
                out.add(new String[]{"0011", "1"});
                break;
            case "0006": out.add(new String[]{cmd, PASSWORD}); break;
            case "0037": out.add(new String[]{cmd, "2"}); break; // language
            case "0040": out.add(new String[]{cmd, params}); break; // the clock it was set to
            case "0012": out.add(new String[]{cmd, "3"}); break; // battery
            case "0011": out.add(new String[]{cmd, "1"}); break; // SD card online
            case "0041": out.add(new String[]{cmd, "0 " + VIDEO_LIST}); break;
            // the camera mode (0 video, 1 photo): a request carrying a mode switches to it
            case "0001": out.add(new String[]{cmd, params.isEmpty() ? "0" : params}); break;
            case "0013": // takes a photo onto its card
                files.put("/DCIMA/PHOTO001.JPG", photo);
                out.add(new String[]{cmd, "0 /DCIMA/PHOTO001.JPG"});
                break;
            // the front camera's live stream is open: definition, size, 640x480, light 8, a
            // frame every 66666 us; there is no rear camera
            case "0050": out.add(new String[]{cmd, "0 5 0 " + WIDTH + " " + HEIGHT + " 8 " + PERIOD_US}); break;
            case "0061": out.add(new String[]{cmd, "-1"}); break;
            default: out.add(new String[]{cmd, "0"}); break;
        }
        return out;
    }

    static byte[] frame(String id, String cmd, String params) {
        byte[] body = params.getBytes(StandardCharsets.UTF_8);
        String head = String.format(Locale.US, "CTP:%04d %04d %04d ", Integer.parseInt(id), Integer.parseInt(cmd), body.length);
        byte[] head8 = head.getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[head8.length + body.length];
        System.arraycopy(head8, 0, f, 0, head8.length);
        System.arraycopy(body, 0, f, head8.length, body.length);
        return f;
    }

    /** Takes the whole frames off the front of buf, answers each into out; returns bytes used. */
    static int parse(byte[] buf, int len, ByteArrayOutputStream out, InetAddress from) throws IOException {
        int off = 0;
        while (len - off >= 19) {
            String id = new String(buf, off + 4, 4, StandardCharsets.UTF_8);
            String cmd = new String(buf, off + 9, 4, StandardCharsets.UTF_8);
            int n = Integer.parseInt(new String(buf, off + 14, 4, StandardCharsets.UTF_8));
            if (off + 19 + n > len) break;
            String params = new String(buf, off + 19, n, StandardCharsets.UTF_8);
            received.add(id + " " + cmd + " " + params);
            if (!"0139".equals(cmd)) System.out.println("ctp " + id + " " + cmd + " [" + params + "]");
            if ("0050".equals(cmd)) streamTo = from;
            if ("0051".equals(cmd)) streamTo = null;
            if ("0139".equals(cmd)) turn(params);
            // the stick frames get no answer
            if (!"0139".equals(cmd)) for (String[] r : answer(cmd, params)) out.write(frame(id, r[0], r[1]));
            off += 19 + n;
        }
        return off;
    }

    static void serveCtp(Socket c) throws IOException {
        InputStream in = c.getInputStream();
        OutputStream out = c.getOutputStream();
        byte[] buf = new byte[65536];
        int len = 0;
        int n;
        while ((n = in.read(buf, len, buf.length - len)) > 0) {
            len += n;
            ByteArrayOutputStream replies = new ByteArrayOutputStream();
            int used = parse(buf, len, replies, c.getInetAddress());
            System.arraycopy(buf, used, buf, 0, len - used);
            len -= used;
            out.write(replies.toByteArray());
            out.flush();
        }
        System.out.println("ctp closed");
        if (c.getInetAddress().equals(streamTo)) streamTo = null;
        c.close();
    }

    static void serveUdp(DatagramSocket udp) throws IOException {
        byte[] buf = new byte[65536];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            udp.receive(p);
            ByteArrayOutputStream replies = new ByteArrayOutputStream();
            parse(p.getData(), p.getLength(), replies, p.getAddress());
            byte[] r = replies.toByteArray();
            if (r.length > 0) udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
        }
    }

    /** Turns the view by one stick frame's yaw: channel 4, byte 4 of 13-byte frames, 5 of 20-byte ones. */
    static void turn(String hex) {
        int at = hex.length() == 26 ? 4 : hex.length() == 40 ? 5 : -1;
        if (at < 0) return;
        int yaw = Integer.parseInt(hex.substring(2 * at, 2 * at + 2), 16) - 128;
        view = ((view + yaw / 127.0 * FULL_YAW_PX_PER_S * STICK_PERIOD_S) % SCENE_WIDTH + SCENE_WIDTH) % SCENE_WIDTH;
    }

    /** The scene, drawn once: sky and ground and seeded shapes, with its first view again at its end. */
    static BufferedImage drawScene() {
        BufferedImage img = new BufferedImage(SCENE_WIDTH + WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x87CEEB));
        g.fillRect(0, 0, SCENE_WIDTH, HEIGHT / 2);
        g.setColor(new Color(0x556B2F));
        g.fillRect(0, HEIGHT / 2, SCENE_WIDTH, HEIGHT / 2);
        Random r = new Random(7);
        for (int i = 0; i < 400; i++) {
            g.setColor(new Color(r.nextInt(0x1000000)));
            int x = r.nextInt(SCENE_WIDTH), y = r.nextInt(HEIGHT), w = 10 + r.nextInt(90), h = 10 + r.nextInt(90);
            for (int dx : new int[]{0, -SCENE_WIDTH}) {
                if (i % 3 == 0) g.fillOval(x + dx, y, w, h);
                else if (i % 3 == 1) g.fillRect(x + dx, y, w, h);
                else g.fillPolygon(new int[]{x + dx, x + dx + w, x + dx + w / 2}, new int[]{y + h, y + h, y}, 3);
            }
        }
        g.drawImage(img.getSubimage(0, 0, WIDTH, HEIGHT), SCENE_WIDTH, 0, null);
        g.dispose();
        return img;
    }

    /** Sends a JPEG frame of the view to the app's port 2224 each frame period while a stream is open. */
    static void stream() throws Exception {
        DatagramSocket out = new DatagramSocket();
        while (true) {
            Thread.sleep(PERIOD_US / 1000);
            InetAddress to = streamTo;
            if (to == null) continue;
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            jpeg.write(new byte[]{1, 2, 4, 0});
            ImageIO.write(scene.getSubimage((int) view, 0, WIDTH, HEIGHT), "jpg", jpeg);
            byte[] b = jpeg.toByteArray();
            out.send(new DatagramPacket(b, b.length, to, 2224));
        }
    }

    /** One GET a connection: the path as sent (the app asks for "//DCIMA/..."), less any query. */
    static void serveHttp(Socket c) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
        // The method word is never checked, so every request is answered as a GET; a HEAD request
        // gets a body too, where HTTP sends none for HEAD.
        String[] request = String.valueOf(in.readLine()).split(" ");
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            // the headers: none is needed
        }
        String path = request.length > 1 ? request[1].split("\\?")[0] : "/";
        byte[] body;
        if ("/ctp".equals(path)) {
            synchronized (received) {
                body = String.join("\n", received).getBytes(StandardCharsets.UTF_8);
            }
        } else {
            body = files.get(normalize(path));
        }
        String status = body == null ? "404 Not Found" : "200 OK";
        if (body == null) body = "not found".getBytes(StandardCharsets.UTF_8);
        OutputStream out = c.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
        c.close();
    }

    /** The few FTP commands an upload needs (RFC 959), passive mode only. */
    static void serveFtp(Socket c) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(c.getOutputStream(), true);
        out.print("220 stand-in ready\r\n");
        out.flush();
        String cwd = "/";
        ServerSocket pasv = null;
        String line;
        while ((line = in.readLine()) != null) {
            int sp = line.indexOf(' ');
            String verb = (sp < 0 ? line : line.substring(0, sp)).toUpperCase(Locale.US);
            String arg = sp < 0 ? "" : line.substring(sp + 1);
            String reply;
            switch (verb) {
                case "USER": reply = "331 password please"; break;
                case "PASS": reply = "230 logged in"; break;
                case "PWD": reply = "257 \"" + cwd + "\""; break;
                // Any directory is accepted with 250, even one that does not exist, where an FTP
                // server refuses it with a 550 reply.
                case "CWD": cwd = normalize(arg.startsWith("/") ? arg : cwd + "/" + arg); reply = "250 ok"; break;
                case "TYPE": reply = "200 ok"; break;
                case "PASV":
                    pasv = new ServerSocket(0, 1, c.getLocalAddress());
                    int port = pasv.getLocalPort();
                    reply = "227 Entering Passive Mode (" + c.getLocalAddress().getHostAddress().replace('.', ',')
                            + "," + (port >> 8) + "," + (port & 0xff) + ")";
                    break;
                case "STOR":
                    if (pasv == null) { reply = "425 use PASV first"; break; }
                    out.print("150 sending\r\n");
                    out.flush();
                    try (Socket data = pasv.accept(); InputStream d = data.getInputStream()) {
                        ByteArrayOutputStream b = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = d.read(buf)) > 0) b.write(buf, 0, n);
                        String path = normalize(cwd + "/" + arg);
                        files.put(path, b.toByteArray());
                        System.out.println("ftp stored " + path + " (" + b.size() + " bytes)");
                    }
                    pasv.close();
                    pasv = null;
                    reply = "226 stored";
                    break;
                case "QUIT": reply = "221 bye"; break;
                default: reply = "502 not here"; break;
            }
            out.print(reply + "\r\n");
            out.flush();
            if ("QUIT".equals(verb)) break;
        }
        c.close();
    }

    static String normalize(String path) {
        return ("/" + path).replaceAll("/+", "/");
    }

    static void load(File root, File f) throws IOException {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) load(root, child);
        } else {
            files.put(normalize(root.toPath().relativize(f.toPath()).toString()), Files.readAllBytes(f.toPath()));
        }
    }

    interface Body {
        void run() throws Exception;
    }

    static void daemon(Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                System.out.println("stand-in: " + e);
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
