/*
 * Runs only as a started service. onStartCommand reads a command code and drives the shared
 * ClientManager client, and one notify listener stays registered across links until the service is
 * destroyed. An APP_ACCESS answer is broadcast to the app; when access is granted, it leads to a
 * DEVICE_DESC request. The DEVICE_DESC reply replaces MainApplication's description, and
 * PULL_VIDEO_STATUS notices update the shared camera settings in place.
 */
package com.raltenia.service.hdservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.raltenia.bean.DeviceDesc;
import com.raltenia.bean.DeviceSettingInfo;
import com.raltenia.rxdrone.MainApplication;

/**
 * 通讯服务 of the HD link: opens, closes and reopens the ClientManager client's link to the
 * device on the "service_command" extra (1 connect, 2 disconnect, 15 reconnect), turns the
 * device's access answer into the com.jieli.dvflying_dev_access broadcast, then asks the device
 * for its description (MainApplication's DeviceDesc) and keeps its rear camera reports in the
 * DeviceSettingInfo.
 */
public class CommunicationService extends Service {
    private static final String tag = "HDCommunicationService";
    /** The HD board's address (MainActivity.ishd); the device address setting may point elsewhere. */
    private static final String DEVICE_IP = "192.168.80.1";
    /**
     * Holds the last address given to command 1, and command 15 reconnects to it. It is the
     * board's address until command 1 supplies another.
     */
    private String connectIP = DEVICE_IP;

    private final OnNotifyListener notifyListener = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo data) {
            ArrayMap<String, String> params = data.getParams();
            if ("APP_ACCESS".equals(data.getTopic())) {
                // Only status "1" grants access. A missing or different status is broadcast as
                // false.
                boolean allow = "1".equals(params.get("status"));
                Intent access = new Intent("com.jieli.dvflying_dev_access");
                access.putExtra("allow_access", allow);
                sendBroadcast(access);
                if (allow) {
                    RequestCmd cmd = new RequestCmd();
                    cmd.setTopic("DEVICE_DESC");
                    cmd.setOperation("GET");
                    // The answer arrives later as the DEVICE_DESC notice handled in the next
                    // branch.
                    ClientManager.getClient().tryToGet(cmd, null);
                }
            } else if ("DEVICE_DESC".equals(data.getTopic())) {
                // A new object each time, so the fields this branch does not set (netMode,
                // videoType and the follow flags) return to their initial values.
                DeviceDesc desc = new DeviceDesc();
                // A key missing from the notice stores null, replacing the field's initial "" or
                // "-1".
                desc.setFirmware_version(params.get("firmware_version"));
                desc.setProduct_type(params.get("product_type"));
                desc.setProtocol_version(params.get("protocol_version"));
                desc.setPhoto_size(params.get("photo_size"));
                desc.setVidec_save(params.get("videc_save"));
                MainApplication.getApplication().setDeviceDesc(desc);
            } else if ("PULL_VIDEO_STATUS".equals(data.getTopic())) {
                // The rear camera: status 1 when it is there, fps its stream's frame rate.
                DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
                info.setExistRearView("1".equals(params.get("status")));
                String fps = params.get("fps");
                // A missing or non-numeric fps keeps the previous rate, which is 30 at first.
                if (!TextUtils.isEmpty(fps) && TextUtils.isDigitsOnly(fps)) {
                    info.setRearRate(Integer.valueOf(fps));
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, which is
        // ignored here.
        if (null != intent) {
            // A missing command reads as -1 and, like any unknown code, does nothing.
            int cmd = intent.getIntExtra("service_command", -1);
            Dbug.d(tag, "onStartCommand==========cmd=" + cmd);
            switch (cmd) {
                case 1:
                    // Without connect_ip the HD board's own address is used.
                    String ip = intent.getStringExtra("connect_ip");
                    connectIP = TextUtils.isEmpty(ip) ? DEVICE_IP : ip;
                    // The listener is registered before connecting, so notices from the new link
                    // find it.
                    ClientManager.getClient().registerNotifyListener(notifyListener);
                    ClientManager.getClient().connect(connectIP);
                    break;
                case 2:
                    ClientManager.getClient().disconnect();
                    break;
                case 15:
                    // Opening the link again drops the old one first.
                    ClientManager.getClient().registerNotifyListener(notifyListener);
                    ClientManager.getClient().connect(connectIP);
                    break;
            }
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops notices from reaching a destroyed service.
        ClientManager.getClient().unregisterNotifyListener(notifyListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; only start intents drive the service.
        return null;
    }
}
