/*
 * Holds one description of the HD device as plain fields with getters and setters.
 * CommunicationService builds a new one from each DEVICE_DESC notice and hands it to
 * MainApplication, so any field that branch does not fill keeps the initial value written here.
 */
package com.raltenia.bean;

/**
 * What the HD device says about itself: firmware, product and protocol, the photo and video
 * sizes it saves, and the follow modes switched on in the settings.
 */
public class DeviceDesc {
    /**
     * These three start empty. CommunicationService copies them from the notice, which stores null
     * when the notice lacks the key.
     */
    private String firmware_version = "";
    private String product_type = "";
    private String protocol_version = "";
    /** "0" to "5" pick 720p to 8K; "-1" means the device has not said. */
    private String photo_size = "-1";
    /** "2" 1080p, "3" 2K. */
    private String videc_save = "";
    /**
     * The follow-mode switches start false until their setters are called.
     */
    private boolean body_state;
    private boolean plam_state;
    private boolean pano_state;
    private boolean ctl_typeB;
    /** 1 when the link carries the stream over UDP. */
    private int netMode;
    /** The live stream's format; 1 until the device says otherwise. */
    private int videoType = 1;
    private boolean gesture_state;
    private boolean music_state;

    public String getFirmware_version() {
        return firmware_version;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getProtocol_version() {
        return protocol_version;
    }

    public void setProtocol_version(String protocol_version) {
        this.protocol_version = protocol_version;
    }

    public String getPhoto_size() {
        return photo_size;
    }

    /**
     * Stored as given, with no check against the "0" to "5" or "-1" values.
     */
    public void setPhoto_size(String photo_size) {
        this.photo_size = photo_size;
    }

    public String getVidec_save() {
        return videc_save;
    }

    public void setVidec_save(String videc_save) {
        this.videc_save = videc_save;
    }

    public boolean isBody_state() {
        return body_state;
    }

    public void setBody_state(boolean body_state) {
        this.body_state = body_state;
    }

    public boolean isPlam_state() {
        return plam_state;
    }

    public void setPlam_state(boolean plam_state) {
        this.plam_state = plam_state;
    }

    public boolean isPano_state() {
        return pano_state;
    }

    public void setPano_state(boolean pano_state) {
        this.pano_state = pano_state;
    }

    /**
     * Unlike the other flags, this one is read through a get-prefixed getter.
     */
    public boolean getCtl_typeB() {
        return ctl_typeB;
    }

    public int getNetMode() {
        return netMode;
    }

    /**
     * The class has no setter for this field or for ctl_typeB, netMode, gesture_state and
     * music_state. Through this class they keep their initial values: 1 here, and false or 0 for
     * the others.
     */
    public int getVideoType() {
        return videoType;
    }

    public boolean isGesture_state() {
        return gesture_state;
    }

    public boolean isMusic_state() {
        return music_state;
    }
}
