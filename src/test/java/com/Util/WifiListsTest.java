/*
 * A Robolectric test that drives WifiDialog against shadowed Wi-Fi and location services. It seeds
 * three scan results, turns GPS off, clicks refresh and checks the toast. It then checks that only
 * the two SSIDs containing an underscore are listed, in scan order with their level text, and that
 * cancel dismisses the dialog.
 */
package com.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fh.util.ToastUtils;
import com.raltenia.rxdrone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@SuppressWarnings("unchecked")
public class WifiListsTest {

    /**
     * Only SSID and level (dBm) are set; the dialog reads nothing else from these results.
     */
    private static ScanResult scan(String ssid, int rssi) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.level = rssi;
        return r;
    }

    @Test
    public void wifiDialogListsTheNetworksWithAnUnderscore() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives ToastUtils the application before the dialog shows any toast.
        ToastUtils.init(app);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(
                Arrays.asList(scan("Drone_01", -40), scan("HomeNet", -50), scan("cam_2", -90)));
        // location off: the dialog asks for it and lists the last scan without starting another
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // setup takes the activity to resumed, so the dialog has a live window to attach to.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        WifiDialog dialog = new WifiDialog(screen);
        dialog.show();
        dialog.findViewById(R.id.btn_refesh).performClick();
        // With GPS off, refresh must ask for location instead of scanning.
        assertEquals(app.getString(R.string.request_gps), ShadowToast.getTextOfLatestToast());
        ListAdapter list = ((ListView) dialog.findViewById(R.id.new_devices)).getAdapter();
        // HomeNet has no underscore and is left out.
        assertEquals(2, list.getCount());
        assertEquals("Drone_01", ((WifiDevice) list.getItem(0)).getSsid());
        assertEquals("rssi:4", ((WifiDevice) list.getItem(0)).getLevel());
        // The weak cam_2 at -90 is still listed, in scan order after Drone_01.
        assertEquals("cam_2", ((WifiDevice) list.getItem(1)).getSsid());
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

}
