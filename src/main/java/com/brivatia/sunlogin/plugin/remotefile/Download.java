/*
 * Models one file transfer task: an upload when built from a local File, a download when built
 * from a FileEnum, with mType choosing which of the two file fields the name, path, size and time
 * getters read. Progress arrives through jniUpdateProgress or setCurByte. Each derives a
 * bytes-per-second speed from the byte change since mLastTime, and clearSpeed drops that baseline.
 * getTotalByte and getSize fall back to the file's own length when no total has been reported.
 * Equality and hashing use only the source path, so two tasks for the same source count as one in
 * sets and maps.
 */
package com.brivatia.sunlogin.plugin.remotefile;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

/**
 * 下载/上传任务类。
 * 上传与下载公用此类，区别在于mRemoteFile和mLocalFile只有一个不为null，若前者不为null，说明是下载，否则是上传。
 */

public class Download {
    public static final int TYPE_UPLOAD = 2;
    public static final int TYPE_DOWNLOAD = 1;
    /**
     * Status values stored in mStatus; setCurByte treats STATUS_FINISH specially when no speed
     * baseline exists.
     */
    public static final int STATUS_WAIT = 0;
    public static final int STATUS_ABORT = 3;
    public static final int STATUS_FINISH = 2;
    public static final int STATUS_ING = 1;

    public static final int STATUS_PAUSE = 4;
    /**
     * Values for mOpType, which is only stored and returned here.
     */
    public static final int OPTYPE_NORMAL = 0;
    public static final int OPTYPE_DELETE = 1;

    private static final String TAG = "Download";
    private int mStatus;

    /**
     * 远程文件对象
     */

    private FileEnum mRemoteFile;
    /**
     * 本地文件对象
     */

    private File mLocalFile;
    /**
     * 保存到哪
     */
    private String mSavePath;
    /**
     * 当前下载/上传的字节数
     */
    private long mCurByte;
    /**
     * 总字节数
     */
    private long mTotalByte;
    /**
     * 最后一次更新时间
     */
    private long mLastTime;
    /**
     * 当前下载/上传速度
     */
    private float mSpeed;
    /**
     * Selects upload or download behaviour for every type-dependent getter; the constructors set
     * it to match the file they receive.
     */
    private int mType;
    private int mOpType;
    /**
     * Time and byte count at the start of a measurement run, recorded by setCurByte when there is
     * no baseline and the task is not finished.
     */
    private long startTime;
    private long startByte;

    public long getCurByte() {
        return mCurByte;
    }

    @Deprecated
    public String getDestPath() {
        return getDestFile();
    }

    /**
     * Adds a "/" only when the save path does not already end in either separator. For example,
     * "/sd/dl" with "a.txt" gives "/sd/dl/a.txt", while "C:\dl\" gives "C:\dl\a.txt". mSavePath
     * must be set first.
     */
    public String getDestFile() {
        String destPath = getSavaPath();
        return destPath + (destPath.endsWith("/") || destPath.endsWith("\\") ? "" : "/") + getName();
    }

    /**
     * Chooses the path by which file field is non-null, not by mType. It returns the text after
     * the last dot, so "a.tar.gz" gives "gz". With no dot, lastIndexOf is -1 and the whole path
     * comes back.
     */
    public String getFileExt() {
        String path;
        if (this.getLocalFile() != null) {
            path = this.getSrcPath();
        } else if (this.getRemoteFile() != null) {
            path = this.getRemoteFile().getFullPath();
        } else {
            return null;
        }
        return path.substring(path.lastIndexOf(".") + 1);
    }

    @Deprecated
    public boolean getIsDir() {
        if (TYPE_DOWNLOAD == mType) {
            return mRemoteFile.getIsDir();
        } else if (TYPE_UPLOAD == mType) {
            return mLocalFile.isDirectory();
        }
        return false;
    }

    /**
     * Both branches give milliseconds, since FileEnum.jniSetLastModifyTime stores seconds times
     * 1000 and File.lastModified is in milliseconds. An unknown type gives 0.
     */
    public long getLastModified() {
        if (TYPE_DOWNLOAD == mType) {
            return mRemoteFile.getLastModifyTime();
        } else if (TYPE_UPLOAD == mType) {
            return mLocalFile.lastModified();
        }
        return 0;
    }

    /**
     * Formats in the default locale and time zone; an unknown type formats the epoch because
     * getLastModified returned 0.
     */
    public String getLastModifiedFormat() {
        long time = getLastModified();
        java.util.Date Date = new java.util.Date(time);
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        return sdf.format(Date);
    }

    public String getLocalPath() {
        if (null != mLocalFile) {
            return mLocalFile.getAbsolutePath();
        }
        return "";
    }

    public String getName() {
        if (TYPE_DOWNLOAD == mType) {
            return mRemoteFile.getName();
        } else if (TYPE_UPLOAD == mType) {
            return mLocalFile.getName();
        }
        return null;
    }

    public int getOpType() {
        return mOpType;
    }

    /**
     * Gives a fraction from 0 to 1, for example 250 of 1000 bytes gives 0.25. The division is done
     * in double, so a zero total yields NaN or Infinity rather than an exception.
     */
    public float getProgress() {
        long total = getTotalByte();
        return (float) ((double) getCurByte() / total);
    }

