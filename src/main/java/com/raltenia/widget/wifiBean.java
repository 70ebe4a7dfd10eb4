/*
 * Holds one network's SSID, signal level and selected flag, ordered by level.
 */
package com.raltenia.widget;

public class wifiBean implements Comparable<wifiBean>{
    private String wifiSSID;
    private String wifiName;
    private int level;
    private boolean state;

    public void setWifiSSID(String wifissid){
        wifiSSID = wifissid;
    }
    public String getWifiSSID(){
        return wifiSSID;
    }

    public void setLevel(int leve){
        level = leve;
    }
    public int getLevel(){
        return level;
    }

    public void setState(boolean sta){
        state = sta;
    }
    public boolean getState(){
        return state;
    }

    @Override
    public int compareTo(wifiBean wifi) {
        return this.level-wifi.level;
    }
}
