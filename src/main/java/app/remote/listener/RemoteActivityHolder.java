/*
 * Implements the remote-activity callback by toggling the activity's two popup views. Whichever
 * popup is requested becomes visible, and the other is hidden first.
 */
package app.remote.listener;

import android.view.View;

import callback.RemoteCallbacks;

import com.lanrolor.master.control.ui.activity.RemoteActivity;

/**
 * Opens the activity's control and menu popups for the floating button, one at a time.
 */
public final class RemoteActivityHolder implements RemoteCallbacks.RemoteActivityCallback {
    public final RemoteActivity activity;

    public RemoteActivityHolder(RemoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showControlPanel() {
        // INVISIBLE rather than GONE keeps the hidden popup's layout space, so showing one popup
        // does not reflow the other.
        activity.menuPopView.setVisibility(View.INVISIBLE);
        activity.controlPopView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMenu() {
        activity.controlPopView.setVisibility(View.INVISIBLE);
        activity.menuPopView.setVisibility(View.VISIBLE);
    }
}
