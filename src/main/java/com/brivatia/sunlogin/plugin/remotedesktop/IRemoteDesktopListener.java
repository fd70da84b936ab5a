/*
 * Callbacks for remote-desktop plugin events: frames, display and screen changes, screen
 * enumeration, host switching and user kicks; onDisplayChanged and onSwitchScreenEvent return an
 * int to their caller.
 */
package com.brivatia.sunlogin.plugin.remotedesktop;

import com.brivatia.sunlogin.plugin.JavaPlugin;

public interface IRemoteDesktopListener extends JavaPlugin.IPluginListener {
	public void onNewFrame(int frameType);
	public void onFirstFrame();
	public int onDisplayChanged(int width,int height,int screen);
    public int onSwitchScreenEvent(int screen);
    public void onEnumScreen(int count);
    public void OnScreenResolutionListReceived();
    public void onSwitchHostEvent(int switchID,int screenNumber);
    public void onKickUser(int userID);
}
