/*
 * Playback settings held in static fields, so all instances share one set; the String constructor
 * only overwrites that shared pbRecFilePath, and the empty constructor changes nothing.
 */
package com.fh.lib;

public class PlayInfo {

	static public int userID;
	static public int playType;
	static public int udpPort;

	//回放相关参数
	static  public int pbChan; //回放通道
	static public int pbRecType; //回放录像类型
	static  public long  pbStartTime; //开始时间
	static  public long pbStopTime; //停止时间
	static public int	frameCacheNum; //帧缓存数
	static public String  pbRecFilePath; //回放文件路径


	static  public int transMode; 		//传输模式

	public PlayInfo(String recFileName){

		pbRecFilePath = recFileName;

	}
	public PlayInfo(){


	}



}
