package com.lanrolor.master.control.ui.activity;

import android.app.Application;
import android.content.Intent;

import com.brivatia.sunlogin.stub.Engine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person does: the launcher with these extras connects through the engine
 * stand-in and finishes.
 */
public final class Launch {
    private Launch() {
    }

    /**
     * The intent with which the launcher opened RemoteActivity, or null when it opened nothing.
     */
    public static Intent start(String address, String session, String soundSession) {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, LauncherActivity.class)
                .putExtra(LauncherActivity.EXTRA_ADDRESS, address)
                .putExtra(LauncherActivity.EXTRA_SESSION, session)
                .putExtra(LauncherActivity.EXTRA_SOUND_SESSION, soundSession);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, start).setup().get();
        // The launcher finishes only after the connection attempt. await keeps the main looper and
        // the engine running until then, for up to five seconds.
        if (!Engine.await(launcher::isFinishing)) {
            throw new AssertionError("the launcher did not finish");
        }
        // Null when the launcher started no activity, as when the connection is refused.
        return shadowOf(app).getNextStartedActivity();
    }
}
