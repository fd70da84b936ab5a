/*
 * Reapplies fullscreen window settings to the remote activity whenever its view tree finishes a
 * layout pass. The system UI visibility, the fullscreen flag and the translucent pixel format are
 * therefore restored after any layout change that alters them.
 */
package app.remote.listener;

import android.graphics.PixelFormat;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.lanrolor.master.control.ui.activity.RemoteActivity;

public final class FullscreenLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final RemoteActivity activity;

    public FullscreenLayoutListener(RemoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        RemoteActivity activity = this.activity;
        activity.getWindow().getDecorView().setSystemUiVisibility(5894);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }
}
