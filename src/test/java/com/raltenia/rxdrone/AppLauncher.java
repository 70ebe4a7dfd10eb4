/*
 * Drives the whole app under Robolectric by hand. launch() builds the manifest's launcher
 * activity. run() moves the main looper on in small steps while runServices() hands the app's
 * start and stop requests to real service instances, and print() dumps what is visible. The static
 * services map is shared by these helpers: launch() empties it, runServices() fills it with one
 * controller per service class, and stopServices() destroys them. joinWifi() is called before
 * launch(); its broadcast is sticky, so receivers registered later still get it.
 */
package com.raltenia.rxdrone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import drone.DroneHost;

/**
 * Starts the app under Robolectric the way a phone does: MainApplication, then the activity of
 * the manifest's launcher intent, with the services it starts; lets it run a few seconds and
 * prints what the screen shows. Surefire's normal run leaves it out (pom.xml); run it with
 *   mvn -q test -Dtest=AppLauncher
 * With -Drxdrone.device.ip=10.211.0.2 it first starts the drone stand-in on its test host
 * (drone.DroneStandIn; -Drxdrone.board=hd for drone.HdStandIn) and puts the phone on that
 * drone's WiFi (gateway 192.168.8.1, or 192.168.80.1 for hd).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Keyed by service class name, so a second start request for a class reuses the same instance
     * instead of creating another.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void startsTheApp() throws Exception {
        String device = System.getProperty("rxdrone.device.ip");
        boolean hd = "hd".equals(System.getProperty("rxdrone.board"));
        Process drone = DroneHost.ADDRESS.equals(device)
                ? DroneHost.start(hd ? "drone.HdStandIn" : "drone.DroneStandIn") : null;
        try {
            if (device != null) joinWifi("RX-drone", hd ? "192.168.80.1" : "192.168.8.1");
            Activity activity = launch().get();
            System.out.println("== " + activity.getClass().getName() + " started");
            run(3000);
            System.out.println("== the screen shows:");
            print(activity.getWindow().getDecorView(), "  ");
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    System.out.println("== dialog:");
                    print(d.getWindow().getDecorView(), "  ");
                }
            }
        } finally {
            // Runs even when launching or printing fails. DroneHost.stop is given the process,
            // which is null when none was started.
            stopServices();
            DroneHost.stop(drone);
        }
    }

    /** Creates, starts and resumes the activity the launcher intent names. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws Exception {
        // Controllers from an earlier launch are dropped here, not destroyed.
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved from the launcher intent's component, and the same intent is
        // handed to the activity, as a launcher passes it.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(main, intent).setup();
    }

    /** Puts the phone on a WiFi network with this name and gateway, and tells the app so as Android does. */
    public static void joinWifi(String ssid, String gateway) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Sets enabled, SSID and DHCP info on the shadow WifiManager, so the app's own queries see
        // a connected network.
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        byte[] a = InetAddress.getByName(gateway).getAddress();
        dhcp.gateway = (a[3] & 0xff) << 24 | (a[2] & 0xff) << 16 | (a[1] & 0xff) << 8 | (a[0] & 0xff);
        shadowOf(wifi).setDhcpInfo(dhcp);
        Intent state = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        state.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                1 /* TYPE_WIFI */, 0, true, NetworkInfo.State.CONNECTED));
        // Sticky, so a receiver the app registers after this call still gets the connected state.
        app.sendStickyBroadcast(state);
    }

    /** Runs the main looper and the services the app starts for about ms, printing each new toast. */
    public static void run(long ms) throws Exception {
        // Counting toasts before the loop means only those shown during this run are printed.
        int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        // Bounded by wall-clock time. Each pass moves the looper clock 50 ms, then sleeps 50 ms of
        // real time so the app's threads can work. The looper clock therefore moves on by at most
        // about half of ms.
        for (long end = System.nanoTime() + ms * 1_000_000; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runServices();
            int now = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
            // Only the latest toast's text is printed, so two toasts shown within one pass print
            // just once.
            if (now > toasts) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            toasts = now;
            Thread.sleep(50);
        }
    }

    /** Gives each intent the app passed to startService or stopService to its service, one instance a class. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the queue of start requests. The first request for a class creates the service,
        // and every request, the first included, is delivered as a start command.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
                services.put(name, service);
            }
            // The start id passed is the number of live service instances, not a count kept per
            // service.
            service.withIntent(i).startCommand(0, services.size());
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            // A stop request for a service never started finds no controller and is ignored.
            ServiceController<? extends Service> service = services.remove(i.getComponent().getClassName());
            if (service != null) service.destroy();
        }
    }

    /** Destroys the services the app started and drops the start requests not run yet. */
    public static void stopServices() {
        // The empty loop only drains pending start requests, so the next launch does not see them.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        // destroy() runs each remaining service's onDestroy; clearing afterwards leaves the map
        // ready for reuse.
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
    }

    /** Prints the visible texts, buttons and image buttons of a view tree. */
    private static void print(View v, String indent) {
        // A hidden view skips its whole subtree, its children included.
        if (!v.isShown()) return;
        // The checks go from the most specific class down. CompoundButton extends Button, which
        // extends TextView, so reordering them would print a checkbox as a plain button or as
        // text.
        if (v instanceof CompoundButton) {
            System.out.println(indent + (((CompoundButton) v).isChecked() ? "(x) " : "( ) ") + ((TextView) v).getText());
        } else if (v instanceof Button) {
            System.out.println(indent + "[" + ((Button) v).getText() + "]");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        } else if (v instanceof ImageView && v.hasOnClickListeners()) {
            System.out.println(indent + "[image: " + v.getContentDescription() + "]");
        }
        // Children keep the same indent, so the output is a flat list in layout order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
