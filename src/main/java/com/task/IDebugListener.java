/*
 * Callbacks for a debug run: its start with two values, each result, and errors.
 */
package com.task;

public abstract interface IDebugListener
{
	public abstract void onError(int errorCode, String message);

	public abstract void onStartDebug(String name, int firstValue, int secondValue);

	public abstract void onDebugResult(int result, int value);
}
