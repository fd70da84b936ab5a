/*
 * These tests build RemoteActivity, take its mask layer and wait for the desktop rect. Then they
 * reset the stub Engine so that only the lines caused by input are recorded. The helpers
 * synthesize single touches on the real uptime clock and multi-finger events on their own clock,
 * and advance the main looper with idle. The tests assert the exact engine lines for taps,
 * multi-touch, keys, IME text, mouse-mode clicks and the wheel. They also check the desktop rect
 * after local zooming and panning, which sends nothing to the engine.
 */
package com.brivatia.sunlogin.manager.opengl;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.brivatia.desktop.R;
import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.stub.Engine;
import com.lanrolor.master.control.ui.activity.Launch;
import com.lanrolor.master.control.ui.activity.RemoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Input on the remote screen: the mask layer over a 480x800 view shows the 1280x720 remote desktop
 * at [0,265][480,535], so the view centre (240,400) is the remote's (640,360).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GlSurfaceMaskLayerTest {
    private GlSurfaceMaskLayer mask;
    /**
     * This event time belongs to multi(); it grows by 10 ms per event, so each gesture has
     * increasing timestamps.
     */
    private long time;

    @Before
    public void open() {
        Engine.reset();
        DesktopPluginManager.getInstance().removeCurrentDesktopPlugin();
        Intent next = Launch.start("host", "s", null);
        mask = Robolectric.buildActivity(RemoteActivity.class, next).setup().get().maskLayer;
        assertTrue(Engine.await(() -> !mask.mDesktopRect.isEmpty()));
        // This second reset drops the lines produced while the activity was starting.
        Engine.reset();
    }

    @Test
    public void tapReachesEngineAsTouchAtRemoteCoordinates() {
        // For the view centre (240,400), x = 240*1280/480 = 640 and y = (400-265)*720/270 =
        // 135*8/3 = 360.
        touch(MotionEvent.ACTION_DOWN, 240, 400);
        touch(MotionEvent.ACTION_UP, 240, 400);
        // The first field is 1 for the down and 0 for the up.
        assertEquals(Arrays.asList("SendSingleTouch 1 640 360 0", "SendSingleTouch 0 640 360 0"), Engine.lines());
    }

    @Test
    public void twoFingersReachEngineAsMultiTouchWithBothFingers() {
        // The fingers land at x 190 and 290, which map to 506 and 773 after truncation. Moving 50
        // px up to y 350 maps to (350-265)*8/3 = 226.
        pinch(100);
        assertEquals(Arrays.asList("SendSingleTouch 1 506 360 0",
                "SendMultiTouch 0:2@506,360 1:1@773,360",
                "SendMultiTouch 0:2@506,226 1:2@773,226",
                "SendMultiTouch 0:2@506,360 1:0@773,360",
                "SendSingleTouch 0 506 360 0"), Engine.lines());
    }

    @Test
    public void hardwareKeyboardMakesInputVisiblePassword() {
        // This is the input type expected when a hardware keyboard is present and not hidden.
        int password = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        assertEquals(password, inputTypeWithKeyboard(Configuration.HARDKEYBOARDHIDDEN_NO));
        assertEquals(InputType.TYPE_CLASS_TEXT, inputTypeWithKeyboard(Configuration.HARDKEYBOARDHIDDEN_YES));
    }

    private int inputTypeWithKeyboard(int hidden) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.keyboard = Configuration.KEYBOARD_QWERTY;
        configuration.hardKeyboardHidden = hidden;
        // The keyboard state is changed through the application resources before each input
        // connection is created, and that is what changes the reported type.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        EditorInfo info = new EditorInfo();
        mask.onCreateInputConnection(info);
        return info.inputType;
    }

    @Test
    public void keysAndTextReachEngine() {
        mask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        mask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // Committed text reaches the engine one character per line.
        mask.onCreateInputConnection(new EditorInfo()).commitText("你好", 1);
        assertEquals(Arrays.asList("SendKeyDown A 0", "SendKeyUp A 0",
                "SendStringMessage 你 1", "SendStringMessage 好 1"), Engine.lines());
    }

    @Test
    public void composingTextReplacedOnCommitIsDeletedRemotely() {
        InputConnection connection = mask.onCreateInputConnection(new EditorInfo());
        // Composing text is sent letter by letter. The commit then sends one backspace per
        // composed letter, as down and up pairs, before the committed character.
        connection.setComposingText("ni", 1);
        connection.commitText("你", 1);
        assertEquals(Arrays.asList("SendStringMessage n 1", "SendStringMessage i 1",
                "SendKeyDown BACKSPACE 0", "SendKeyUp BACKSPACE 0", "SendKeyDown BACKSPACE 0",
                "SendKeyUp BACKSPACE 0", "SendStringMessage 你 1"), Engine.lines());
    }

    @Test
    public void longPressRightClicksWhereTheFingerWentDown() {
        // The framework recycles each event after dispatch and reuses it for the next one.
        mask.setAndroidMode(false);
        // The same event object is dispatched again as a move, which matches how the framework
        // reuses events.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0);
        mask.dispatchTouchEvent(down);
        down.setAction(MotionEvent.ACTION_MOVE);
        down.setLocation(105, 302);
        mask.dispatchTouchEvent(down);
        // Holding for 900 ms makes a right button press at the down point (100,300), not the moved
        // point: 100*8/3 = 266 and (300-265)*8/3 = 93.
        idle(900);
        assertTrue(Engine.lines().toString(), Engine.lines().contains("SendMouseRBDown 266 93"));
    }

    @Test
    public void keyboardOverTheCursorMovesDesktopAndCursorTogether() {
        mask.setAndroidMode(false);
        mask.switchTouchMode(GlSurfaceMaskLayer.MODE_MOUSE);
        // A 500 px keyboard covers the cursor at the view centre. The click still lands at
        // 640,360, so the desktop and the cursor shift together.
        mask.setKeyboardHeight(500);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(Arrays.asList("SendMouseLBDown 640 360", "SendMouseLBUp 640 360"), Engine.lines());
    }

    @Test
    public void pcGesturesReachEngineAsMouse() {
        mask.setAndroidMode(false);
        mask.setCursorResource(R.drawable.cursor_mornal);
        mask.switchTouchMode(GlSurfaceMaskLayer.MODE_MOUSE);
        // Mouse mode clicks at the cursor, which starts at the view centre.
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(MotionEvent.ACTION_UP, 100, 300);
        // The 900 ms hold on the second press turns it into a right click; like the first click,
        // it lands at the cursor, not under the finger.
        idle(300);
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        idle(900);
        touch(MotionEvent.ACTION_UP, 100, 300);
        assertEquals(Arrays.asList("SendMouseLBDown 640 360", "SendMouseLBUp 640 360",
                "SendMouseRBDown 640 360", "SendMouseRBUp 640 360"), Engine.lines());
        // A two-finger swipe up in touch mode scrolls the wheel at the fingers' midpoint.
        mask.switchTouchMode(GlSurfaceMaskLayer.MODE_TOUCH);
        Engine.reset();
        // Two moves each 50 px up keep the midpoint at x 240 and y 350, which map to 640 and 226.
        pinch(100, 100);
        assertTrue(Engine.lines().toString(), Engine.lines().contains("SendMouseWheel 640 226 -47"));
    }

    @Test
    public void pinchZoomsLocalViewOnly() {
        mask.setAndroidMode(false);
        // After the pinch settles, the desktop is 960x540, twice its fitted 480x270.
        pinch(150, 300);
        idle(200);
        assertEquals(960, mask.mDesktopRect.width());
        assertEquals(540, mask.mDesktopRect.height());
        // The end rect the pinch reports is the zoomed one, not an empty rect.
        assertEquals(mask.mDesktopRect, ReflectionHelpers.getField(mask, "mDragEnd"));
        // Zooming stays local; no engine line is sent.
        assertEquals("[]", Engine.lines().toString());
    }

    @Test
    public void pinchInRelativeModeLeavesViewAlone() {
        mask.setAndroidMode(false);
        // In relative mode, the pinch leaves the rect at its fitted position and size.
        mask.setCoordinateMode(GlSurfaceMaskLayer.REL_MODE);
        pinch(150, 300);
        assertEquals("[0,265][480,535]", mask.mDesktopRect.toShortString());
    }

    @Test
    public void pinchOutOfTopLeftCornerSettlesFlushWithBothEdges() {
        mask.setAndroidMode(false);
        pinch(150, 750);
        settle();
        // A drag down and right pans the 2400x1350 view to the top-left corner.
        touch(MotionEvent.ACTION_DOWN, 240, 400);
        // The drag of 1000 px right and 400 px down overshoots, and the rect stops flush at the
        // origin.
        touch(MotionEvent.ACTION_MOVE, 1240, 800);
        touch(MotionEvent.ACTION_UP, 1240, 800);
        assertEquals("[0,0][2400,1350]", mask.mDesktopRect.toShortString());
        // Pinching out by 0.9 leaves gaps at the left and the top; both close.
        pinch(150, 135);
        settle();
        // 2400*0.9 = 2160 and 1350*0.9 = 1215, with the rect snapped back to the origin.
        assertEquals("[0,0][2160,1215]", mask.mDesktopRect.toShortString());
    }

    /**
     * Two fingers land 100 px apart around (240,400), then move to the given spans; a span of 100
     * moves both 50 px up instead.
     */
    private void pinch(int... spans) {
        multi(MotionEvent.ACTION_DOWN, 1, 100, 0);
        // The second finger comes down as pointer index 1, shifted into the action as the
        // framework encodes it.
        multi(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, 0);
        for (int span : spans) {
            multi(MotionEvent.ACTION_MOVE, 2, span, span == 100 ? -50 : 0);
        }
        // Both lift events use the last span, so the fingers come up where they ended.
        multi(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, spans[spans.length - 1], 0);
        multi(MotionEvent.ACTION_UP, 1, spans[spans.length - 1], 0);
    }

    private void multi(int action, int count, int span, int dy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The first finger sits at 240 - span/2 and the second at 240 + span/2; a span of 100
            // puts them at 190 and 290.
            coords[i].x = 240 + (i == 0 ? -span : span) / 2f;
            coords[i].y = 400 + dy;
        }
        time += 10;
        // The down time is fixed at 0 while the event time advances, so the layer sees one
        // continuous gesture.
        mask.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void touch(int action, float x, float y) {
        // Under Robolectric, uptimeMillis advances when idle() runs the main looper, so the holds
        // between touches last exactly what idle was given.
        long now = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Runs the adjust animation that follows a pinch; each idle runs one of its ten steps.
     */
    private static void settle() {
        // Eleven rounds cover the ten steps with one to spare, so the final position is in place
        // before the asserts.
        for (int i = 0; i < 11; i++) {
            idle(20);
        }
    }

    private static void idle(long millis) {
        // This advances the main looper's clock by the given time and runs the tasks that come
        // due, including delayed long-press and animation work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
