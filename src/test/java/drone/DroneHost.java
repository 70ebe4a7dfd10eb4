package drone;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Starts a drone stand-in program (stubs/drone) on its own test host, the network namespace that
 * stubs/drone/netns.sh makes, and points the app's device address setting at it.
 */
public class DroneHost {
    public static final String ADDRESS = "10.211.0.2";
    /** Held while stand-ins run, so that runs in other processes take the test host in turn. */
    private static FileLock hostLock;
    private static int running;

    /** Starts mainClass in the namespace and waits for it to print "ready". */
    public static synchronized Process start(String mainClass, String... args) throws Exception {
        // The counter exists because a FileLock is held by the whole JVM, so only the first start
        // takes it; lock() blocks until another process lets go of the file.
        if (running++ == 0) {
            hostLock = new RandomAccessFile("/tmp/rxdrone-test-host.lock", "rw").getChannel().lock();
        }
        run("bash", "stubs/drone/netns.sh");
        // For example, start("drone.HdStandIn") gives: ip netns exec rxdrone <java> -cp
        // <classpath> drone.HdStandIn, with any extra args after it.
        String[] cmd = new String[8 + args.length];
        cmd[0] = "ip"; cmd[1] = "netns"; cmd[2] = "exec"; cmd[3] = "rxdrone";
        cmd[4] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[5] = "-cp"; cmd[6] = System.getProperty("java.class.path");
        cmd[7] = mainClass;
        System.arraycopy(args, 0, cmd, 8, args.length);
        // Error output is merged in, so the drain below reads it as well.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("ready")) {
            System.out.println("[stand-in] " + line);
        }
        if (line == null) throw new IllegalStateException("stand-in " + mainClass + " did not start");
        // Keeps reading so that the child never blocks on a full pipe; as a daemon thread it does
        // not hold the JVM open.
        Thread drain = new Thread(() -> {
            try {
                String l;
                while ((l = out.readLine()) != null) System.out.println("[stand-in] " + l);
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        // Set only after "ready" has been printed, so the app is pointed at the device only once
        // the child has started.
        System.setProperty("rxdrone.device.ip", ADDRESS);
        return p;
    }

    public static synchronized void stop(Process p) throws Exception {
        System.clearProperty("rxdrone.device.ip");
        if (p == null) return;
        p.destroy();
        p.waitFor();
        if (--running == 0) {
            hostLock.release();
            hostLock.channel().close();
        }
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
