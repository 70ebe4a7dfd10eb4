/*
 * Holds one listed Wi-Fi network: its SSID and a ready-to-show signal text, both plain strings set
 * and read without checks.
 */
package com.Util;

/********************************************
 * 功能说明: Wifi状态信息
 ********************************************/
public class WifiDevice
{
	private String ssid;
	private String level;


	public void setSsid(String _ssid){ssid = _ssid;}
	public String getSsid(){return ssid;}
	public void setLevel(String _level){level = _level;}
	public String getLevel(){return level;}

}
