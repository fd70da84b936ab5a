package com.brivatia.sunlogin.manager.util;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;

import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.manager.service.ClipboardMonitorService;
import com.brivatia.sunlogin.stub.Engine;
import com.brivatia.sunlogin.stub.ShadowRemoteDesktopJni;
import com.lanrolor.master.control.ui.activity.Launch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher connects the desktop plugin, which starts the clipboard monitor; Robolectric only
 * records the start, so the service is built from the recorded intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardUtilsTest {
    private Application app;
    private ClipboardManager clipboard;

    @Before
    public void setUp() {
        Engine.reset();
        app = RuntimeEnvironment.getApplication();
        clipboard = app.getSystemService(ClipboardManager.class);
        // The manager is a shared instance, so a plugin left by an earlier test is dropped first
        // and Launch.start connects a new one.
        DesktopPluginManager.getInstance().removeCurrentDesktopPlugin();
        Launch.start("host.example", "desktop-session", null);
        // Taking the next recorded start and checking its class proves that the launch is what
        // asked for the monitor service.
        Intent monitor = shadowOf(app).getNextStartedService();
        assertEquals(ClipboardMonitorService.class.getName(), monitor.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as the system would for a first start.
        ClipboardMonitorService service = Robolectric.buildService(ClipboardMonitorService.class, monitor)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void phoneCopyReachesEngine() {
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "phone text"));
        // The copy reaches the engine through the monitor and its threads, so await keeps the main
        // looper running and polls the log for up to five seconds.
        assertTrue(Engine.await(() -> Engine.lines().contains("ClipboardText phone text")));
    }

    @Test
    public void remoteCopyLandsOnPhoneAndIsNotSentBack() {
        ShadowRemoteDesktopJni.remoteCopies(DesktopPluginManager.getInstance().getDesktopPlugin(), "remote text");
        assertTrue(Engine.await(() -> "remote text".equals(ClipboardUtils.getClipboardText(app))));
        // Settling first lets any echo of the remote copy reach the log, so the check below can't
        // pass just because the echo is still on its way.
        Engine.settle();
        assertFalse(Engine.lines().toString().contains("ClipChanged"));
    }
}
