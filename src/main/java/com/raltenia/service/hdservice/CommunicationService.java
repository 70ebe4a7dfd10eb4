package com.raltenia.service.hdservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

/**
 * 通讯服务 of the HD link: opens, closes and reopens the ClientManager client's link to the
 * device on the "service_command" extra (1 connect, 2 disconnect, 15 reconnect), and turns the
 * device's access answer into the com.jieli.dvflying_dev_access broadcast.
 */
public class CommunicationService extends Service {
    private static final String tag = "HDCommunicationService";
    /** The HD board's address (MainActivity.ishd); the device address setting may point elsewhere. */
    private static final String DEVICE_IP = "192.168.80.1";
    private String connectIP = DEVICE_IP;

    private final OnNotifyListener accessListener = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo data) {
            if ("APP_ACCESS".equals(data.getTopic())) {
                Intent access = new Intent("com.jieli.dvflying_dev_access");
                access.putExtra("allow_access", "1".equals(data.getParams().get("status")));
                sendBroadcast(access);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            int cmd = intent.getIntExtra("service_command", -1);
            Dbug.d(tag, "onStartCommand==========cmd=" + cmd);
            switch (cmd) {
                case 1:
                    // Without connect_ip the HD board's own address is used.
                    String ip = intent.getStringExtra("connect_ip");
                    connectIP = TextUtils.isEmpty(ip) ? DEVICE_IP : ip;
                    ClientManager.getClient().registerNotifyListener(accessListener);
                    ClientManager.getClient().connect(connectIP);
                    break;
                case 2:
                    ClientManager.getClient().disconnect();
                    break;
                case 15:
                    // Opening the link again drops the old one first.
                    ClientManager.getClient().registerNotifyListener(accessListener);
                    ClientManager.getClient().connect(connectIP);
                    break;
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ClientManager.getClient().unregisterNotifyListener(accessListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
