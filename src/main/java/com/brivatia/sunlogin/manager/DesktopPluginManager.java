/*
 * Keeps one shared DesktopPluginManager that owns the current RemoteDesktopJni and forwards
 * connection, listener, input, display and power calls to it. Every forwarding method goes through
 * getDesktopPlugin, which builds the plugin lazily and initializes it with the stored application
 * context when one is set. removeCurrentDesktopPlugin only drops the reference, so the next
 * forwarded call creates a fresh plugin. The screenshot, notification and Bluetooth hooks are
 * plain fields on the manager and survive plugin replacement.
 */
package com.brivatia.sunlogin.manager;

import android.content.Context;
import android.graphics.Point;

import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.manager.encode.listener.YUVRenderListener;
import com.brivatia.sunlogin.manager.interfaces.IBluetoothListener;
import com.brivatia.sunlogin.manager.interfaces.INotificationListener;
import com.brivatia.sunlogin.manager.interfaces.IScreenShotListener;
import com.brivatia.sunlogin.plugin.JavaPlugin;
import com.brivatia.sunlogin.plugin.remotedesktop.IRemoteDesktopListener;
import com.brivatia.sunlogin.plugin.remotedesktop.RemoteDesktopJni;

/**
 * Process-wide singleton over the current RemoteDesktopJni. The plugin is made on first use and
 * released by removeCurrentDesktopPlugin, so the next session gets a new one. The app hands in
 * its screenshot, notification and Bluetooth keyboard hooks; each may be null.
 */
public class DesktopPluginManager extends BasePluginManager {

    /**
     * Created lazily by getInstance under the class lock and kept for the life of the process.
     */
    private static DesktopPluginManager instance;

    private RemoteDesktopJni mJni;
    private Context mContext;
    private IScreenShotListener screenShotImpl;
    private INotificationListener notificationImpl;
    private IBluetoothListener bluetoothListener;

    private DesktopPluginManager() {
    }

    public static synchronized DesktopPluginManager getInstance() {
        if (instance == null) {
            instance = new DesktopPluginManager();
        }
        return instance;
    }

    /**
     * Keeps the application context and hands it to the plugin, which needs it for the clipboard.
     */
    public void initialize(Context context) {
        // Stores the application context rather than the caller's, so a finished Activity is not
        // held; a null context throws here.
        mContext = context.getApplicationContext();
        // Call initialize before anything that reaches getDesktopPlugin: a plugin built earlier
        // got no context, and this call does not give it one because mJni is already set.
        getDesktopPlugin();
    }

    public synchronized RemoteDesktopJni getDesktopPlugin() {
        if (mJni == null) {
            mJni = new RemoteDesktopJni();
            // Without a context the plugin is still created but skips initialize and setContext.
            if (mContext != null) {
                mJni.initialize(mContext);
                mJni.setContext(mContext);
            }
        }
        return mJni;
    }

    public synchronized void removeCurrentDesktopPlugin() {
        // Only drops the reference; nothing is cancelled or freed here, and the next forwarded
        // call builds a new plugin.
        mJni = null;
    }

    /**
     * Connects on the plugin's own pool; the status arrives through the connector listeners.
     */
    @Override
    public boolean connectPlugin(PluginParam param) {
        getDesktopPlugin().ConnectPlugin(param);
        // Always returns true; the real result comes later through the connector listeners.
        return true;
    }

    @Override
    public boolean cancelPlugin() {
        return getDesktopPlugin().CancelPlugin();
    }

    @Override
    public boolean addConnectorListener(JavaPlugin.IConnectorListener listener) {
        return getDesktopPlugin().addConnectorListener(listener);
    }

    @Override
    public boolean removeConnectorListener(JavaPlugin.IConnectorListener listener) {
        return getDesktopPlugin().removeConnectorListener(listener);
    }

    public boolean addListener(IRemoteDesktopListener listener) {
        return getDesktopPlugin().addListener(listener);
    }

    public void removeAllListener() {
        getDesktopPlugin().removeAllListener();
    }

    public void setOnYUVRenderListener(YUVRenderListener listener) {
        getDesktopPlugin().setOnYUVRenderListener(listener);
    }

    public boolean setControlMode() {
        return getDesktopPlugin().setControlMode();
    }

    public void resetNetworkDiagnosis() {
        getDesktopPlugin().resetNetworkDiagnosis();
    }

    public Point getDisplaySize() {
        return getDesktopPlugin().GetDisplaySize();
    }

    public boolean receiveImageData(boolean receive) {
        return getDesktopPlugin().ReceiveImageData(receive);
    }

    public void shutDownSurface() {
        getDesktopPlugin().shutDownSurface();
    }

    public boolean sendKeyUpDown(String key, int keyCode, boolean down) {
        // down picks the call: one key press sends true then false, giving SendKeyDown and then
        // SendKeyUp with the same key and code.
        return down ? getDesktopPlugin().SendKeyDown(key, keyCode) : getDesktopPlugin().SendKeyUp(key, keyCode);
    }

    public boolean restartRemote() {
        return getDesktopPlugin().RestartRemote();
    }

    public boolean shutdownRemote() {
        return getDesktopPlugin().ShutdownRemote();
    }

    public boolean rotateClientScreen() {
        return getDesktopPlugin().rotateClientScreen();
    }

    public IScreenShotListener getScreenShotImpl() {
        return screenShotImpl;
    }

    /**
     * Hooks are fields of the manager, not the plugin, so they persist across
     * removeCurrentDesktopPlugin; null is accepted.
     */
    public void setScreenShotImpl(IScreenShotListener screenShotImpl) {
        this.screenShotImpl = screenShotImpl;
    }

    public INotificationListener getNotificationImpl() {
        return notificationImpl;
    }

    public void setNotificationImpl(INotificationListener notificationImpl) {
        this.notificationImpl = notificationImpl;
    }

    public IBluetoothListener getBluetoothListener() {
        return bluetoothListener;
    }

    public void setBluetoothListener(IBluetoothListener bluetoothListener) {
        this.bluetoothListener = bluetoothListener;
    }
}
