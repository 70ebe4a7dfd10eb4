/*
 * Pairs a FileInfo with an operation code. They start as null and 0 until set.
 */
package com.raltenia.bean;

/**
 * One job for a MediaTask: the file it works on and the operation (163: download).
 */
public class MediaTaskInfo {
    private FileInfo info;
    private int op;

    public FileInfo getInfo() {
        return info;
    }

    public void setInfo(FileInfo info) {
        this.info = info;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }
}
