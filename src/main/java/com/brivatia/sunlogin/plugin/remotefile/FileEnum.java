/*
 * Holds metadata for one remote file or directory, filled in field by field through setters. Most
 * jni-prefixed setters mirror a plain setter exactly. A directory's children are appended to
 * m_listDir, and both getSudFiles and getM_listDir return that same list, so callers share and can
 * change it. jniSetLastModifyTime is the one setter that converts its input, from seconds to
 * milliseconds, while setLastModifyTime stores its value unchanged. mIsChecked is a selection flag
 * kept apart from the file data.
 */
package com.brivatia.sunlogin.plugin.remotefile;

import java.util.ArrayList;
import java.util.List;

// 远程文件对象，封装了远程文件的一些信息
public class FileEnum {

    /**
     * 名称，如Harms.avi
     */
    private String m_szFileName;
    private String m_szSpecialName;
    /**
     * 扩展名
     */
    private String m_szFileExt;
    /**
     * 保存当前文件的完整名称
     */
    private String m_szFullPath;
    /**
     * 保存当前文件的路径
     */
    private String m_szPath;
    /**
     * 逻辑驱动器类型信息
     */
    private long m_ulDriveType;
    /**
     * 文件属性信息
     */
    private long m_ulFileAtrb;
    /**
     * 文件大小
     */
    private long m_nSize;
    /**
     * 当前磁盘剩余空间大小
     */
    private long m_nSpaceSize;
    /**
     * 文件的建立时间
     */
    private long m_tCreation;
    /**
     * 文件最后存取时间
     */
    private long m_tAccess;
    /**
     * 文件最后修改时间
     */
    private long m_tWrite;
    /**
     * 是否为目录类型 ，bIsExist 是否还存在
     */
    private boolean m_bIsDir, m_bIsExist;

    /**
     * 子文件列表
     */
    private ArrayList<FileEnum> m_listDir = new ArrayList<FileEnum>();

    /**
     * 是否被选中 false：未选中，true：选中
     */
    private boolean mIsChecked;


    public String getName() {
        return m_szFileName;
    }

    public long getDriveType() {
        return m_ulDriveType;
    }

    public String getFileExt() {
        return m_szFileExt;
    }

    public String getFullPath() {
        return m_szFullPath;
    }

    /**
     * Returns the live child list itself, the same object getM_listDir gives, not a copy.
     */
    public List<FileEnum> getSudFiles() {
        return m_listDir;
    }

    public boolean getIsDir() {
        return m_bIsDir;
    }

    public long getSize() {
        return m_nSize;
    }

    /**
     * In milliseconds when set through jniSetLastModifyTime, which Download.getLastModified relies
     * on to line up with File.lastModified.
     */
    public long getLastModifyTime() {
        return m_tWrite;
    }

    public void jniAddSubFile(FileEnum pFile) {
        // Appends as given, with no check for null or for a child already in the list.
        m_listDir.add(pFile);
    }

    public void jniSetCreateTime(long ulTime) {
        m_tCreation = ulTime;
    }

    public void jniSetDriveType(long ulType) {
        m_ulDriveType = ulType;
    }

    public void jniSetExist(boolean bExist) {
        m_bIsExist = bExist;
    }

    public void jniSetExtName(String szExtName) {
        m_szFileExt = szExtName;
    }

    public void jniSetFullName(String szFullPath) {
        m_szFullPath = szFullPath;
    }

    public void jniSetIsDir(boolean bIsDir) {
        m_bIsDir = bIsDir;
    }

    public void jniSetLastAccessTime(long ulTime) {
        m_tAccess = ulTime;
    }

    // 传入秒，保存为毫秒
    public void jniSetLastModifyTime(long ulTime) {
        // Converts seconds to milliseconds, for example 1,000 becomes 1,000,000; the
        // multiplication is done in long.
        setLastModifyTime(ulTime * 1000);
    }

    public void jniSetName(String szName) {
        m_szFileName = szName;
    }

    /**
     * 文件对象的所在路径
     *
     * @param szPath
     */
    public void jniSetPath(String szPath) {
        m_szPath = szPath;
    }

    public void jniSetSize(long ulSize) {
        m_nSize = ulSize;
    }

    public void jniSetSpaceSize(long ulSpaceSize) {
        m_nSpaceSize = ulSpaceSize;
    }

    public void jniSetSpecialName(String szSpecialName) {
        m_szSpecialName = szSpecialName;
    }

    public void setChecked(boolean isChecked) {
        this.mIsChecked = isChecked;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setCreateTime(long ulTime) {
        m_tCreation = ulTime;
    }

    public void setDriveType(long ulType) {
        m_ulDriveType = ulType;
    }

    public void setExist(boolean bExist) {
        m_bIsExist = bExist;
    }

    public void setExtName(String szExtName) {
        m_szFileExt = szExtName;
    }

    public void setFullName(String szFullPath) {
        m_szFullPath = szFullPath;
    }

    public void setIsDir(boolean bIsDir) {
        m_bIsDir = bIsDir;
    }

    public void setLastAccessTime(long ulTime) {
        m_tAccess = ulTime;
    }

    /**
     * Stores the value unchanged, so callers must already pass milliseconds to stay consistent
     * with the jni path.
     */
    public void setLastModifyTime(long ulTime) {
        m_tWrite = ulTime;
    }

    public void setName(String szName) {
        m_szFileName = szName;
    }

    public void setPath(String szPath) {
        m_szPath = szPath;
    }

    public void setSize(long ulSize) {
        m_nSize = ulSize;
    }

    public void setSpaceSize(long ulSpaceSize) {
        m_nSpaceSize = ulSpaceSize;
    }

    public void setSpecialName(String szSpecialName) {
        m_szSpecialName = szSpecialName;
    }

    /**
     * Same list as getSudFiles, typed as ArrayList.
     */
    public ArrayList<FileEnum> getM_listDir() {
        return m_listDir;
    }
}
