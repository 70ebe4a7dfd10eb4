/*
 * Holds a Wi-Fi entry's SSID, a boolean state and an integer level, and orders entries by level,
 * lowest first.
 */
package com.Util;

/********************************************
 * 功能说明:
 ********************************************/
public class wifiBean implements Comparable<wifiBean>
{
	private String wifiName,wifiSSID;
	private boolean state;
	private int level;

	public void setWifiSSID(String SSID){wifiSSID = SSID;}
	public String getWifiSSID(){return wifiSSID;}

	public void setLevel(int leve){level = leve;}
	public int getLevel(){return level;}

	public void setState(boolean sta){state = sta;}
	public boolean getState(){return state;}

	@Override
	public int compareTo(wifiBean wifi)
	{
		// E.g. levels 2 and 4 give -2, so level 2 sorts first.
		return this.level - wifi.level;
	}
}
