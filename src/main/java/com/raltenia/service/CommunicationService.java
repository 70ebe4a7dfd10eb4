/*
 * Runs as a sticky, unbound background service that opens two clients to the address from
 * AppUtils: the command client through CommandHub on port 2222 and a UDP client on port 2228. It
 * then turns each state reply from CommandHub into stored status and app-wide broadcasts.
 * onStartCommand reads an int "service_command" extra: 1 schedules socket creation after 250 ms, 2
 * closes the command client and broadcasts a connection error, and 3 clears stored status.
 * onReceive first records the reply's first parameter in CommandManager, then chooses broadcasts
 * or follow-up commands by command number. A "0029" reply of "0" starts a chain on a worker
 * thread: fetch "vermatch.txt" in up to three tries, save the version message, request "0037", and
 * on the "0037" reply send the local date and request "0012".
 */
package com.raltenia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.fh.hdutil.AppUtils;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.udp.UdpClientImpl;
import com.jieli.lib.stream.udp.UdpDeviceListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.valtetor.util.CommandManager;
import com.valtetor.util.PreferencesHelper;
import com.raltenia.rxdrone.MainApplication;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通讯服务
 */
public class CommunicationService extends Service implements ICommon, IConstants, IActions, FlyCommand, CommandHub.OnDeviceListener {

    private static final String tag = CommunicationService.class.getSimpleName();

