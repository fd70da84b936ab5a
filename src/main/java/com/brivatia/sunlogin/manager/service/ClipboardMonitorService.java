package com.brivatia.sunlogin.manager.service;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;

import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.manager.interfaces.INotificationListener;
import com.brivatia.sunlogin.manager.util.ClipboardUtils;

/**
 * Runs in the foreground while a remote desktop session is open, and hands each change of the
 * phone's clipboard to the desktop plugin, so the remote side can fetch the text.
 */
public class ClipboardMonitorService extends Service {

    private ClipboardManager clipboardManager;
    private final ClipboardManager.OnPrimaryClipChangedListener clipListener =
            () -> ClipboardUtils.asyncClipboard(DesktopPluginManager.getInstance(), this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        INotificationListener notification = DesktopPluginManager.getInstance().getNotificationImpl();
        if (notification != null) {
            notification.bindNotification(this, hashCode());
        }
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboardManager.addPrimaryClipChangedListener(clipListener);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
