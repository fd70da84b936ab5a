package app.remote.listener;

import callback.RemoteCallbacks;

import com.lanrolor.master.control.ui.activity.RemoteActivity;

/**
 * Only holds the activity for the callback interface; it adds no behaviour.
 */
public final class RemoteActivityHolder implements RemoteCallbacks.RemoteActivityCallback {
    public final RemoteActivity activity;

    public RemoteActivityHolder(RemoteActivity activity) {
        this.activity = activity;
    }
}
