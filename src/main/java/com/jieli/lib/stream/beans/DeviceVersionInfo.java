/*
 * Holds the fields parsed from the version file; only the firmware version has a getter, and the
 * arrays are kept as passed, not copied.
 */
package com.jieli.lib.stream.beans;

/**
 * 设备版本信息, read from the device's vermatch.txt.
 */
public class DeviceVersionInfo {
    private String productType;
    private String firmwareVersion;
    private String[] androidVersions;
    private String[] appTypes;

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setAndroidVersions(String[] androidVersions) {
        this.androidVersions = androidVersions;
    }

    public void setAppTypes(String[] appTypes) {
        this.appTypes = appTypes;
    }
}
