/*
 * Supplies the foreground notification for a service that the plugin manager runs, and reports
 * whether the app may post notifications. bindNotification builds a low-importance ongoing
 * notification and moves the given service to the foreground under the caller's id. changeUse is
 * the permission check.
 */
package com.lanrolor.master.control.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.brivatia.commonutils.utils.BuildConfig;
import com.brivatia.sunlogin.manager.interfaces.INotificationListener;

/**
 * The app's notification for the clipboard sync: the sync runs only while the app may post it,
 * and its service shows it while in the foreground.
 */
public class ClipboardNotification implements INotificationListener {
    private static final String CHANNEL_ID = "clipboard_sync";

    @Override
    public void bindNotification(Service service, int callHashCode) {
        Notification.Builder builder;
        // On the hasOreo branch, the notification must name a channel, so the channel is created
        // first. Creating it again with the same id does not add a second channel. The other
        // branch uses the builder that takes no channel.
        if (BuildConfig.hasOreo()) {
            NotificationManager manager = service.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "剪贴板同步",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("远程控制")
                .setContentText("正在同步剪贴板")
                .setOngoing(true)
                .build();
        // callHashCode also serves as the notification id, so a later call with the same id
        // replaces this notification instead of adding a new one.
        service.startForeground(callHashCode, notification);
    }

    @Override
    public boolean changeUse(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager counts as notifications not allowed.
        return manager != null && manager.areNotificationsEnabled();
    }
}
