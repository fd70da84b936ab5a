package com.blankj.utilcode.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for the toast helper of a shrunk copy of a utility library, whose method names were
 * obfuscated to a, b and c. The served library has none of these names, so this small replacement
 * shows a real Toast on the main thread with the application's context.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    /**
     * Shows the text for the given Toast duration.
     */
    public static void a(CharSequence text, int duration) {
        Runnable show = () -> Toast.makeText(app(), text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Shows a string resource, short.
     */
    public static void b(int stringRes) {
        a(app().getText(stringRes), Toast.LENGTH_SHORT);
    }

    /**
     * Shows the text, short.
     */
    public static void c(CharSequence text) {
        a(text, Toast.LENGTH_SHORT);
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
