/*
 * Lazily created singleton holding device status strings keyed by command number. The map is
 * static, so every instance and caller shares the same entries until clearDeviceStatus empties
 * them.
 */
package com.valtetor.util;

import java.util.HashMap;

public class CommandManager
{
    private static CommandManager instance = null;
    private final String tag = getClass().getSimpleName();
    private static final HashMap<String, String> mDeviceStatus = new HashMap<String, String>();

    public static CommandManager getInstance()
    {
        if (instance == null) {
            instance = new CommandManager();
        }
        return instance;
    }

    public String getDeviceStatus(String cmdNumber)
    {
        // Returns null for a key that was never stored.
        return mDeviceStatus.get(cmdNumber);
    }

    public void setDeviceStatus(String key, String value)
    {
        // A value of "-3" is never stored, so any earlier value for that key stays in place. A
        // null value throws NullPointerException here.
        if (!value.equals("-3")) {
            mDeviceStatus.put(key, value);
        }
    }

    public void clearDeviceStatus()
    {
        mDeviceStatus.clear();
    }
}
