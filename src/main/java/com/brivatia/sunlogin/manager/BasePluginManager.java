package com.brivatia.sunlogin.manager;

import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.plugin.JavaPlugin;

/**
 * What every plugin manager offers: connect and cancel its plugin, and its listeners. Managers
 * whose plugin has no plugin listeners keep the defaults, which add nothing.
 */
public abstract class BasePluginManager {

    public abstract boolean connectPlugin(PluginParam param);

    public abstract boolean cancelPlugin();

    public abstract boolean addConnectorListener(JavaPlugin.IConnectorListener listener);

    public abstract boolean removeConnectorListener(JavaPlugin.IConnectorListener listener);

    /**
     * Returning false tells the caller nothing was added. A manager whose plugin has plugin
     * listeners overrides both methods.
     */
    public boolean addPluginListener(JavaPlugin.IPluginListener listener) {
        return false;
    }

    public boolean removePluginListener(JavaPlugin.IPluginListener listener) {
        return false;
    }
}
