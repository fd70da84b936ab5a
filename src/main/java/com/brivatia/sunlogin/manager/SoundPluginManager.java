/*
 * Wraps remote sound chat in the plugin-manager type: each instance builds its own
 * RemoteSoundChatJni and forwards connection, listener and capture start/stop calls to it,
 * returning its boolean results unchanged.
 */
package com.brivatia.sunlogin.manager;

import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.plugin.JavaPlugin;
import com.brivatia.sunlogin.plugin.remotesoundchat.IRemoteSoundChatListener;
import com.brivatia.sunlogin.plugin.remotesoundchat.RemoteSoundChatJni;

public class SoundPluginManager extends BasePluginManager {

    private RemoteSoundChatJni mJni;

    /**
     * Not a singleton; every new SoundPluginManager gets a separate RemoteSoundChatJni.
     */
    public SoundPluginManager() {
        mJni = new RemoteSoundChatJni();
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

    public boolean addPluginListener(IRemoteSoundChatListener listener) {
        return mJni.addRemoteSoundChatListener(listener);
    }

    @Override
    public boolean removeConnectorListener(JavaPlugin.IConnectorListener listener) {
        return mJni.removeConnectorListener(listener);
    }

    public boolean removePluginListener(IRemoteSoundChatListener listener) {
        return mJni.removeRemoteSoundChatListener(listener);
    }

    public boolean stopCapture() {
        return mJni.stopCapture();
    }

    public boolean startCapture() {
        return mJni.startCapture();
    }
}
