/*
 * Checks that CompressionBuild turns mode choices into engine calls, comparing the whole log in
 * order. The max-fps test first feeds a reported limit in through the engine thread, then expects
 * the requested rate to be capped by it.
 */
package com.brivatia.sunlogin.plugin.remotedesktop;

import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.stub.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CompressionBuildTest {
    private DesktopPluginManager manager;

    @Before
    public void setUp() {
        manager = DesktopPluginManager.getInstance();
        manager.removeCurrentDesktopPlugin();
        manager.getDesktopPlugin();
        // The reset comes after getDesktopPlugin, so lines logged while the plugin is set up are
        // cleared and each exact comparison sees only the test's own calls.
        Engine.reset();
    }

    @Test
    public void workModeDesktopModeAndSpeedCrfReachEngine() {
        CompressionBuild.setCompressMode(CompressionModeConfig.MODE_WORK, manager);
        CompressionBuild.setCompressDesktopMode(manager.getDesktopPlugin());
        CompressionBuild.setRemoteCrfMode(CompressionModeConfig.REMOTE_CRF_MODE.MODE_SPEED, manager.getDesktopPlugin());
        // Equality on the full list pins both order and count: MODE_WORK alone produces the first
        // two lines.
        assertEquals(asList("SetCompression 9 15 1", "SetDesktopFps 30", "SetDesktopMode 1", "SetRemoteCrf 35 40 38"),
                Engine.lines());
    }

    @Test
    public void desktopModeWithoutPluginFallsBackToEntertainment() {
        // With a null plugin no engine call can be made, so the static currentMode falls back to
        // MODE_ENT.
        CompressionBuild.setCompressDesktopMode(null);
        assertEquals(CompressionModeConfig.MODE_ENT, CompressionBuild.currentMode);
    }

    @Test
    public void reportedMaxFpsCapsTheRequestedFps() {
        RemoteDesktopJni jni = manager.getDesktopPlugin();
        // The report is delivered by reflection on the engine thread, as the engine would deliver
        // it, and settled before the mode is set so the limit is already known.
        Engine.post(() -> ReflectionHelpers.callInstanceMethod(jni, "jniOnReportMaxFps",
                ClassParameter.from(int.class, 20)));
        Engine.settle();
        // 60 fps is requested, but the reported maximum is 20, so the engine receives SetRemoteFps
        // 20.
        CompressionBuild.setCompressMode(CompressionModeConfig.MODE_SMOOTH, manager, 60);
        assertEquals(asList("SetCompressionParam layer=1;encoding=3;format=1;", "SetRemoteFps 20 true"),
                Engine.lines());
    }
}
