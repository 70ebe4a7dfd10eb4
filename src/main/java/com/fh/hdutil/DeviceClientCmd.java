/*
 * Builds topic-keyed commands for a connected device and hands each one to the shared client from
 * ClientManager, one command per public method. Each method fills a SettingCmd (topic, PUT or GET
 * operation, string params) or a RequestCmd, then calls tryToPut or tryToGet. The SendResponse
 * callback only receives a send status, where 1 means sent; most methods just log other values.
 * The class holds no state besides the lazily created singleton, so methods can be called in any
 * order, but only openFixRTS checks isConnected before sending.
 */
package com.fh.hdutil;

import android.support.v4.util.ArrayMap;

import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

public class DeviceClientCmd {
    /**
     * Shared instance, created on the first getInstance call and returned unchanged after that.
     */
    private static DeviceClientCmd deviceClientCmd;
    private static String TAG ="DeviceClientCmd";
    public static DeviceClientCmd getInstance() {
        if (deviceClientCmd == null) {
            deviceClientCmd = new DeviceClientCmd();
        }
        return deviceClientCmd;
    }

    private DeviceClientCmd() {
    }
    /**
     * The flag is inverted before sending: revstate 0 sends FLIP_VALUE "1", and any other value
     * (1, 2 or -1) sends "0".
     */
    public void exchangeRev(int revstate) {
        SettingCmd flipSet = new SettingCmd();
        flipSet.setTopic("FLIGHT_FLIP");
        flipSet.setOperation("PUT");
        if(revstate==0) {
            Dbug.i(TAG,"值为1");
            flipSet.setParams("FLIP_VALUE", "1");
        }else{
            Dbug.i(TAG,"值为0");
            flipSet.setParams("FLIP_VALUE", "0");
        }
        // The callback's branch for a failed send is empty, so neither outcome changes anything
        // here.
        ClientManager.getClient().tryToPut(flipSet,  new SendResponse(){
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1) {

                }
            }
        });
    }

    /**
     * Queries FLIGHT_FLIP with no params through tryToGet; the callback reports only whether the
     * request was sent, not the flip value.
     */
    public void requstFlip() {
        RequestCmd flipSet = new RequestCmd();
        flipSet.setTopic("FLIGHT_FLIP");
        flipSet.setOperation("GET");
        ClientManager.getClient().tryToGet(flipSet, new SendResponse(){
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1) {
                }
            }
        });
    }


    /**
     * controlType is passed through unchanged as the DRONE_DATA value, with no check on its
     * content.
     */
    public void sendControlCmd(String controlType) {
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic("FLIGHT_CONTROL");
        cmd.setOperation("PUT");
        cmd.setParams("DRONE_DATA",controlType);
        ClientManager.getClient().tryToPut(cmd, new SendResponse(){
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1) {
                }
            }
        });
    }

    /*打开固定码率流*/
    public void openFixRTS(int type, int supported_w, int supported_h, int ifps, int irate) {
        SettingCmd setting = new SettingCmd();
        setting.setTopic("OPEN_FIX_RT_STREAM");
        setting.setOperation("PUT");
        // Each int becomes a decimal string, so openFixRTS(1, 640, 480, 30, 8000) sends format
        // "1", w "640", h "480", fps "30", rate "8000".
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("format", String.valueOf(type));
        params.put("w", String.valueOf(supported_w));
        params.put("h", String.valueOf(supported_h));
        params.put("fps", String.valueOf(ifps));
        params.put("rate", String.valueOf(irate));
        setting.setParams(params);
        // When the client is not connected the command is dropped, with no log and no callback.
        if (ClientManager.getClient().isConnected()) {
            // 向服务器发送设置的命令，根据Listener的onResponse回调来判断发送是否成功
            ClientManager.getClient().tryToPut(setting,  new SendResponse(){
                @Override
                public void onResponse(Integer integer) {
                    // integer == 1，表示命令发送成功，其他值表示命令发送失败
                    if (integer != 1) {
                        Dbug.i(TAG,"openFixRTS-SEND_FAILED-tcp: ");
                    }
                }
            });
        }
    }


    public void closeFixRTS() {
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic("CLOSE_FIX_RT_STREAM");
        cmd.setOperation("PUT");
        // Closing is a PUT on CLOSE_FIX_RT_STREAM with status "1"; checkFixRTS uses the same topic
        // with GET and "0".
        cmd.setParams("status","1");
        // 向服务器发送设置的命令，根据Listener的onResponse回调来判断发送是否成功
        ClientManager.getClient().tryToPut(cmd, new SendResponse(){
            @Override
            public void onResponse(Integer integer) {
                // integer == 1，表示命令发送成功，其他值表示命令发送失败
                if (integer != 1) {
                    Dbug.i(TAG,"CLOSE_FIX-SEND_FAILED: ");
                }
            }
        });
    }

    /**
     * Builds the same five params as openFixRTS under CHG_FIX_RT_STREAM, but sends them without
     * first checking isConnected.
     */
    public void changeFixRTS(int type, int supported_w, int supported_h, int ifps, int irate) {
        SettingCmd setting = new SettingCmd();
        setting.setTopic("CHG_FIX_RT_STREAM");
        setting.setOperation("PUT");
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("format", String.valueOf(type));
        params.put("w", String.valueOf(supported_w));
        params.put("h", String.valueOf(supported_h));
        params.put("fps", String.valueOf(ifps));
        params.put("rate", String.valueOf(irate));
        setting.setParams(params);
        // 向服务器发送设置的命令，根据Listener的onResponse回调来判断发送是否成功
        ClientManager.getClient().tryToPut(setting, new SendResponse(){
            @Override
            public void onResponse(Integer integer) {
                // integer == 1，表示命令发送成功，其他值表示命令发送失败
                if (integer != 1) {
                    Dbug.i(TAG,"changeFixRTS-SEND_FAILED: ");
                }
            }
        });
    }
    //查询固定码率流状态
    public void checkFixRTS() {
        // The status query uses the CLOSE_FIX_RT_STREAM topic with operation GET and still goes
        // through tryToPut, so only the operation field separates it from a close request.
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("CLOSE_FIX_RT_STREAM");
        settingCmd.setOperation("GET");
        settingCmd.setParams("status", "0");
        ClientManager.getClient().tryToPut(settingCmd, new SendResponse(){
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1) {
                    Dbug.e(TAG, "Send failed!!!");
                }
            }
        });
    }

    /**
     * Like checkFixRTS, this sends a GET-operation SettingCmd through tryToPut, here with no
     * params.
     */
    public void TryToGetCameraType(){
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("CAMERA_TYPE");
        settingCmd.setOperation("GET");
        ClientManager.getClient().tryToPut(settingCmd, new SendResponse(){
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1) {
                    Dbug.e(TAG, "Send failed!!!");
                }
            }
        });
    }

    /**
     * Only the topic is set on the RequestCmd; no operation or params are added before tryToGet.
     */
    public void requestWifiHz() {
        RequestCmd req = new RequestCmd();
        req.setTopic("WIFI_RUN_MODE");
        ClientManager.getClient().tryToGet(req,  new SendResponse(){
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1) {
                    Dbug.i(TAG,"requestWifiHz-SEND_FAILED: ");
                }
            }
        });
    }

    public void getWifiChange() {
        RequestCmd req = new RequestCmd();
        req.setTopic("WIFI_MODE");
        ClientManager.getClient().tryToGet(req,  new SendResponse(){
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1) {
                    // This reuses the requestWifiHz failure text, so failures of the two requests
                    // cannot be told apart in the log.
                    Dbug.i(TAG,"requestWifiHz-SEND_FAILED: ");
                }
            }
        });
    }

    /**
     * true sends WIFI_MODE status "1" and false sends "0"; the two branches differ only in that
     * value and in the failure log text.
     */
    public void changeWifiOn5G(boolean on) {
        if (on) {
            SettingCmd cmd = new SettingCmd();
            cmd.setTopic("WIFI_MODE");
            cmd.setOperation("PUT");
            cmd.setParams("status", String.valueOf(1));
            // Unlike most methods here, this callback logs success as well as failure.
            ClientManager.getClient().tryToPut(cmd, new SendResponse() {
                @Override
                public void onResponse(Integer integer) {
                    if (integer != 1) {
                        Dbug.i(TAG, "WIFI_MODE-SEND_FAILED: ");
                    }else {
                        Dbug.i(TAG, "WIFI_MODE-SEND_Success: ");
                    }
                }
            });
        } else {
            SettingCmd cmd = new SettingCmd();
            cmd.setTopic("WIFI_MODE");
            cmd.setOperation("PUT");
            cmd.setParams("status", String.valueOf(0));
            ClientManager.getClient().tryToPut(cmd, new SendResponse() {
                @Override
                public void onResponse(Integer integer) {
                    if (integer != 1) {
                        Dbug.i(TAG, "changeWifiOn5G-SEND_FAILED: ");
                    }else {
                        Dbug.i(TAG, "WIFI_MODE-SEND_Success: ");
                    }
                }
            });
        }
    }

}
