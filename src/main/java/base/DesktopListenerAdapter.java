package base;

import com.brivatia.sunlogin.plugin.remotedesktop.IRemoteDesktopListener;

/**
 * Empty remote desktop listener; a screen overrides only the events it handles.
 */
public class DesktopListenerAdapter implements IRemoteDesktopListener {
    @Override
    public void onNewFrame(int size) {
    }

    @Override
    public void onFirstFrame() {
    }

    @Override
    public int onDisplayChanged(int width, int height, int direction) {
        return 0;
    }

    @Override
    public int onSwitchScreenEvent(int flags) {
        return 0;
    }

    @Override
    public void onEnumScreen(int id) {
    }

    @Override
    public void OnScreenResolutionListReceived() {
    }

    @Override
    public void onSwitchHostEvent(int userid, int flags) {
    }

    @Override
    public void onKickUser(int flags) {
    }
}
