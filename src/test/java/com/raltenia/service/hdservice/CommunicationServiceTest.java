/*
 * Runs the app's HD service against the drone.HdStandIn program, which DroneHost starts in its own
 * process, so that commands travel over a real socket. MainApplication only queues service starts,
 * and runService turns each queued Intent into a run of CommunicationService. ClientManager's
 * listeners fill the states and notices lists, and waitFor polls those lists while it pumps the
 * main looper. The device must be up before connect(), and tearDown releases the client before it
 * stops the process.
 */
package com.raltenia.service.hdservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fh.hdutil.DeviceClientCmd;
import com.fh.util.ClientManager;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.raltenia.rxdrone.MainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import drone.DroneHost;

/** The HD link: MainApplication's service commands against the HD board stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationServiceTest {
    /**
     * The cast fails unless Robolectric built MainApplication as the test's application.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * The listeners append to these lists while the polling lambdas read them; copy-on-write lets
     * a loop run over a snapshot when an append lands mid-loop, without a
     * ConcurrentModificationException.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<NotifyInfo> notices = new CopyOnWriteArrayList<>();
    /**
     * The response code is dropped, so access is judged by the APP_ACCESS notice and the broadcast
     * instead.
     */
    private final SendResponse ignore = new SendResponse() {
        @Override
        public void onResponse(Integer code) {
        }
    };
    private Process device;

    /**
     * Runs even after a failed test, so no client or device process outlives it; stop also
     * tolerates a null device, for a test that never started one.
     */
    @After
    public void tearDown() throws Exception {
        ClientManager.release();
        DroneHost.stop(device);
    }

    @Test
    public void connectsGetsAccessKeepsTheFlipAndDisconnects() throws Exception {
        device = DroneHost.start("drone.HdStandIn");
        connect();
        ClientManager.getClient().tryToAccessDevice("1", ignore);
        waitForNotice("APP_ACCESS", 1);
        assertTrue(accessBroadcast());

        DeviceClientCmd.getInstance().exchangeRev(0);
        DeviceClientCmd.getInstance().requstFlip();
        // A count of 2 returns the second FLIGHT_FLIP notice received, not the first.
        assertEquals("1", waitForNotice("FLIGHT_FLIP", 2).getParams().get("fsd"));

        app.CloseSocket();
        runService();
        // The test takes connect state 1 as the disconnected one, as the assertion after the wait
        // shows.
        waitFor(() -> states.contains(1));
        assertFalse(ClientManager.getClient().isConnected());
    }

    /** Command 1 as MainActivity.connectDevice sends it, until the connect-state listener hears 0. */
    private void connect() {
        // Registered before command 1, so the state 0 reported on connecting cannot be missed.
        ClientManager.getClient().registerConnectStateListener(states::add);
        ClientManager.getClient().registerNotifyListener(notices::add);
        app.sendCommandToService(1, null);
        runService();
        waitFor(() -> states.contains(0));
        assertTrue(ClientManager.getClient().isConnected());
    }

    /**
     * Robolectric does not run a started service on its own. Each call consumes the oldest queued
     * start Intent, so calls must match, in order, the starts queued before them.
     */
    private void runService() {
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CommunicationService.class, started).create().startCommand(0, 1);
    }

    private boolean accessBroadcast() {
        // The first broadcast with this action decides, and a missing extra reads as refused.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.jieli.dvflying_dev_access".equals(i.getAction())) {
                return i.getBooleanExtra("allow_access", false);
            }
        }
        throw new AssertionError("no access broadcast");
    }

    /**
     * found is rebuilt from all notices on every poll, and the count-th match is returned,
     * counting from 1.
     */
    private NotifyInfo waitForNotice(String topic, int count) {
        List<NotifyInfo> found = new CopyOnWriteArrayList<>();
        waitFor(() -> {
            found.clear();
            for (NotifyInfo n : notices) if (topic.equals(n.getTopic())) found.add(n);
            return found.size() >= count;
        });
        return found.get(count - 1);
    }

    /** Runs the main looper (where the client calls back) until cond holds, for at most 5 s. */
    private static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Delivers the callbacks queued on the main looper, and the 10 ms sleep gives the
            // socket threads time between polls.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
