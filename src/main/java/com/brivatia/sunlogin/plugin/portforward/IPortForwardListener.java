/*
 * Callback contract for port-forward plugin events: connection to an address and port, and
 * disconnection.
 */
package com.brivatia.sunlogin.plugin.portforward;

import com.brivatia.sunlogin.plugin.JavaPlugin;

public interface IPortForwardListener extends JavaPlugin.IPluginListener {
    public void onPluginConnected(String ip, int port);
    public void onPluginDisconnected();
}
