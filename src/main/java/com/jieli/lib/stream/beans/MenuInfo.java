/*
 * Mutable holder for one menu entry's numbers, labels and image references; only some fields have
 * getters. Command and parent numbers start at the sentinel, so a caller can tell an entry whose
 * number was never set, while the id and menu type start at 0.
 */
package com.jieli.lib.stream.beans;

import android.graphics.Bitmap;

/**
 * 菜单信息: one entry of the device's menu description. "-404" marks a missing command or parent
 * number.
 */
public class MenuInfo {
    private int id;
    private String cmdNumber = "-404";
    private String parentNum = "-404";
    private String mode;
    private String text;
    private int menuType;
    private String image;
    private String stateImage;
    /**
     * Holds a decoded image set separately from the stateImage text, so the two are filled
     * independently by whoever builds the entry.
     */
    private Bitmap stateBitmap;
    private String url;
    private String smallImageUrl;
    private String middleImageUrl;
    private String largeImageUrl;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCmdNumber() {
        return cmdNumber;
    }

    public void setCmdNumber(String cmdNumber) {
        this.cmdNumber = cmdNumber;
    }

    public String getParentNum() {
        return parentNum;
    }

    public void setParentNum(String parentNum) {
        this.parentNum = parentNum;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setStateImage(String stateImage) {
        this.stateImage = stateImage;
    }

    public Bitmap getStateBitmap() {
        return stateBitmap;
    }

    public void setStateBitmap(Bitmap stateBitmap) {
        this.stateBitmap = stateBitmap;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public void setMiddleImageUrl(String middleImageUrl) {
        this.middleImageUrl = middleImageUrl;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
