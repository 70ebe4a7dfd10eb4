/*
 * Result callback taking a byte array with its MediaMeta, or an error message.
 */
package com.fh.hdutil;

import com.jieli.media.codec.bean.MediaMeta;

/**
 * <p>Description:AVI视频文件 缩略图获取相关 监听接口</p>
 */
public interface OnAviThumbListener {
    public void onCompleted(byte[] yuvData, MediaMeta meta);

    public void onError(String message);
}
