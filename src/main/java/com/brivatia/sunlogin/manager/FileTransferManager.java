/*
 * Gives process-wide access to file sending through one lazily created manager that forwards each
 * call to the FileTransferJni instance. Every method passes its arguments through and returns the
 * native wrapper's result unchanged, including the save path getter and setter.
 */
package com.brivatia.sunlogin.manager;

import com.brivatia.sunlogin.bean.FileTransferBean;
import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.plugin.JavaPlugin;
import com.brivatia.sunlogin.plugin.filetransfer.FileTransferJni;

public class FileTransferManager extends BasePluginManager {

    /**
     * Taken from FileTransferJni.getInstance() once, when the manager is built.
     */
    private FileTransferJni mJni;

    private static FileTransferManager instance;

    private FileTransferManager() {
        mJni = FileTransferJni.getInstance();
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both passed the first check from each creating a manager.
     */
    public static FileTransferManager getInstance() {
        if (instance == null)
            synchronized (FileTransferManager.class) {
                if (instance == null)
                    instance = new FileTransferManager();
            }
        return instance;
    }

    @Override
    public boolean connectPlugin(PluginParam param) {
        return mJni.connectPlugin(param);
    }

    @Override
    public boolean cancelPlugin() {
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

    @Override
    public boolean addPluginListener(JavaPlugin.IPluginListener listener) {
        return mJni.addPluginListener(listener);
    }

    @Override
    public boolean removePluginListener(JavaPlugin.IPluginListener listener) {
        return mJni.removePluginListener(listener);
    }

    public String getSavePath() {
        return mJni.getSavePath();
    }

    public boolean setSavePath(String savePath) {
        return mJni.setSavePath(savePath);
    }

    /**
     * Returns the int from FileTransferJni as is; getFileAttribute and cancelFile below also take
     * an int file ID.
     */
    public int sendFile(String file, boolean autoDelete) {
        return mJni.sendFile(file, autoDelete);
    }

    public FileTransferBean getFileAttribute(int fileID) {
        return mJni.getFileAttribute(fileID);
    }

    public boolean cancelFile(int fileID) {
        return mJni.cancelFile(fileID);
    }
}
