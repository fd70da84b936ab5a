package tasks;

import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.plugin.remotedesktop.RemoteDesktopJni;

/**
 * Connects a desktop plugin off the caller's thread. The type is the plugin kind (1, the desktop).
 */
public final class ConnectPluginRunnable implements Runnable {
    private final RemoteDesktopJni jni;
    private final PluginParam param;
    public ConnectPluginRunnable(RemoteDesktopJni jni, PluginParam param, int type) {
        this.jni = jni;
        this.param = param;
    }

    @Override
    public void run() {
        // The connect runs on whichever thread executes this runnable, with jni and param as
        // given.
        RemoteDesktopJni.runConnectPlugin(jni, param);
    }
}
