package com.lanrolor.master.control.ui.activity;

import android.content.Intent;

import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.stub.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import common.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() {
        Engine.reset();
        DesktopPluginManager.getInstance().removeCurrentDesktopPlugin();
    }

    @Test
    public void connectedPluginOpensTheRemoteScreen() {
        Intent next = Launch.start("host", "desktop", "sound");
        assertEquals(RemoteActivity.class.getName(), next.getComponent().getClassName());
        // RemoteActivityTest builds its intent with these same extra keys when it opens the screen
        // without the launcher.
        assertEquals("host", next.getStringExtra("DESKTOP_P2P_ADDRESS"));
        assertEquals("sound", next.getStringExtra("DESKTOP_SOUND_SESSION"));
        assertTrue(DesktopPluginManager.getInstance().getDesktopPlugin().isConnected());
    }

    @Test
    public void refusedConnectionShowsTheStatusAndOpensNothing() {
        assertNull(Launch.start("", "desktop", "sound"));
        assertEquals(CommonUtils.getStatusMessage(4, 10), ShadowToast.getTextOfLatestToast());
    }
}
