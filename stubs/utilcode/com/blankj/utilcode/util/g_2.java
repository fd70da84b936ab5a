package com.blankj.utilcode.util;

/**
 * Stand-in for the string-resource helper of a shrunk copy of a utility library (obfuscated class
 * g_2, method a): the resource's string formatted with its arguments.
 */
public final class g_2 {

    private g_2() {
    }

    public static String a(int resId, Object[] args) {
        return ToastUtils.app().getString(resId, args);
    }
}
