package com.blankj.utilcode.util;

/**
 * A small stand-in for com.blankj:utilcodex's StringUtils (the real library needs androidx.core,
 * which can't be had here): getString gives the resource's string formatted with its arguments.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String getString(int id, Object... formatArgs) {
        // A missing resource id throws here; utilcodex returns String.valueOf(id) instead.
        return ToastUtils.app().getString(id, formatArgs);
    }
}
