/*
 * Exposes remote-file operations through the plugin-manager base type by forwarding every call to
 * one RemoteFileJni that each instance builds from its Context. No method adds logic of its own:
 * arguments pass through unchanged and each boolean, int or list result comes straight back from
 * RemoteFileJni. Listener add/remove pairs cover connection, transfer data, transfer progress,
 * listing, delete, rename and directory creation, and each listener is handed to RemoteFileJni as
 * is. Transfer control (pause, resume, cancel, remove) is offered in two forms, by path string or
 * by Download object.
 */
package com.brivatia.sunlogin.manager;

import android.content.Context;

import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.plugin.JavaPlugin;
import com.brivatia.sunlogin.plugin.remotefile.Download;
import com.brivatia.sunlogin.plugin.remotefile.FileEnum;
import com.brivatia.sunlogin.plugin.remotefile.RemoteFileJni;

import java.io.File;
import java.util.List;

public class FilePluginManager extends BasePluginManager {

    /**
     * Created once in the constructor and never replaced, so every call on this manager reaches
     * the same RemoteFileJni; separate FilePluginManager instances do not share one.
     */
    private final RemoteFileJni mJni;

    /**
     * The Context is handed only to RemoteFileJni; this class keeps no reference to it.
     */
    public FilePluginManager(Context context) {
        mJni = new RemoteFileJni(context);
    }

    @Override
    public boolean connectPlugin(PluginParam param) {
        return mJni.connectPlugin(param);
    }

    /**
     * Same call as CancelPlugin below; both forward to RemoteFileJni.CancelPlugin, so either has
     * the same effect.
     */
    @Override
    public boolean cancelPlugin() {
        return mJni.CancelPlugin();
    }

    public boolean CancelPlugin(){
        return mJni.CancelPlugin();
    }

    @Override
    public boolean addConnectorListener(JavaPlugin.IConnectorListener listener) {
        return mJni.addConnectorListener(listener);
    }

    @Override
    public boolean removeConnectorListener(JavaPlugin.IConnectorListener listener) {
        return mJni.removeConnectorListener(listener);
    }

    /**
     * Each add/remove pair forwards the listener and returns RemoteFileJni's boolean untouched; no
     * null check is made here.
     */
    public boolean addOnTransferFileDataChangedListener(RemoteFileJni.TransferFileDataChangedListener listener) {
        return mJni.addOnTransferFileDataChangedListener(listener);
    }

    public boolean removeOnTransferFileDataChangedListener(RemoteFileJni.TransferFileDataChangedListener listener) {
        return mJni.removeOnTransferFileDataChangedListener(listener);
    }

    public boolean addOnTransferFileProgressChangedListener(RemoteFileJni.TransferFileProgressChangedListener listener) {
        return mJni.addOnTransferFileProgressChangedListener(listener);
    }

    public boolean removeOnTransferFileProgressChangedListener(RemoteFileJni.TransferFileProgressChangedListener listener) {
        return mJni.removeOnTransferFileProgressChangedListener(listener);
    }

    public boolean addOnEnumRemoteFileListener(RemoteFileJni.OnEnumRemoteFileListener listener){
        return mJni.addOnEnumRemoteFileListener(listener);
    }

    public boolean removeOnEnumRemoteFileListener(RemoteFileJni.OnEnumRemoteFileListener listener){
        return mJni.removeOnEnumRemoteFileListener(listener);
    }

    /**
     * 创建远程文件夹
     * @param remotePath 远程文件路径
     */
    public void onCreateRemoteDirectory(String remotePath) {
        mJni.onCreateRemoteDirectory(remotePath);
    }

    /**
     * 删除远程文件 建议使用此方法
     * @param files 文件集合
     */
    public int onDeleteRemoteFile(List<FileEnum> files){
        // Returns RemoteFileJni's int result unchanged; unlike the String overload below, it takes
        // the whole list in one call.
        return mJni.onDeleteRemoteFile(files);
    }

    /**
     * 删除远程文件夹或者文件
     * @param remotePath 远程文件路径
     */
    public void onDeleteRemoteFile(String remotePath) {
        // Returns nothing, so a caller gets no status from this overload.
        mJni.onDeleteRemoteFile(remotePath);
    }

    /**
     * 远程文件列表
     * @param remotePath 远程文件路径
     */
    public void onEnumRemoteFile(String remotePath){
        // Always passes false as the second argument, so callers of this wrapper cannot pass true
        // to onEnumRemoteFile.
        mJni.onEnumRemoteFile(remotePath,false);
    }

    /**
     * 远程文件重命名
     * @param remotePath 远程文件路径
     * @param newName 新名字
     */
    public void onRenameRemoteFile(String remotePath, String newName){
        mJni.onRenameRemoteFile(remotePath, newName);
    }

    /**
     * 下载文件
     * @param remoteFile 远程文件路径
     * @param savePath 本地文件路径
     * @param overWriteFlag 是否覆盖
     */
    public int downloadFile(FileEnum remoteFile, String savePath, boolean overWriteFlag) {
        // The int from RemoteFileJni is returned as is; savePath and overWriteFlag are not checked
        // here.
        return mJni.downloadFile(remoteFile, savePath,overWriteFlag);
    }

