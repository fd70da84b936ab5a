package com.brivatia.sunlogin.bean;

/**
 * The attributes of one file transfer, filled in by the engine.
 */
public class FileTransferBean {
    public int fileID;
    public String fileName;
    public String filePath;
    public long fileSize;
}
