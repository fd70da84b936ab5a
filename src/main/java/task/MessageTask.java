package task;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a message in a dialog on the given screen; run it on the UI thread.
 */
public final class MessageTask implements Runnable {
    private final Activity activity;
    private final String message;

    public MessageTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // Showing a dialog on a finishing activity can fail for lack of a valid window, so it is
        // skipped.
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
