package com.blankj.utilcode.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A small stand-in for com.blankj:utilcodex's ToastUtils (the real library needs androidx.core,
 * which can't be had here): showShort and showLong show a real Toast on the main thread with the
 * application's context.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    /**
     * Shows the text, short.
     */
    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a string resource, short.
     */
    public static void showShort(int resId) {
        show(app().getText(resId), Toast.LENGTH_SHORT);
    }

    /**
     * Shows the text, long.
     */
    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    /**
     * Shows the text for the given Toast duration.
     */
    private static void show(CharSequence text, int duration) {
        // Each call shows a new Toast without cancelling the last one, unlike utilcodex, which
        // cancels it first.
        Runnable show = () -> Toast.makeText(app(), text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * The running application, as the library finds it.
     */
    static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
