/*
 * Generic callback that receives a single result of type T when a task completes.
 */
package com.Util.json.listener;

/********************************************
 * 功能说明:
 ********************************************/
public interface OnCompletedListener<T>
{
	void onCompleted(T result);

}
