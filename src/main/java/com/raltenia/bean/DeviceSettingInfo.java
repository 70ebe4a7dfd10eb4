/*
 * Keeps the camera settings as plain fields. CommunicationService updates the rear camera's
 * presence and frame rate in place on the instance MainApplication returns, so readers see the
 * change without a new object.
 */
package com.raltenia.bean;

/**
 * The HD device's camera settings: which camera is shown (1 front, 2 rear), the front stream's
 * format and whether a rear camera exists.
 */
public class DeviceSettingInfo {
    private int cameraType;
    /**
     * No setter is offered for frontFormat, so through this class it reads 0.
     */
    private int frontFormat;
    private boolean existRearView;
    /**
     * Frame rates start at 30 and sample rates at 8000. Only the rear frame rate has a setter
     * here.
     */
    private int frontRate = 30;
    private int frontSampleRate = 8000;
    private int rearRate = 30;
    private int rearSampleRate = 8000;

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

    public void setExistRearView(boolean existRearView) {
        this.existRearView = existRearView;
    }

    public int getFrontRate() {
        return frontRate;
    }

    public int getFrontSampleRate() {
        return frontSampleRate;
    }

    public int getRearRate() {
        return rearRate;
    }

    public void setRearRate(int rearRate) {
        this.rearRate = rearRate;
    }

    public int getRearSampleRate() {
        return rearSampleRate;
    }
}
