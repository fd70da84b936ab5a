/*
 * Callbacks that bind a notification to a service by a hash code, plus a boolean changeUse query
 * for a context.
 */
package com.brivatia.sunlogin.manager.interfaces;

import android.app.Service;
import android.content.Context;

public interface INotificationListener {
    void bindNotification(Service service,int callHashCode);

    boolean changeUse(Context context);
}
