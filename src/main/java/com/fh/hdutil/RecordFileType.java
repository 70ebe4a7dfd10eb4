package com.fh.hdutil;

/**
 * <p><strong>Name：</strong>录像文件类型 </p>
 */
public final class RecordFileType {
    /**
     * 录像文件类型无效
     */
    public final static int INVALID = 0;

    /**
     * 正常录像(包括手动录像和平时录像)
     */
    public final static int NORMAL = 1;

    /**
     * 紧急录像
     */
    public final static int EMERGENCY = 2;

    /**
     * 示伪录像
     */
    public final static int LATENCY = 3;
}
