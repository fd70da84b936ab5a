package support;

import android.view.View;

public class ViewHelper {
    private static final long FAST_CLICK_WINDOW_MS = 500;
    private static int lastClickId;
    private static long lastClickTime;

    /**
     * The descendant of parent with the given id, or null when there is none.
     */
    public static View findChildViewById(View parent, int id) {
        return parent == null ? null : parent.findViewById(id);
    }

    /**
     * True for a second tap on the same view inside the fast-click window.
     */
    public static boolean isFastClick(int id) {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first call is never fast.
        boolean fast = id == lastClickId && now - lastClickTime < FAST_CLICK_WINDOW_MS;
        // Updated even on a fast tap, so taps under 500 ms apart keep counting as fast.
        lastClickId = id;
        lastClickTime = now;
        return fast;
    }
}