    /**
     * Pattern yields six space-separated numeric fields, year first and seconds last, with a
     * 24-hour hour field; it is used only for the date parameter sent after a "0037" reply.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy MM dd HH mm ss", Locale.getDefault());

    private CommandHub mCommandHub;
    private CommandManager mCommandManager;
    private MainApplication mApplication;
    /**
     * Created while the service is constructed, which Android does on the main thread, so
     * createDeviceSocket runs there; release() clears every callback queued on it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set when the version-fetch thread starts and cleared on that fetch's first response, so a
     * repeated "0029"/"0" reply during the first attempt does not start a second thread; the two
     * retries after a failure run with it already false.
     */
    private boolean isRequest = false;
    /**
     * 0 means not yet read; createDeviceSocket reads it from the application once, and release()
     * resets it so the next connection reads it again.
     */
    private int appVersion = 0;
    public static boolean isVga = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Dbug.i(tag, "=====CommunicationService==onCreate=====");
        mCommandHub = CommandHub.getInstance();
        mCommandManager = CommandManager.getInstance();
        mApplication = (MainApplication) getApplication();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent; then nothing
        // here runs, so sockets are only created when a caller sends command 1.
        if (null != intent) {
            Log.i("52123", "onStartCommand: ");
            // A missing extra gives -1, which matches no case and does nothing.
            int cmd = intent.getIntExtra("service_command", -1);
            Dbug.d(tag, "onStartCommand==========cmd=" + cmd);
            switch (cmd) {
                case 1:
                    // Removing before posting means several init commands within 250 ms collapse
                    // into one createDeviceSocket run.
                    mHandler.removeCallbacks(createDeviceSocket);
                    mHandler.postDelayed(createDeviceSocket, 250);
                    Log.i("52123", "SERVICE_CMD_INIT_SOCKET: ");

                    break;
                case 2:
                    closeSocket();
                    Log.i("52123", "SERVICE_CMD_CLOSE_SOCKET: ");
                    break;
                case 3:
                    Log.i("52123", "SERVICE_CMD_CLEAR_DEVICE_STATUS: ");
                    CommandManager.getInstance().clearDeviceStatus();
                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * Clears status before closing, then reuses the connection-error action with the fixed code
     * 4168, the same action onError sends with the device's own error code.
     */
    private void closeSocket() {
        Log.i("52123", "closeSocket: ");
        CommandManager.getInstance().clearDeviceStatus();
        mCommandHub.closeClient();
        Intent errorIntent = new Intent("com.jieli.dvflying_device_connection_error");
        errorIntent.putExtra("device_connection_error", 4168);
        sendBroadcast(errorIntent);
    }

    /**
     * Sets the local app version before createClient, and attaches this service as listener right
     * after it; both clients use the same address string returned by getConnectedWifiMacAddress.
     */
    private final Runnable createDeviceSocket = new Runnable() {
        @Override
        public void run() {
            Log.i("52123", "createDeviceSocket: ");
            if (appVersion == 0) appVersion = mApplication.getAppVersion();
            String addr = AppUtils.getConnectedWifiMacAddress(getApplicationContext());
            mCommandHub.setLocalAppVersion(String.valueOf(appVersion));
            mCommandHub.createClient(addr, 2222);
            mCommandHub.setOnDeviceListener(CommunicationService.this);

            UdpClientImpl.getInstance().createClient(addr, 2228);
            UdpClientImpl.getInstance().registerUdpDeviceListener(udpDeviceListener);
        }
    };

    /**
     * Only logs; device state used by the service arrives through CommandHub's listener in
     * onReceive, not through this UDP callback.
     */
    private UdpDeviceListener udpDeviceListener = new UdpDeviceListener() {
        @Override
        public void onCreateSuccess() {

            Log.i("52123", "up successs: ");
        }

        @Override
        public void onError(int errorId, String message) {
            Log.i("52123", "onError: " + message);
        }

        @Override
        public void onReceive(StateInfo info) {
            Log.i("52123", "onReceive: " + info.toString());

        }
    };


    @Override
    public void onDestroy() {
        Dbug.w(tag, "onDestroy=============");
        release();
        super.onDestroy();
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Dbug.w(tag, "onTaskRemoved=============");
        // release() runs here before stopSelf; the onDestroy that follows calls it again.
        release();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    private void release() {
        Log.i("52123", "release: ");
        // Sent before closeClient so the command still goes out on the open client.
        mCommandHub.sendCommand("1", "0034", "1");
        mCommandHub.closeClient();
        // A null token removes every pending runnable and message, including a createDeviceSocket
        // still waiting on its 250 ms delay.
        mHandler.removeCallbacksAndMessages(null);
        UdpClientImpl.getInstance().unregisterUdpDeviceListener(udpDeviceListener);
        CommandManager.getInstance().clearDeviceStatus();
        appVersion = 0;
    }


    @Override
    public void onConnected() {
        Log.i("52123", "onConnected: ");
        // Tells receivers the command client connected; no extras are attached.
        Intent connectSuccessIntent = new Intent("com.jieli.dvflying_init_ctp_socket_success");
        sendBroadcast(connectSuccessIntent);
    }

    @Override
    public void onError(int error) {
        Log.i("52123", "onError: ");
        // Forwards the error code from CommandHub unchanged under the "device_connection_error"
        // extra.
        Intent intent = new Intent("com.jieli.dvflying_device_connection_error");
        intent.putExtra("device_connection_error", error);
        sendBroadcast(intent);
    }

    @Override
    public void onReceive(StateInfo stateInfo) {
        // Replies with no parameters are dropped before anything is stored, so status below is
        // always the first parameter.
        if (null == stateInfo) {
            return;
        }
        if (null == stateInfo.getParam() || stateInfo.getParam().length <= 0) {
            return;
        }
        String status = stateInfo.getParam()[0];
        // Each accepted reply is stored under its own number before any branch, including replies
        // that later return early.
        CommandManager.getInstance().setDeviceStatus(stateInfo.getCmdNumber(), status);
        // 密码应答不写入日志
        if (!"0006".equals(stateInfo.getCmdNumber())) {
            Log.i("52123", "service-onReceive: " + stateInfo.toString());
        }
        // "0014" and "0015" also mirror their status under "0027"; both then still reach the
        // special-data broadcast in the third switch.
        switch (stateInfo.getCmdNumber()) {
            case "0014":
                mCommandManager.setDeviceStatus("0027", status);
                break;
            case "0015":
                mCommandManager.setDeviceStatus("0027", status);
                break;
            default:
                break;
        }
        // Early exits: "0030" broadcasts and stops, and "0001" stops only when its status is "10";
        // any other "0001" falls through to the special-data broadcast.
        switch (stateInfo.getCmdNumber()) {
            case "0030":
                Intent deviceWifiIntent = new Intent("com.jieli.dvflying_device_wifi_disabled");
                sendBroadcast(deviceWifiIntent);
                return;
            case "0001":
                if ("10".equals(status)) {
                    Intent deviceIntent = new Intent("com.jieli.dvflying_device_in_usb_mode");
                    sendBroadcast(deviceIntent);
                    return;
                }
                break;
        }
        switch (stateInfo.getCmdNumber()) {
            case "0011":
                Log.i("52123", "CMD_SDCARD_STATE: ");
                Intent state = new Intent("com.jieli.dvflying_sdcard_state");
                state.putExtra("sdcard_state", stateInfo);
                sendBroadcast(state);
                break;
            case "0063":
                Intent rearCameraIntent = new Intent("com.jieli.dvflying_rear_camera_plug_state");
                rearCameraIntent.putExtra("rear_camera_plug_state", stateInfo);
                sendBroadcast(rearCameraIntent);
                break;
            case "0029":
                // Both refusal values are forwarded in the broadcast, and handling stops there.
                if ("-1".equals(status) || "-2".equals(status)) {
                    //拒绝App连接
                    Intent rejectIntent = new Intent("com.jieli.dvflying_reject_connection");
                    rejectIntent.putExtra("reject_connection", status);
                    sendBroadcast(rejectIntent);
                    return;
                }

                // Only status "0" with no fetch in flight starts the version chain; any other
                // status does nothing further.
                if ("0".equals(status) && !isRequest) {
                    new Thread(getDeviceVersionInfo).start();
                }
                break;
            case "0026":
                // Takes the UUID from the second parameter, not from status.
                mApplication.setDeviceUUID(stateInfo.getParam()[1]);
                break;
            case "0005":
                String ssid = stateInfo.getParam()[0];
                Dbug.i(tag, "CMD_AP_SSID============ssid:" + ssid);
                if (!TextUtils.isEmpty(ssid)) {
                    // When the app flagged an SSID change, this reply confirms it: the flag is
                    // cleared, "0035" is sent while the client is still open, the socket is
                    // closed, success is broadcast, and the saved password moves to the new name.
                    if (mApplication.isModifySSID()) {
                        mApplication.setModifySSID(false);
                        mCommandHub.sendCommand("1", "0035", "1");
                        closeSocket();
                        Log.i("5213socket", "CMD_AP_SSID: ");
                        Intent changeSuccessIntent = new Intent("com.jieli.dvflying_change_ssid_success");
                        sendBroadcast(changeSuccessIntent);
                        //将已保存的密码迁移到新的wifi名称下
                        Context context = getApplicationContext();
                        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(context);
                        String originalKey = sharedPreferences.getString("current_wifi_ssid", null);
                        if (!TextUtils.isEmpty(originalKey)) {
                            String lastPWD = sharedPreferences.getString(originalKey, null);
                            if (!TextUtils.isEmpty(lastPWD)) {
                                PreferencesHelper.putStringValue(context, "current_wifi_ssid", ssid);
                                PreferencesHelper.putStringValue(context, ssid, lastPWD);
                            }
                        }
                        return;
                    }
                    // Normal path: record this SSID as current, pass null as its password value,
                    // then request "0006" with a single-space parameter; the password reply is
                    // stored by the "0006" case below.
                    PreferencesHelper.putStringValue(getApplicationContext(), "current_wifi_ssid", ssid);
                    PreferencesHelper.putStringValue(getApplicationContext(), ssid, null);
                    mCommandHub.sendCommand("1", "0006", " ");
                }
                break;
            case "0006":
                String pwd = stateInfo.getParam()[0];
                if (!TextUtils.isEmpty(pwd)) {
                    // Same confirm-and-close sequence as the SSID change, but no preferences are
                    // touched.
                    if (mApplication.isModifyPWD()) {
                        mApplication.setModifyPWD(false);
                        mCommandHub.sendCommand("1", "0035", "1");
                        closeSocket();
                        Log.i("5213socket", "CMD_AP_PASSWORD: ");
                        Intent changeSuccessIntent = new Intent("com.jieli.dvflying_change_pwd_success");
                        sendBroadcast(changeSuccessIntent);
                        return;
                    }
                    Context context = getApplicationContext();
                    SharedPreferences preferences = PreferencesHelper.getSharedPreferences(context);
                    String currentWifiKey = preferences.getString("current_wifi_ssid", null);
                    if (!TextUtils.isEmpty(currentWifiKey)) {
                        // Under the current SSID key, "0" is stored as an empty string and any
                        // other value as received; with no current SSID nothing is stored.
                        if ("0".equals(pwd)) {
                            PreferencesHelper.putStringValue(context, currentWifiKey, "");
                        } else {
                            PreferencesHelper.putStringValue(context, currentWifiKey, pwd);
                        }
                    }
                }
                break;
            case "0010":
                if (stateInfo.getParam().length >= 1) {
                    // Only status "1" triggers the format broadcast.
                    if ("1".equals(status)) {
                        Intent formatIntent = new Intent("com.jieli.dvflying_format_sdcard");
                        sendBroadcast(formatIntent);
                    }
                }
                break;
            case "0004":
                // Clears all stored status, including the value just recorded above for this
                // reply.
                mCommandManager.clearDeviceStatus();
                Intent rst = new Intent("com.jieli.dvflying_reset_device");
                sendBroadcast(rst);
                break;
            case "0041":
            case "0064":
                String way = stateInfo.getParam()[0];
                // Only "0" with a non-empty second parameter starts the download thread, using the
                // capture size last saved by a "0052" reply.
                if ("0".equals(way)) {
                    String videoListFileName = stateInfo.getParam()[1];
                    if (!TextUtils.isEmpty(videoListFileName)) {
                        new VideoInfoTxtAndCaptureTxt(getApplicationContext(), videoListFileName, mApplication.getCaptureSize()).start();
                    }
                }

                break;
            case "0052":
                if (stateInfo.getParam().length >= 1) {
                    // The stored size is what later "0041"/"0064" replies hand to the download
                    // thread.
                    int captureSize = Integer.valueOf(status);
                    mApplication.setCaptureSize(captureSize);
                }
                break;
            case "0034":
                Intent closeDevWifi = new Intent("com.jieli.dvflying_close_dev_wifi");
                closeDevWifi.putExtra("close_dev_wifi", stateInfo);
                sendBroadcast(closeDevWifi);
                break;
            case "0037":
                Intent requestIntent = new Intent("com.jieli.dvflying_request_ui_description");
                requestIntent.putExtra("request_ui_description", stateInfo);
                sendBroadcast(requestIntent);
                // After broadcasting, the local date is sent as "0040" and "0012" is requested, so
                // each "0037" reply triggers both follow-ups.
                String dateParam = formatDateSplitSpace(new Date());
                mCommandHub.sendCommand("1", "0040", dateParam);
                mCommandHub.requestStatus("1", "0012");
                break;
            case "0033":
                Intent firmwareUpdateIntent = new Intent("com.jieli.dvflying_allow_firmware_upgrade");
                // Reuses the "sdcard_state" extra key, but under the firmware-upgrade action.
                firmwareUpdateIntent.putExtra("sdcard_state", stateInfo);
                sendBroadcast(firmwareUpdateIntent);
                break;

            //处理特殊命令
            case "0042":
            case "0065":
            case "0001":
            case "0007":
            case "0008":
            case "0009":
            case "0012":
            case "0013":
            case "0014":
            case "0015":
            case "0018":
            case "0019":
            case "0024":
            case "0025":
            case "0027":
            case "0028":
            case "0031":
            case "0032":
            case "0040":
            case "0043":
            case "0066":
            case "0050":
            case "0051":
            case "0046":
            case "0069":
            case "0054":
            case "0057":
            case "0056":
            case "0061":
            case "0062":
                // These codes pass the whole StateInfo under "special_state"; "0001" arrives here
                // only when its status is not "10", and "0014"/"0015" arrive after their "0027"
                // mirroring.
                Log.i("52123", "service-notify: ");
                Intent special = new Intent("com.jieli.dvflying_special_data");
                special.putExtra("special_state", stateInfo);
                sendBroadcast(special);
                break;
            case "0129":
            case "0130":
            case "0131":
            case "0132":
            case "0133":
            case "0134":
            case "0136":
            case "0137":
            case "0138":
            case "0139":
            case "0140":
            case "0141":
            case "0142":
                // Uses the same "special_state" extra key as the special-data broadcast, but a
                // separate action, so receivers tell them apart by action.
                Intent flyIntent = new Intent("com.jieli.dvflying_flying_data");
                flyIntent.putExtra("special_state", stateInfo);
                sendBroadcast(flyIntent);
                break;
            default:
                //实时数据
                Intent currMode = new Intent("com.jieli.dvflying_generic_data");
                currMode.putExtra("generic_state", stateInfo);
                sendBroadcast(currMode);
                ParseHelper.getInstance().updateState(stateInfo.getCmdNumber(), status);
                break;
        }
    }

    //格式化日期（具体格式：yyyy MM dd HH mm ss）
    private String formatDateSplitSpace(Date withdate) {
        return sDateFormat.format(withdate);
    }

    /**
     * Up to three requestDeviceVersionText attempts, each started from the previous failure;
     * success at any attempt calls requestDeviceVersionMsg, and a third failure requests "0037"
     * directly, so each outcome ends with one "0037" request.
     */
    private final Runnable getDeviceVersionInfo = new Runnable() {
        @Override
        public void run() {
            isRequest = true;
            ParseHelper.getInstance().requestDeviceVersionText(getApplicationContext(), "vermatch.txt", new ParseHelper.ResponseListener() {
                @Override
                public void onResponse(boolean isSuccess) {
                    // Cleared on the first response whatever its result, before any retry.
                    isRequest = false;
                    if (isSuccess) {//成功再请求设备版本信息
                        requestDeviceVersionMsg();
                    } else {//失败重新请求
                        ParseHelper.getInstance().requestDeviceVersionText(getApplicationContext(), "vermatch.txt", new ParseHelper.ResponseListener() {
                            @Override
                            public void onResponse(boolean isSuccess) {
                                if (isSuccess) {//成功再请求设备版本信息
                                    requestDeviceVersionMsg();
                                } else {
                                    ParseHelper.getInstance().requestDeviceVersionText(getApplicationContext(), "vermatch.txt", new ParseHelper.ResponseListener() {
                                        @Override
                                        public void onResponse(boolean isSuccess) {
                                            if (isSuccess) {
                                                requestDeviceVersionMsg();
                                            } else {
                                                mCommandHub.requestStatus("1", "0037");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Saves the version message only when non-empty, so an earlier saved value survives an empty
     * result; "0037" is requested either way.
     */
    private void requestDeviceVersionMsg() {
        String deviceVersionMsg = ParseHelper.getInstance().getDeviceVersionMsg();
        if (!TextUtils.isEmpty(deviceVersionMsg)) {
            PreferencesHelper.putStringValue(getApplicationContext(), "device_version_msg", deviceVersionMsg);
        }
        mCommandHub.requestStatus("1", "0037");
    }

    /**
     * Downloads the video info file, then the capture file, on its own thread. It holds the
     * context weakly so this thread and its callbacks do not keep it alive, and each step checks
     * the reference before use.
     */
    private static class VideoInfoTxtAndCaptureTxt extends Thread {
        private String videoInfoTxtName;
        private int captureSize;
        private WeakReference<Context> mContextWeakReference;

        VideoInfoTxtAndCaptureTxt(Context context, String fileName, int size) {
            this.videoInfoTxtName = fileName;
            captureSize = size;
            mContextWeakReference = new WeakReference<>(context);
        }

        /**
         * A negative size skips the request and broadcasts the response action at once. Otherwise
         * it requests once and retries once on failure; after the retry the action is broadcast
         * whether or not it succeeded. If the context is already gone at entry, nothing is sent.
         */
        private void getCaptureTxt(int captureSize) {
            if (null != mContextWeakReference.get()) {
                if (captureSize >= 0) {
                    ParseHelper.getInstance().requestCaptureText(mContextWeakReference.get(), captureSize, new ParseHelper.ResponseListener() {
                        @Override
                        public void onResponse(boolean isSuccess) {
                            if (null == mContextWeakReference.get()) {
                                Dbug.e(tag, "Context is null");
                            } else {
                                if (isSuccess) {
                                    //通知视频描述请求已响应
                                    Intent videoFileName = new Intent("com.jieli.dvflying_responding_video_desc_request");
                                    mContextWeakReference.get().sendBroadcast(videoFileName);
                                } else {//错误情况，重新请求一次
                                    ParseHelper.getInstance().requestCaptureText(mContextWeakReference.get(), captureSize, new ParseHelper.ResponseListener() {
                                        @Override
                                        public void onResponse(boolean isSuccess) {
                                            if (null == mContextWeakReference.get()) {
                                                Dbug.e(tag, "Context is null again.");
                                            } else {
                                                //不论请求是否成功都发出通知
                                                Intent videoFileName = new Intent("com.jieli.dvflying_responding_video_desc_request");
                                                mContextWeakReference.get().sendBroadcast(videoFileName);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    Intent videoFileName = new Intent("com.jieli.dvflying_responding_video_desc_request");
                    mContextWeakReference.get().sendBroadcast(videoFileName);
                }
            }
        }

        @Override
        public void run() {
            // If the context is gone before the thread starts, nothing is requested and nothing is
            // broadcast.
            if (null != mContextWeakReference.get()) {
                ParseHelper.getInstance().requestVideoInfoText(mContextWeakReference.get(), videoInfoTxtName, new ParseHelper.ResponseListener() {
                    @Override
                    public void onResponse(boolean isSuccess) {
                        // Success moves on to the capture file; failure retries the video info
                        // file once.
                        if (isSuccess) {
                            getCaptureTxt(captureSize);
                        } else {//错误情况，重新请求一次
                            ParseHelper.getInstance().requestVideoInfoText(mContextWeakReference.get(), videoInfoTxtName, new ParseHelper.ResponseListener() {
                                @Override
                                public void onResponse(boolean isSuccess) {
                                    if (null == mContextWeakReference.get()) {
                                        Dbug.e(tag, "mContextWeakReference is null again.");
                                    } else {
                                        if (isSuccess) {
                                            getCaptureTxt(captureSize);
                                        } else {
                                            // Second failure: no capture request is made, and
                                            // receivers get the video-info error action instead of
                                            // the response action.
                                            Dbug.e(tag, "Request " + videoInfoTxtName + " fail!");
                                            Intent errorIntent = new Intent("com.jieli.dvflying_get_video_info_error");
                                            mContextWeakReference.get().sendBroadcast(errorIntent);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
