/*
 * Gives one shared manager for port forwarding, created lazily on first request, that hands
 * connection, listener and channel calls to the PortForwardJni instance. Each method returns the
 * native wrapper's result without change.
 */
package com.brivatia.sunlogin.manager;

import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.plugin.JavaPlugin;
import com.brivatia.sunlogin.plugin.portforward.PortForwardJni;

public class PortForwardManager extends BasePluginManager {

    /**
     * Set once in the private constructor from PortForwardJni.getInstance().
     */
    private PortForwardJni mJni;

    private static PortForwardManager instance;

    private PortForwardManager() {
        mJni = PortForwardJni.getInstance();
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the second
     * check inside it keeps a racing thread from building a second manager.
     */
    public static PortForwardManager getInstance() {
        if (instance == null)
            synchronized (PortForwardManager.class) {
                if (instance == null) {
                    instance = new PortForwardManager();
                }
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

    public boolean deleteAllChannel() {
        return mJni.deleteAllChannel();
    }

    /**
     * Returns the String from PortForwardJni; deleteChannel below takes a serialno string and
     * returns nothing, while deleteAllChannel reports a boolean.
     */
    public String newChannel(String param) {
        return mJni.newChannel(param);
    }

    public void deleteChannel(String serialno) {
        mJni.deleteChannel(serialno);
    }
}
