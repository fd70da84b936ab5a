package com.brivatia.sunlogin.bean;

/**
 * The attributes of one file transfer, sent or received; the engine fills the fields.
 */
public class FileTransferBean {
    public static final int STATE_TRANSFERRING = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_CANCELLED = 2;

    /**
     * There are no setters, so a bean nobody filled reads as a null name and path, size 0 and
     * state 0 (STATE_TRANSFERRING).
     */
    private String fileName;
    private String filePath;
    private long fileSize;
    private int state;

    public String getFileName() {
        return fileName;
    }

    /**
     * Where the file is written: on the remote host for a sent file, in the save path for a
     * received one.
     */
    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getState() {
        return state;
    }
}
