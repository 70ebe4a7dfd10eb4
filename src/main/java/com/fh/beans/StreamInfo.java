package com.fh.beans;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

/**
 * One frame on its way through the image threads: the raw data with its type (2 = JPEG) and size,
 * or a decoded bitmap with the view's angle, scale and pan at the time it was taken.
 */
public class StreamInfo {
    private int type;
    private int width;
    private int height;
    private byte[] data;
    private IntBuffer buffer;
    private Bitmap bitmap;
    private float angle;
    private float scale;
    private float translateW;
    private float translateH;

    public StreamInfo() {
    }

    public StreamInfo(int type, int width, int height, byte[] data) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public StreamInfo(Bitmap bitmap, float angle, float scale, float translateW, float translateH) {
        this.bitmap = bitmap;
        this.angle = angle;
        this.scale = scale;
        this.translateW = translateW;
        this.translateH = translateH;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public IntBuffer getBuffer() {
        return buffer;
    }

    public void clearBuffer() {
        buffer = null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    public float getAngle() {
        return angle;
    }

    public float getScale() {
        return scale;
    }

    public float getTranslateW() {
        return translateW;
    }

    public float getTranslateH() {
        return translateH;
    }
}
