package com.brivatia.sunlogin.manager.util;

import android.content.Context;

import com.brivatia.sunlogin.plugin.PluginUtil;

/**
 * Display sizes in px from the context's resources.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * Converts dp to px with the context's display density; same as PluginUtil.dp2px.
     */
    public static int dp2px(int dp, Context context) {
        return PluginUtil.dp2px(dp, context);
    }

    /**
     * Screen width in px from the resources' DisplayMetrics. PluginUtil's version asks the
     * WindowManager's default display instead, which can differ (e.g. in multi-window).
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in px from the resources' DisplayMetrics.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
