package app.remote.listener;

import android.view.ViewTreeObserver;

import com.lanrolor.master.control.ui.activity.RemoteActivity;

public final class FullscreenLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final RemoteActivity activity;

    public FullscreenLayoutListener(RemoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        RemoteActivity activity = this.activity;
        // 5894 sets the immersive-sticky, fullscreen and hide-navigation flags along with their
        // layout-stable counterparts; reapplied on every layout so system bars stay hidden.
        activity.getWindow().getDecorView().setSystemUiVisibility(5894);
        // 1024 is FLAG_FULLSCREEN; -3 is PixelFormat.TRANSLUCENT.
        activity.getWindow().setFlags(1024, 1024);
        activity.getWindow().setFormat(-3);
    }
}
