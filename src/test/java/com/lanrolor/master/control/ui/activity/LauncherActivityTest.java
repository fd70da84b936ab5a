package com.lanrolor.master.control.ui.activity;

import android.content.Intent;

import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.stub.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import common.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() {
        Engine.reset();
        DesktopPluginManager.getInstance().removeCurrentDesktopPlugin();
    }

    private LauncherActivity launch(String address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra(LauncherActivity.EXTRA_ADDRESS, address)
                .putExtra(LauncherActivity.EXTRA_SESSION, "desktop")
                .putExtra(LauncherActivity.EXTRA_SOUND_SESSION, "sound");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        assertTrue(Engine.await(launcher::isFinishing));
        return launcher;
    }

    @Test
    public void connectedPluginOpensTheRemoteScreen() {
        Intent next = shadowOf(launch("host")).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("host", next.getStringExtra("DESKTOP_P2P_ADDRESS"));
        assertEquals("sound", next.getStringExtra("DESKTOP_SOUND_SESSION"));
        assertTrue(DesktopPluginManager.getInstance().getDesktopPlugin().isConnected());
    }

    @Test
    public void refusedConnectionShowsTheStatusAndOpensNothing() {
        assertNull(shadowOf(launch("")).getNextStartedActivity());
        assertEquals(CommonUtils.getStatusMessage(4, 10), ShadowToast.getTextOfLatestToast());
    }
}
