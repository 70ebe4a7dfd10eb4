package com.raltenia.bean;

/**
 * The HD device's camera settings: which camera is shown (1 front, 2 rear), the front stream's
 * format and whether a rear camera exists.
 */
public class DeviceSettingInfo {
    private int cameraType;
    private int frontFormat;
    private boolean existRearView;

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public int getFrontFormat() {
        return frontFormat;
    }

    public boolean isExistRearView() {
        return existRearView;
    }
}