    /**
     * 上传文件
     * @param localFile 本地文件路径
     * @param remoteFolderName 远程文件路径
     * @param overWriteFlag 是否覆盖
     * @param files 文件集合
     */
    public int uploadFile(File localFile, String remoteFolderName, boolean overWriteFlag, List<FileEnum> files) {
        // Forwards all four arguments in the same order; the int result is returned unchanged.
        return mJni.uploadFile(localFile, remoteFolderName, overWriteFlag, files);
    }

    /**
     * 上传文件 建议使用此方法
     * @param file 本地文件
     * @param savepath 远程文件路径
     */
    public void uploadFile(File file,String savepath){
        // This overload returns nothing, so no status reaches the caller from here.
        mJni.uploadFile(file, savepath);
    }

    /**
     * Passes the caller's list down and returns RemoteFileJni's list; getDownloadList,
     * getUploadFinishList and getDownloadFinishList follow the same pattern.
     */
    public List<Download> getUploadList(List<Download> downloads) {
        return mJni.getUploadList(downloads);
    }

    /**
     * The isDeleteLocalFile flag is forwarded unchanged and tells RemoteFileJni whether the
     * transferred file is deleted too.
     */
    public boolean removeDownload(String path, boolean isDeleteLocalFile) {
        return mJni.removeDownload(path,isDeleteLocalFile);
    }

    /**
     * Download-object form of removeDownload; the flag is forwarded just as in the path form.
     */
    public boolean removeDownload(Download download, boolean isDeleteLocalFile) {
        return mJni.removeDownload(download, isDeleteLocalFile);
    }

    public List<Download> getDownloadList(List<Download> downloads) {
        return mJni.getDownloadList(downloads);
    }

    /**
     * Pause, resume, cancel and remove each come as a pair taking either a path string or a
     * Download, and each pair forwards to the RemoteFileJni method of the same name.
     */
    public boolean pauseTransfer(String directory) {
        return mJni.pauseTransfer(directory);
    }

    public boolean pauseTransfer(Download download) {
        return mJni.pauseTransfer(download);
    }

    public boolean resumeTransfer(String directory) {
        return mJni.resumeTransfer(directory);
    }

    public boolean resumeTransfer(Download download) {
        return mJni.resumeTransfer(download);
    }

    public boolean cancelTransfer(String directory) {
        return mJni.cancelTransfer(directory);
    }

    public boolean cancelTransfer(Download download) {
        return mJni.cancelTransfer(download);
    }

    /**
     * isDeleteLocalFile says whether the transferred file is deleted too.
     */
    public boolean removeTransfer(String directory, boolean isDeleteLocalFile) {
        return mJni.removeTransfer(directory, isDeleteLocalFile);
    }

    /**
     * Download-object form of removeTransfer; the flag is forwarded as in the path form.
     */
    public boolean removeTransfer(Download download, boolean isDeleteLocalFile) {
        return mJni.removeTransfer(download, isDeleteLocalFile);
    }

    public List<Download> getUploadFinishList(List<Download> downloads) {
        return mJni.getUploadFinishList(downloads);
    }

    /**
     * Both type and deleteAll are forwarded unchanged; their meaning is decided inside
     * RemoteFileJni.
     */
    public boolean removeAllDownload(int type, boolean deleteAll) {
        return mJni.removeAllDownload(type, deleteAll);
    }

    public List<Download> getDownloadFinishList(List<Download> downloads) {
        return mJni.getDownloadFinishList(downloads);
    }

    /**
     * Each of these three add methods has a matching remove method below that forwards to
     * RemoteFileJni in the same way.
     */
    public boolean addOnDeleteRemoteFileListener(RemoteFileJni.OnDeleteRemoteFileListener listener) {
        return mJni.addOnDeleteRemoteFileListener(listener);
    }

    public boolean addOnRenameRemoteFileListener(RemoteFileJni.OnRenameRemoteFileListener listener) {
        return mJni.addOnRenameRemoteFileListener(listener);
    }

    public boolean addOnCreateRemoteDirectoryListener(RemoteFileJni.OnCreateRemoteDirectoryListener listener) {
        return mJni.addOnCreateRemoteDirectoryListener(listener);
    }


    public boolean removeOnDeleteRemoteFileListener(RemoteFileJni.OnDeleteRemoteFileListener listener) {
        return mJni.removeOnDeleteRemoteFileListener(listener);
    }
    /**
     * Callers must use this exact name, which matches the RemoteFileJni method it forwards to.
     */
    public boolean removeOnOnRenameRemoteFileListener(RemoteFileJni.OnRenameRemoteFileListener listener) {
        return mJni.removeOnOnRenameRemoteFileListener(listener);
    }


    public boolean removeOnCreateRemoteDirectoryListener(RemoteFileJni.OnCreateRemoteDirectoryListener listener) {
        return mJni.removeOnCreateRemoteDirectoryListener(listener);
    }

}
