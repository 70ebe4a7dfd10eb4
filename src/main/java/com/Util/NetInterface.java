/*
 * Callback that receives a network's enable value and its status, both as strings.
 */
package com.Util;

/********************************************
 * 功能说明: 获取网络状态信息返回接口
 ********************************************/
public interface NetInterface
{
	void status(String enable,String statu);
}
