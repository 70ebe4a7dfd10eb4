package com.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fh.util.ToastUtils;
import com.raltenia.rxdrone.R;
import com.raltenia.widget.wifiRecyclerAdatper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@SuppressWarnings("unchecked")
public class WifiListsTest {

    private static ScanResult scan(String ssid, int rssi) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.level = rssi;
        return r;
    }

    @Test
    public void wifiDialogListsTheNetworksWithAnUnderscore() {
        Application app = RuntimeEnvironment.getApplication();
        ToastUtils.init(app);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(
                Arrays.asList(scan("Drone_01", -40), scan("HomeNet", -50), scan("cam_2", -90)));
        // location off: the dialog asks for it and lists the last scan without starting another
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        WifiDialog dialog = new WifiDialog(screen);
        dialog.show();
        dialog.findViewById(R.id.btn_refesh).performClick();
        assertEquals(app.getString(R.string.request_gps), ShadowToast.getTextOfLatestToast());
        ListAdapter list = ((ListView) dialog.findViewById(R.id.new_devices)).getAdapter();
        assertEquals(2, list.getCount());
        assertEquals("Drone_01", ((WifiDevice) list.getItem(0)).getSsid());
        assertEquals("rssi:4", ((WifiDevice) list.getItem(0)).getLevel());
        assertEquals("cam_2", ((WifiDevice) list.getItem(1)).getSsid());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeScreenRowShowsSignalAndCurrentNetworkAndReportsItsTap() {
        Context ctx = RuntimeEnvironment.getApplication();
        com.raltenia.widget.wifiBean bean = new com.raltenia.widget.wifiBean();
        bean.setWifiSSID("Drone_01");
        bean.setLevel(4);
        bean.setState(true);
        List<com.raltenia.widget.wifiBean> beans = new ArrayList<com.raltenia.widget.wifiBean>();
        beans.add(bean);
        wifiRecyclerAdatper adapter = new wifiRecyclerAdatper(ctx, beans);
        final List<Integer> taps = new ArrayList<Integer>();
        adapter.setOnItemClickLitener(new wifiRecyclerAdatper.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                taps.add(position);
            }
        });
        RecyclerView.Adapter rows = adapter; // its holder class is the adapter's own
        RecyclerView.ViewHolder row = rows.createViewHolder(new FrameLayout(ctx), 0);
        rows.bindViewHolder(row, 0);
        View item = row.itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.select_img).getVisibility());
        assertEquals(R.drawable.icon_wifi4,
                shadowOf(((ImageView) item.findViewById(R.id.wifi_img)).getDrawable()).getCreatedFromResId());
        item.findViewById(R.id.wifi_ssid).performClick();
        assertEquals(Arrays.asList(0), taps);
    }
}
