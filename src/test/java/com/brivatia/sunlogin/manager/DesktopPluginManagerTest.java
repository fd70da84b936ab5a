/*
 * Robolectric tests that drive DesktopPluginManager and its RemoteDesktopJni against the Engine
 * stub. They check which lines the engine receives and which callbacks come back. setUp resets the
 * stub and the singleton manager, then registers a listener that records every connector status.
 * Callbacks arrive asynchronously, so the tests poll with Engine.await and Engine.settle before
 * asserting.
 */
package com.brivatia.sunlogin.manager;

import android.graphics.Point;
import android.os.Looper;

import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.plugin.JavaPlugin;
import com.brivatia.sunlogin.plugin.remotedesktop.DSPSetting;
import com.brivatia.sunlogin.plugin.remotedesktop.RemoteDesktopJni;
import com.brivatia.sunlogin.plugin.remotedesktop.UserItem;
import com.brivatia.sunlogin.stub.Engine;
import com.brivatia.sunlogin.stub.ShadowRemoteDesktopJni;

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
import java.util.Collections;
import java.util.List;

import base.DesktopListenerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DesktopPluginManagerTest {
    /**
     * Records every status the connector listener hears, in order; connect() waits for a 3 in this
     * list.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private final JavaPlugin.IConnectorListener listener = (status, error) -> statuses.add(status);
    private DesktopPluginManager manager;

    @Before
    public void setUp() {
        Engine.reset();
        manager = DesktopPluginManager.getInstance();
        // The manager is a singleton that outlives each test, so the previous test's plugin is
        // removed before initialize. The stub is reset first, so its line log starts empty.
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
        // Status 3 means connected. The result of await is asserted, so a status that never
        // arrives fails the test.
        assertTrue(Engine.await(() -> statuses.contains(3)));
    }

    @Test
    public void connectReportsStatusToConnectorListeners() {
        connect();
        assertTrue(manager.getDesktopPlugin().isConnected());

        // The listener is added again after the plugin is removed and before the second connect.
        // An empty session must then lead to status 4 and leave the plugin unconnected.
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
        // The connect reports success directly. The line it sends to the engine is then looked up
        // in Engine's log.
        assertTrue(new SoundPluginManager().connectPlugin(param));

        // "ConnectPlugin host <session> <kcp>", the session being s:[OPENID]:id:r8:md5
        String connectLine = Engine.lines().stream().filter(l -> l.startsWith("ConnectPlugin")).findFirst().get();
        // The third space-separated token is the session, which splits on colons into five parts.
        String[] session = connectLine.split(" ")[2].split(":");
        assertEquals(Arrays.asList("session", "[OPENID]", "app"), Arrays.asList(session).subList(0, 3));
        // The fourth part is an 8-character value that the test does not fix; it is only fed into
        // the digest below.
        assertEquals(8, session[3].length());
        // The native DES helper is called by reflection with app*slsdk*key and app, giving the
        // encrypted text the signature is built on.
        String encrypted = ReflectionHelpers.callInstanceMethod(manager.getDesktopPlugin(), "nativeEncryptDES",
                ClassParameter.from(String.class, "app*slsdk*key"), ClassParameter.from(String.class, "app"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((encrypted + session[3]).getBytes(StandardCharsets.UTF_8));
        // The fifth part must equal the lowercase hex MD5 of the encrypted text followed by the
        // fourth part. %032x keeps the leading zeros that BigInteger would drop.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), session[4]);
    }

    @Test
    public void keyReachesTheEngineDownThenUp() {
        connect();
        manager.sendKeyUpDown("F5", 0, true);
        manager.sendKeyUpDown("F5", 0, false);
        // Only the last two engine lines are compared, so earlier connect traffic does not matter.
        assertEquals(Arrays.asList("SendKeyDown F5 0", "SendKeyUp F5 0"),
                Engine.lines().subList(Engine.lines().size() - 2, Engine.lines().size()));
    }

    @Test
    public void doubleClickInRelativeModeActsWherePointerIs() {
        RemoteDesktopJni jni = manager.getDesktopPlugin();
        // In relative mode, the engine must receive -1 -1 instead of the given 10 and 20.
        jni.setRelativeMode(true);
        assertTrue(jni.SendMouseLBDblclk("u", 10, 20, false));
        List<String> lines = Engine.lines();
        assertEquals("SendMouseLBDblclk -1 -1", lines.get(lines.size() - 1));
    }

    @Test
    public void hostSwitchReachesListenersOnMainThread() {
        List<String> heard = new ArrayList<>();
        manager.addListener(new DesktopListenerAdapter() {
            @Override
            public void onSwitchHostEvent(int switchID, int screenNumber) {
                heard.add(switchID + " " + screenNumber + " " + Looper.getMainLooper().isCurrentThread());
            }
        });
        RemoteDesktopJni jni = manager.getDesktopPlugin();
        // The native callback is raised from the engine's thread. The listener records whether it
        // ran on the main looper, and the assertion requires that it did.
        Engine.post(() -> ReflectionHelpers.callInstanceMethod(jni, "jniCallOnSwitchHostEvent",
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 2)));
        assertTrue(Engine.await(() -> !heard.isEmpty()));
        assertEquals(Collections.singletonList("1 2 true"), heard);
    }

    @Test
    public void displayChangeReachesListenersAsWidthAndHeight() {
        List<Point> sizes = new ArrayList<>();
        manager.addListener(new DesktopListenerAdapter() {
            @Override
            public int onDisplayChanged(int width, int height, int screen) {
                sizes.add(new Point(width, height));
                return 0;
            }
        });
        connect();
        manager.receiveImageData(true);
        assertTrue(Engine.await(() -> !sizes.isEmpty()));
        // The stub's first display is 1280x720; rotating the client screen must swap width and
        // height.
        assertEquals(new Point(1280, 720), sizes.get(0));

        manager.rotateClientScreen();
        assertTrue(Engine.await(() -> sizes.size() > 1));
        assertEquals(new Point(720, 1280), sizes.get(1));
    }

    @Test
    public void hostAnswersReachTheirListeners() {
        connect();
        RemoteDesktopJni jni = manager.getDesktopPlugin();
        List<String> heard = new ArrayList<>();
        jni.addOnGetSupportBlackScreenListener(support -> heard.add("support " + support));
        jni.addOnGetBlackScreenListener(black -> heard.add("black " + black));
        jni.addListener(10, (RemoteDesktopJni.OnKvmSetParamResListener) result -> heard.add("kvm set " + result));
        // Host answer listeners are registered under the numeric keys 10, 11, 12 and 15, each cast
        // to its matching interface. The query answer joins seven values and must echo 1 to 7 from
        // kvmSetParam.
        jni.addListener(11, (RemoteDesktopJni.OnKvmQueryParamResListener) (h, v, r, g, b, light, contrast, mode) ->
                heard.add("kvm " + h + v + r + g + b + light + contrast));
        jni.addListener(12, (RemoteDesktopJni.OnKvmQueryPerpheralResListener) (keyboard, mouse) ->
                heard.add("peripheral " + keyboard + " " + mouse));
        jni.addListener(15, (RemoteDesktopJni.OnEnumUserListener) () -> heard.add("users"));
        // The stub reads its user list from this property. It is cleared in finally so that later
        // tests see no users.
        System.setProperty("engine.users", "ann,bob");
        try {
            jni.getSupportBlackScreen();
            jni.enableBlackScreen(true);
            jni.kvmSetParam(1, 2, 3, 4, 5, 6, 7);
            jni.kvmQueryParam();
            jni.kvmQueryPerpheral();
            assertTrue(jni.SwitchUser("bob", 0));
            // eve is not in the list, so switching to her must fail.
            assertFalse(jni.SwitchUser("eve", 0));
            UserItem[] users = jni.EnumUsers();
            // Six answers are expected, one per listener registered above. The two SwitchUser
            // calls add none.
            assertTrue(Engine.await(() -> heard.size() == 6));
            assertEquals(Arrays.asList("support true", "black true", "kvm set 0", "kvm 1234567", "peripheral 1 1",
                    "users"), heard);
            assertEquals("bob", users[1].getUsername());
            assertEquals(2, jni.GetConsoleID());
            assertTrue(jni.isBlackScreen());
        } finally {
            System.clearProperty("engine.users");
        }
    }

    @Test
    public void screenAndDisplayChangesReachDesktopListeners() {
        List<String> events = new ArrayList<>();
        manager.addListener(new DesktopListenerAdapter() {
            @Override
            public int onDisplayChanged(int width, int height, int screen) {
                events.add(width + "x" + height + " on " + screen);
                return 0;
            }

            @Override
            public int onSwitchScreenEvent(int screen) {
                events.add("screen " + screen);
                return 0;
            }
        });
        // With two remote screens, SwitchScreen(2) succeeds and SwitchScreen(3) fails.
        System.setProperty("engine.screens", "2");
        try {
            connect();
            RemoteDesktopJni jni = manager.getDesktopPlugin();
            manager.receiveImageData(true);
            // settle lets the pending callbacks run before the next step, so the recorded events
            // keep their order.
            Engine.settle();
            assertTrue(jni.SwitchScreen(2));
            assertFalse(jni.SwitchScreen(3));
            Engine.settle();
            // EnumDisplaySetting is called twice: with null it returns the count, and with the
            // array it fills the modes. The last mode is then used.
            DSPSetting[] modes = new DSPSetting[jni.EnumDisplaySetting(null)];
            jni.EnumDisplaySetting(modes);
            DSPSetting mode = modes[modes.length - 1];
            assertTrue(jni.ChangeDisplaySetting(mode.getWidth(), mode.getHeight(), mode.getColor()));
            // 1000x1000 is not one of the modes, so the change must be refused.
            assertFalse(jni.ChangeDisplaySetting(1000, 1000, 32));
            Engine.settle();
            String size = mode.getWidth() + "x" + mode.getHeight();
            // The expected events are the first frame on screen 1, the switch, the first frame on
            // screen 2, and then the new mode on screen 2.
            assertEquals(Arrays.asList("1280x720 on 1", "screen 2", "1280x720 on 2", size + " on 2"), events);
            assertEquals(2, jni.getScreenIndex());
            assertEquals(mode.getWidth(), jni.GetCurDisplaySetting().getWidth());
            assertEquals(new Point(mode.getWidth(), mode.getHeight()), manager.getDisplaySize());
            int frames = ShadowRemoteDesktopJni.FRAMES_PER_UPDATE;
            // Three display updates each produce FRAMES_PER_UPDATE frames.
            assertEquals(3 * frames, jni.getTotalFrame());
            // Flow counts 1.5 per pixel per frame, over two updates at 1280x720 and one at the new
            // mode. For example, with one frame per update and an 800x600 mode,
            // (2*921600+480000)*3/2 gives 3484800.
            assertEquals(frames * (2 * 1280 * 720 + mode.getWidth() * mode.getHeight()) * 3 / 2, jni.getTotalFlow());
        } finally {
            System.clearProperty("engine.screens");
        }
    }

    @Test
    public void pluginStopListenerHearsTheDisconnect() {
        connect();
        List<String> stops = new ArrayList<>();
        manager.getDesktopPlugin().setOnPluginStopListener(() -> stops.add("stop"));
        // Cancelling must reach the stop listener that was set on the plugin just before.
        manager.cancelPlugin();
        assertTrue(Engine.await(() -> !stops.isEmpty()));
    }
}