    public String getSavaPath() {
        return mSavePath;
    }

    /**
     * Any total of zero or below counts as unknown and falls back to the file's own length, or 0
     * if neither file is set.
     */
    public long getSize() {
        if (0 >= mTotalByte) {
            if (getLocalFile() != null)
                return getLocalFile().length();
            else if (getRemoteFile() != null)
                return getRemoteFile().getSize();
            else {
                return 0;
            }
        }
        return mTotalByte;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public String getSrcFile() {
        return getSrcPath();
    }

    @Deprecated
    public String getSrcPath() {
        if (getType() == TYPE_DOWNLOAD)// download
            return mRemoteFile.getFullPath();
        else if (getType() == TYPE_UPLOAD)// upload
            return mLocalFile.getAbsolutePath();
        return null;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getTotalByte() {
        // Only an exact zero falls back to getSize; a negative reported total is returned as it
        // is.
        if (0 == mTotalByte) {
            return getSize();
        }
        return mTotalByte;
    }

    public int getType() {
        return mType;
    }

    public boolean isDir() {
        return getIsDir();
    }

    public boolean isFile() {
        return !isDir();
    }

    public String jniGetSrcPath() {
        return getSrcFile();
    }

    public void jniSetStatus(int status) {
        setStatus(status);
    }

    /**
     * 传输中回调
     *
     * @param cur
     * @param total
     */
    public void jniUpdateProgress(long cur, long total) {
        // Acts only when cur or total changed. Speed is computed only once a previous timestamp
        // exists. For example, going from 1,000,000 to 1,500,000 bytes over 250 ms gives
        // 500000*1000/250 = 2,000,000 bytes per second. Unlike setCurByte, it neither clamps a
        // negative speed nor discards long gaps, and it also stores the total.
        if (mCurByte != cur || mTotalByte != total) {
            if (0 != mLastTime) {
                double time = System.currentTimeMillis() - mLastTime;
                mSpeed = (float) ((cur - mCurByte) * 1000 / time);
            }

            mCurByte = cur;
            mTotalByte = total;
            mLastTime = System.currentTimeMillis();
        }
    }

    public void setCurByte(long cur) {
        if (0 != mLastTime) {
            double time = System.currentTimeMillis() - mLastTime;
            // no update for more than 5 seconds: restart speed measurement
            if (time > 5000) {
                mLastTime = 0;
            } else {
                mSpeed = (float) ((cur - mCurByte) * 1000 / time);
                // A byte count that moved backwards would give negative speed, so it is shown as
                // zero.
                if (mSpeed < 0) {
                    mSpeed = 0;
                }
            }
        } else if (mStatus != STATUS_FINISH) {
            startTime = System.currentTimeMillis();
            startByte = cur;
        }
        mLastTime = System.currentTimeMillis();
        mCurByte = cur;
    }

    public void setOptype(int type) {
        mOpType = type;
    }

    /**
     * 设置保存到哪
     *
     * @param path
     */
    public void setSavePath(String path) {
        mSavePath = path;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public void setTotalByte(long total) {
        mTotalByte = total;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public String toString() {
        return "Download{" +
                "mType=" + mType +
                ", mCurByte=" + mCurByte +
                ", mTotalByte=" + mTotalByte +
                ", mStatus=" + mStatus +
                ", mSpeed=" + mSpeed +
                ", mRemoteFile=" + mRemoteFile +
                ", mLocalFile=" + mLocalFile +
                ", mSavePath='" + mSavePath + '\'' +
                ", mLastTime=" + mLastTime +
                ", mOpType=" + mOpType +
                '}';
    }

    /**
     * Defaults to download with neither file set.
     */
    public Download() {
        mStatus = STATUS_WAIT;
        mType = Download.TYPE_DOWNLOAD;
    }

    // 下载
    public Download(FileEnum tar) {
        mStatus = STATUS_WAIT;
        mRemoteFile = tar;
        mType = Download.TYPE_DOWNLOAD;
    }

    // 上传
    public Download(File locFile) {
        mStatus = STATUS_WAIT;
        mLocalFile = locFile;
        mType = Download.TYPE_UPLOAD;
    }

    private File getLocalFile() {
        return mLocalFile;
    }

    private FileEnum getRemoteFile() {
        return mRemoteFile;
    }

    /**
     * Returns true only when the speed was positive. Zeroing mLastTime makes the next progress
     * update start a fresh baseline instead of averaging over the idle time.
     */
    public boolean clearSpeed() {
        if (mSpeed > 0) {
            mSpeed = 0;
            mLastTime = 0;
            return true;
        }
        return false;
    }

    /**
     * 同一对象，或源路径相同时视为相等
     *
     * @param object Download类
     * @return
     */
    @Override
    public boolean equals(Object object) {
        // Object.equals is identity, so the same instance matches without touching any paths.
        if (super.equals(object)) {
            return true;
        }

        if (object instanceof Download) {
            // Tasks match by source path. This throws when this task's source path is null, for
            // example when the type is neither upload nor download.
            return ((Download) object).getSrcFile().equals(getSrcFile());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the same source path; a null path hashes to 0.
        return Objects.hashCode(getSrcFile());
    }
}
