package com.lanrolor.master.control.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.plugin.remotedesktop.RemoteDesktopJni;
import com.brivatia.sunlogin.stub.Engine;
import com.lanrolor.master.control.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {
    /**
     * A mask for one window flag: ANDing the window's flags with it gives 0 when keep-screen-on is
     * cleared and KEEP_ON when it is set.
     */
    private static final int KEEP_ON = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    /**
     * The controller is kept so that tests can drive pause, resume and destroy after open.
     */
    private ActivityController<RemoteActivity> controller;
    private RemoteActivity activity;

    @Before
    public void setUp() {
        Engine.reset();
        DesktopPluginManager.getInstance().removeCurrentDesktopPlugin();
    }

    /**
     * Connects the desktop plugin as the launcher does, then opens the screen with the address
     * and, when given, the sound session.
     */
    private void open(String soundSession) {
        DesktopPluginManager manager = DesktopPluginManager.getInstance();
        // The manager gets the application before connectPlugin is called.
        manager.initialize(RuntimeEnvironment.getApplication());
        PluginParam param = new PluginParam();
        param.setAddress("host");
        param.setSession("desktop");
        manager.connectPlugin(param);
        // The connection is reported from the engine thread, so the test waits for it before
        // building the screen, which expects a connected plugin.
        assertTrue(Engine.await(manager.getDesktopPlugin()::isConnected));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteActivity.class)
                .putExtra("DESKTOP_P2P_ADDRESS", "host").putExtra("DESKTOP_SOUND_SESSION", soundSession);
        // setup() runs create, start, postCreate, resume and visible, so the views are laid out
        // and their sizes are known.
        controller = Robolectric.buildActivity(RemoteActivity.class, intent).setup();
        activity = controller.get();
        Engine.settle();
    }

    private int dp(int dp) {
        // Converts dp to pixels at the test display's density. For example, at density 1.5, 448 dp
        // rounds to 672 px.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    private void tapFloating(boolean top) {
        View floating = activity.floatingButton;
        // The floating button is two stacked cells: with a height of 100 px, a tap at y 25 hits
        // the top cell and a tap at y 75 hits the bottom one.
        float y = top ? floating.getHeight() / 4f : floating.getHeight() * 3 / 4f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private static int indexOf(String line) {
        // Returns the first matching line, or -1 when it is absent, which the ordering checks
        // below rely on.
        return Engine.lines().indexOf(line);
    }

    @Test
    public void opensWithTheVoiceRowOnlyWhenBothExtrasAreSet() {
        open("sound");
        assertTrue(Engine.lines().containsAll(List.of("SetControlMode 1 0", "ResetNetworkDiagnosis",
                "ReceiveImageData true")));
        View row = activity.controlPopView.findViewById(R.id.ll_android_menu_third);
        assertEquals(View.VISIBLE, row.getVisibility());
        // The popup is 448 dp tall with the voice row and 356 dp without it, a difference of 92
        // dp.
        assertEquals(dp(448), activity.controlPopView.getLayoutParams().height);

        // The second open does not reset the log or the manager, so only the rebuilt popup's views
        // are checked here.
        open(null);
        row = activity.controlPopView.findViewById(R.id.ll_android_menu_third);
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(dp(356), activity.controlPopView.getLayoutParams().height);
    }

    @Test
    public void floatingCellsShowThePopupsAndBackClosesThemBeforeTearingDown() {
        open("sound");
        tapFloating(true);
        assertTrue(activity.controlPopView.isShown());
        assertFalse(activity.menuPopView.isShown());
        tapFloating(false);
        assertTrue(activity.menuPopView.isShown());
        assertFalse(activity.controlPopView.isShown());

        // The first back only closes the open popup; the activity stays open and no
        // DisconnectPlugin line has been logged yet.
        activity.onBackPressed();
        assertFalse(activity.menuPopView.isShown());
        assertFalse(activity.isFinishing());
        assertEquals(-1, indexOf("DisconnectPlugin"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(indexOf("DisconnectPlugin") >= 0);
        // ShutDownSurface is logged only once the activity is destroyed, not when it finishes.
        controller.pause().stop().destroy();
        assertTrue(indexOf("ShutDownSurface") >= 0);
    }

    @Test
    public void functionKeyGoesDownThenUp() {
        open("sound");
        activity.homeView.performClick();
        int down = indexOf("SendKeyDown F1 0");
        assertTrue(down >= 0);
        // The key-up must be the very next line after the key-down, with no other call between
        // them.
        assertEquals(down + 1, indexOf("SendKeyUp F1 0"));
    }

    @Test
    public void restartReachesTheEngineToastsAndLeaves() {
        open("sound");
        activity.restartView.performClick();
        assertTrue(indexOf("RestartRemote") >= 0);
        assertEquals(activity.getString(R.string.restart_sended), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voiceRowConnectsOnceAndTogglesItsLabel() {
        open("sound");
        activity.voiceViewGroup.performClick();
        assertTrue(activity.voiceCheckBox.isChecked());
        assertEquals(activity.getString(R.string.desktop_close_sound), activity.voiceLabel.getText().toString());
        activity.voiceViewGroup.performClick();
        assertFalse(activity.voiceCheckBox.isChecked());
        assertEquals(activity.getString(R.string.desktop_open_sound), activity.voiceLabel.getText().toString());
        // Two clicks toggle sound on and off, but the sound session is connected only once.
        assertEquals(1, Collections.frequency(Engine.lines(), "ConnectPlugin host sound false"));
        // indexOf returns -1 when a line is absent: a missing Stop fails this check, but a missing
        // Start would pass it, so the next line checks that Start is there.
        assertTrue(Engine.lines().indexOf("StartCaptureRemoteSound") < Engine.lines().indexOf("StopCaptureRemoteSound"));
        assertTrue(Engine.lines().contains("StartCaptureRemoteSound"));
    }

    @Test
    public void disconnectFromTheEngineToastsAndFinishes() {
        open("sound");
        RemoteDesktopJni plugin = DesktopPluginManager.getInstance().getDesktopPlugin();
        // The disconnect event arrives on the engine thread, as it would from the engine, so await
        // runs the main looper until the activity finishes.
        Engine.post(() -> plugin.jniCallOnConnectorOnEvent(4, 7));
        assertTrue(Engine.await(activity::isFinishing));
        assertEquals("连接已断开（错误码 7）", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // After destroy, a second event must not show a new toast, so the latest toast still
        // carries code 7, not 8.
        Engine.post(() -> plugin.jniCallOnConnectorOnEvent(4, 8));
        Engine.settle();
        assertEquals("连接已断开（错误码 7）", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseAndResumeTurnImageDataOffAndOn() {
        open("sound");
        controller.pause();
        List<String> lines = Engine.lines();
        // Pausing stops image data as the last call and clears keep-screen-on.
        assertEquals("ReceiveImageData false", lines.get(lines.size() - 1));
        assertEquals(0, activity.getWindow().getAttributes().flags & KEEP_ON);
        controller.resume();
        lines = Engine.lines();
        // Resuming asks for image data again as the last call and sets keep-screen-on again.
        assertEquals("ReceiveImageData true", lines.get(lines.size() - 1));
        assertEquals(KEEP_ON, activity.getWindow().getAttributes().flags & KEEP_ON);
    }
}
