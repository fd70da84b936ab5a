/*
 * Holds a native desktop session handle given to its constructor and offers a static lookup that
 * maps the device's current screen orientation to the desktop orientation enum.
 */
package com.brivatia.sunlogin.manager.util;

import android.content.Context;
import android.content.res.Configuration;

import com.brivatia.sunlogin.manager.entity.DesktopFunction;
import com.brivatia.sunlogin.plugin.remotedesktop.RemoteDesktopJni;

public class RemoteDesktopUtils {
    private RemoteDesktopJni jni;

    public RemoteDesktopUtils(RemoteDesktopJni jni) {
        this.jni = jni;
    }


    /**
     * 获取当前屏幕的方向.
     */
    public static DesktopFunction.Orientation getOrientation(Context context) {
        // Only landscape maps to HORIZONTAL; portrait, square and undefined configurations all
        // become VERTICAL.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return DesktopFunction.Orientation.HORIZONTAL;
        } else {
            return DesktopFunction.Orientation.VERTICAL;
        }
    }
}
