/*
 * Implements every remote desktop listener callback as an empty method, so a screen can subclass
 * it and override only the events it needs.
 */
package base;

import com.brivatia.sunlogin.plugin.remotedesktop.IRemoteDesktopListener;

/**
 * Empty remote desktop listener; a screen overrides only the events it handles.
 */
public class DesktopListenerAdapter implements IRemoteDesktopListener {
    @Override
    public void onNewFrame(int frameType) {
    }

    @Override
    public void onFirstFrame() {
    }

    @Override
    public int onDisplayChanged(int width, int height, int screen) {
        // Ignores the new width, height and screen and returns 0.
        return 0;
    }

    @Override
    public int onSwitchScreenEvent(int screen) {
        // Ignores the switch and returns 0.
        return 0;
    }

    @Override
    public void onEnumScreen(int count) {
    }

    @Override
    public void OnScreenResolutionListReceived() {
    }

    @Override
    public void onSwitchHostEvent(int switchID, int screenNumber) {
    }

    @Override
    public void onKickUser(int userID) {
    }
}
