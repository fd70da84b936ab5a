package com.brivatia.sunlogin.plugin.remotedesktop;

import com.brivatia.sunlogin.plugin.JavaPlugin;

/**
 * Callbacks for remote desktop events; onDisplayChanged and onSwitchScreenEvent return an int
 * result to the caller.
 */
public interface IRemoteDesktopListener extends JavaPlugin.IPluginListener {
	public void onNewFrame(int size);
	public void onFirstFrame();
	public int onDisplayChanged(int width,int height,int direction);
    public int onSwitchScreenEvent(int flags);
    public void onEnumScreen(int id);
    public void OnScreenResolutionListReceived();
    public void onSwitchHostEvent(int userid,int flags);
    public void onKickUser(int flags);
}
