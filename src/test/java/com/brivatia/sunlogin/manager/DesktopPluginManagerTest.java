package com.brivatia.sunlogin.manager;

import android.graphics.Point;

import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.plugin.JavaPlugin;
import com.brivatia.sunlogin.stub.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.DesktopListenerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DesktopPluginManagerTest {
    private final List<Integer> statuses = new ArrayList<>();
    private final JavaPlugin.IConnectorListener listener = (status, error) -> statuses.add(status);
    private DesktopPluginManager manager;

    @Before
    public void setUp() {
        Engine.reset();
        manager = DesktopPluginManager.getInstance();
        manager.removeCurrentDesktopPlugin();
        manager.initialize(RuntimeEnvironment.getApplication());
        manager.addConnectorListener(listener);
    }

    private static PluginParam param(String address, String session) {
        PluginParam param = new PluginParam();
        param.setAddress(address);
        param.setSession(session);
        return param;
    }

    private void connect() {
        manager.connectPlugin(param("host", "session"));
        assertTrue(Engine.await(() -> statuses.contains(3)));
    }

    @Test
    public void connectReportsStatusToConnectorListeners() {
        connect();
        assertTrue(manager.getDesktopPlugin().isConnected());

        manager.removeCurrentDesktopPlugin();
        manager.addConnectorListener(listener);
        manager.connectPlugin(param("host", ""));
        assertTrue(Engine.await(() -> statuses.contains(4)));
        assertFalse(manager.getDesktopPlugin().isConnected());
    }

    @Test
    public void appCredentialsSignTheSession() throws Exception {
        PluginParam param = param("host", "session");
        param.setAppId("app");
        param.setAppKey("key");
        assertTrue(new SoundPluginManager().connectPlugin(param));

        // "ConnectPlugin host <session> <kcp>", the session being s:[OPENID]:id:r8:md5
        String[] session = Engine.lines().get(1).split(" ")[2].split(":");
        assertEquals(Arrays.asList("session", "[OPENID]", "app"), Arrays.asList(session).subList(0, 3));
        assertEquals(8, session[3].length());
        String encrypted = ReflectionHelpers.callInstanceMethod(manager.getDesktopPlugin(), "nativeEncryptDES",
                ClassParameter.from(String.class, "app*slsdk*key"), ClassParameter.from(String.class, "app"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((encrypted + session[3]).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), session[4]);
    }

    @Test
    public void keyReachesTheEngineDownThenUp() {
        connect();
        manager.sendKeyUpDown("F5", 0, true);
        manager.sendKeyUpDown("F5", 0, false);
        assertEquals(Arrays.asList("SendKeyDown F5 0", "SendKeyUp F5 0"),
                Engine.lines().subList(Engine.lines().size() - 2, Engine.lines().size()));
    }

    @Test
    public void displayChangeReachesListenersAsWidthAndHeight() {
        List<Point> sizes = new ArrayList<>();
        manager.addListener(new DesktopListenerAdapter() {
            @Override
            public int onDisplayChanged(int width, int height, int direction) {
                sizes.add(new Point(width, height));
                return 0;
            }
        });
        connect();
        manager.receiveImageData(true);
        assertTrue(Engine.await(() -> !sizes.isEmpty()));
        assertEquals(new Point(1280, 720), sizes.get(0));

        manager.rotateClientScreen();
        assertTrue(Engine.await(() -> sizes.size() > 1));
        assertEquals(new Point(720, 1280), sizes.get(1));
    }
}
