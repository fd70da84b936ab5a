/*
 * Callback for remote sound chat status changes, built on the plugin listener contract.
 */
package com.brivatia.sunlogin.plugin.remotesoundchat;

import com.brivatia.sunlogin.plugin.JavaPlugin;

public interface IRemoteSoundChatListener extends JavaPlugin.IPluginListener {
	void onStatusChanged(int nChanged, int nNewStatus);
}
