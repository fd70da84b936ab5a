/*
 * Configures the shared DesktopPluginManager singleton with this app's notification, screenshot
 * and keyboard hooks, then starts a connection. It then waits for the connector status callback.
 * Status 3 passes the address and sound session on to RemoteActivity, and status 4 shows the
 * message and closes.
 */
package com.lanrolor.master.control.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.ToastUtils;
import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.plugin.JavaPlugin;
import com.lanrolor.master.control.base.BaseActivity;
import com.lanrolor.master.control.notification.ClipboardNotification;

import common.CommonUtils;

/**
 * The start: connects the desktop plugin with the host address and session given in its extras,
 * then opens RemoteActivity, which expects a connected plugin. A failed connection shows the
 * status and ends here.
 */
public class LauncherActivity extends BaseActivity implements JavaPlugin.IConnectorListener {
    /**
     * These extra keys are shared with RemoteActivity. The sound session is only passed on and
     * plays no part in the connect here.
     */
    public static final String EXTRA_ADDRESS = "DESKTOP_P2P_ADDRESS";
    public static final String EXTRA_SESSION = "DESKTOP_SESSION";
    public static final String EXTRA_SOUND_SESSION = "DESKTOP_SOUND_SESSION";

    private DesktopPluginManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = DesktopPluginManager.getInstance();
        // The application context is passed, and it outlives this activity.
        manager.initialize(getApplicationContext());
        manager.setNotificationImpl(new ClipboardNotification());
        manager.setScreenShotImpl(new ScreenShotSaver());
        manager.setBluetoothListener(new BluetoothKeyboardListener(getApplicationContext()));
        // The listener is registered before connectPlugin, so no status report can arrive before
        // it is in place.
        manager.addConnectorListener(this);
        PluginParam param = new PluginParam();
        param.setAddress(getIntent().getStringExtra(EXTRA_ADDRESS));
        param.setSession(getIntent().getStringExtra(EXTRA_SESSION));
        manager.connectPlugin(param);
    }

    @Override
    public void onStatusChanged(int status, int error) {
        // 3 and 4 match the connected and disconnected texts in CommonUtils.getStatusMessage. Any
        // other status is ignored, and the screen keeps waiting.
        if (status == 3) {
            // The listener is removed in both end states, so the singleton no longer calls back
            // into an activity that is finishing.
            manager.removeConnectorListener(this);
            Intent intent = new Intent(this, RemoteActivity.class);
            // The address is read again from this activity's own intent, which still holds the
            // extras it was started with.
            intent.putExtra(EXTRA_ADDRESS, getIntent().getStringExtra(EXTRA_ADDRESS));
            intent.putExtra(EXTRA_SOUND_SESSION, getIntent().getStringExtra(EXTRA_SOUND_SESSION));
            startActivity(intent);
            finish();
        } else if (status == 4) {
            manager.removeConnectorListener(this);
            ToastUtils.showShort(CommonUtils.getStatusMessage(status, error));
            finish();
        }
    }
}
