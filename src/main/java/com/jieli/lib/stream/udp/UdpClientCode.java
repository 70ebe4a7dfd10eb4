/*
 * Defines integer error codes for the UDP client and maps each one to a short English description.
 */
package com.jieli.lib.stream.udp;

public class UdpClientCode {
    //连接异常
    public static final int ERROR_CONNECTION_EXCEPTION = 1;
    //连接超时
    public static final int ERROR_CONNECTION_TIMEOUT = 2;
    // 接收异常
    public static final int ERROR_RECEIVER_EXCEPTION = 3;

    /**
     * Any code other than the three constants gives an empty string, so callers never receive
     * null.
     */
    public static String getDescForCode(int code){
        String desc = "";
        switch (code){
            case ERROR_CONNECTION_EXCEPTION:
                desc = "connection had a exception";
                break;
            case ERROR_CONNECTION_TIMEOUT:
                desc = "connection is timeout.";
                break;
            case ERROR_RECEIVER_EXCEPTION:
                desc = "receiver had a exception";
                break;
        }
        return desc;
    }
}
