package com.brivatia.sunlogin.stub;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Surface;

import com.brivatia.sunlogin.manager.bean.MultiTouchItem;
import com.brivatia.sunlogin.manager.bean.MultiTouchRawData;
import com.brivatia.sunlogin.plugin.remotedesktop.DSPSetting;
import com.brivatia.sunlogin.plugin.remotedesktop.RemoteDesktopJni;
import com.brivatia.sunlogin.plugin.remotedesktop.UserItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Engine stand-in for the remote desktop plugin (libremote_desktop) and the remote host behind
 * it. The host's desktop has the size Engine.displaySize(); once connected and asked for image
 * data, it reports that display, a first frame and a few YUV frames of that size, as the engine's
 * callbacks would. Every input and command is written to the Engine log.
 * <p>
 * The host keeps a little state and answers from it: its screens (Engine.screens(), numbered from
 * 1) and the current one, its display modes (a short list with the desktop size, 32-bit colour)
 * and the current mode, its users (Engine.users()) and the one on the console, black screen
 * (supported) on or off, the client IME on or off, the KVM parameters last set, the colour last
 * set, and counters of the frames and bytes it has sent. Its capabilities are fixed.
 */
@Implements(RemoteDesktopJni.class)
public class ShadowRemoteDesktopJni extends ShadowJavaPlugin {
    /**
     * How many YUV frames the host sends each time the picture starts or changes.
     */
    public static final int FRAMES_PER_UPDATE = 3;
    /**
     * The colour depth of every display mode, in bits per pixel.
     */
    public static final int COLOR_DEPTH = 32;
    private static final Point[] MODES = {new Point(1024, 768), new Point(1280, 720), new Point(1366, 768),
            new Point(1920, 1080)};

    @RealObject
    protected RemoteDesktopJni jni;
    private volatile boolean receiving;
    private int width = Engine.displaySize()[0];
    private int height = Engine.displaySize()[1];
    private final List<Point> modes = modes();
    private volatile int screen = 1;
    private volatile int consoleId = 1;
    private volatile boolean blackScreen;
    private volatile boolean clientIme;
    private volatile int[] kvm = new int[7];
    private volatile int color = COLOR_DEPTH;
    private volatile int framesSent;
    private volatile int bytesSent;
    private volatile int framesSeen;
    private volatile byte[] lastFrame;
    private volatile int lastFrameWidth;

    /**
     * The remote host copies text to its clipboard: it reaches the phone through the engine.
     */
    public static void remoteCopies(RemoteDesktopJni jni, String text) {
        Engine.post(() -> call(jni, "jniCallSetClipboardData", ClassParameter.from(int.class, 1),
                ClassParameter.from(String.class, text)));
    }

    @Override
    protected void onEngineConnected() {
        if (receiving) {
            sendPicture();
        }
    }

    @Override
    protected void onEngineDisconnected() {
        call(jni, "jniCallOnPluginStopFinish");
    }

    @Implementation
    protected boolean nativeReceiveImageData(boolean receive) {
        Engine.log("ReceiveImageData", receive);
        boolean start = receive && !receiving;
        receiving = receive;
        if (start && connected) {
            Engine.post(this::sendPicture);
        }
        return true;
    }

    private void sendPicture() {
        // One size for the whole picture, though the desktop may change meanwhile.
        int width = this.width;
        int height = this.height;
        call(jni, "jniCallOnDisplayChangedEvent", ClassParameter.from(int.class, screen),
                ClassParameter.from(int.class, width), ClassParameter.from(int.class, height));
        call(jni, "jniCallOnFirstFrameEvent");
        byte[] y = new byte[width * height];
        byte[] u = new byte[width * height / 4];
        byte[] v = new byte[width * height / 4];
        Arrays.fill(u, (byte) 128);
        Arrays.fill(v, (byte) 128);
        int frame = 0;
        for (; frame < FRAMES_PER_UPDATE && receiving && connected; frame++) {
            for (int row = 0; row < height; row++) {
                Arrays.fill(y, row * width, (row + 1) * width, (byte) (16 + (row + frame * 16) % 220));
            }
            call(jni, "jniCallRenderYUV", ClassParameter.from(int.class, width), ClassParameter.from(int.class, height),
                    ClassParameter.from(byte[].class, y), ClassParameter.from(byte[].class, u),
                    ClassParameter.from(byte[].class, v), ClassParameter.from(boolean.class, true));
            call(jni, "jniCallOnNewFrameEvent", ClassParameter.from(int.class, frame));
            framesSent++;
            bytesSent += y.length + u.length + v.length;
        }
        if (frame > 0) {
            lastFrameWidth = width;
            lastFrame = y;
        }
    }

    private static Object call(RemoteDesktopJni jni, String callback, ClassParameter<?>... args) {
        return ReflectionHelpers.callInstanceMethod(jni, callback, args);
    }

    @Implementation
    protected int nativeGetDisplaySizeWidth() {
        return width;
    }

    @Implementation
    protected int nativeGetDisplaySizeHeight() {
        return height;
    }

    @Implementation
    protected int nativeGetScreenCount() {
        return Engine.screens();
    }

    @Implementation
    protected boolean nativeRotateClientScreen() {
        Engine.log("RotateClientScreen");
        int oldWidth = width;
        width = height;
        height = oldWidth;
        if (connected && receiving) {
            Engine.post(this::sendPicture);
        }
        return true;
    }

    @Implementation
    protected boolean nativeSetControlMode(int control, int watch) {
        Engine.log("SetControlMode", control, watch);
        return true;
    }

    @Implementation
    protected void nativeClipChanged(int type, String data) {
        Engine.log("ClipChanged", type, data);
        Engine.post(() -> Engine.log("ClipboardText",
                call(jni, "jniCallGetClipboardText", ClassParameter.from(int.class, type))));
    }

    @Implementation
    protected boolean nativeStartRecord(String path) {
        Engine.log("StartRecord", path);
        Engine.post(() -> call(jni, "jniCallOnNotifyScreenRecord", ClassParameter.from(int.class, 0)));
        return true;
    }

    @Implementation
    protected boolean nativeStopRecord() {
        Engine.log("StopRecord");
        return true;
    }

    // Input: keys, text, mouse and touch.

    @Implementation
    protected boolean nativeSendKeyDown(String uuid, int keyCode) {
        Engine.log("SendKeyDown", uuid, keyCode);
        return true;
    }

    @Implementation
    protected boolean nativeSendKeyUp(String uuid, int keyCode) {
        Engine.log("SendKeyUp", uuid, keyCode);
        return true;
    }

    @Implementation
    protected boolean nativeSendHotKeyMessage(String uuid, String keyCode) {
        Engine.log("SendHotKeyMessage", uuid, keyCode);
        return true;
    }

    @Implementation
    protected boolean nativeSendStringMessage(String strMsg, int argsLen) {
        Engine.log("SendStringMessage", strMsg, argsLen);
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseLBDown(String uuid, int x, int y, boolean useRoom) {
        Engine.log("SendMouseLBDown", x, y);
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseLBUp(String uuid, int x, int y, boolean useRoom) {
        Engine.log("SendMouseLBUp", x, y);
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseLBDblclk(String uuid, int x, int y, boolean useRoom) {
        Engine.log("SendMouseLBDblclk", x, y);
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseRBDown(String uuid, int x, int y, boolean useRoom) {
        Engine.log("SendMouseRBDown", x, y);
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseRBUp(String uuid, int x, int y, boolean useRoom) {
        Engine.log("SendMouseRBUp", x, y);
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseRBDblclk(String uuid, int x, int y, boolean useRoom) {
        Engine.log("SendMouseRBDblclk", x, y);
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseMBDown(String uuid, int x, int y, boolean useRoom) {
        Engine.log("SendMouseMBDown", x, y);
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseMBUp(String uuid, int x, int y, boolean useRoom) {
        Engine.log("SendMouseMBUp", x, y);
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseMBDblclk(String uuid, int x, int y, boolean useRoom) {
        Engine.log("SendMouseMBDblclk", x, y);
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseWheel(String uuid, int hWheel, int count, int branch, boolean useRoom) {
        Engine.log("SendMouseWheel", hWheel, count, branch);
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseHWheel(String uuid, int hWheel, int count, int branch, boolean useRoom) {
        Engine.log("SendMouseHWheel", hWheel, count, branch);
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseMove(String uuid, int x, int y, boolean useRoom) {
        Engine.log("SendMouseMove", x, y);
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseMove(String uuid, int x, int y, boolean useRoom, boolean isMouseRelativeMode) {
        Engine.log("SendMouseMove", x, y, isMouseRelativeMode ? "relative" : "absolute");
        return true;
    }

    @Implementation
    protected boolean nativeSendMouseHover(String uuid, int x, int y, boolean useRoom) {
        Engine.log("SendMouseHover", x, y);
        return true;
    }

    @Implementation
    protected boolean nativeSendSingleTouch(int action, int x, int y, int touchId) {
        Engine.log("SendSingleTouch", action, x, y, touchId);
        return true;
    }

    @Implementation
    protected boolean nativeSendSingleTouch(int action, int x, int y, int touchId, boolean useRoom) {
        Engine.log("SendSingleTouch", action, x, y, touchId);
        return true;
    }

    @Implementation
    protected boolean nativeSendMultiTouch(MultiTouchRawData data) {
        StringBuilder points = new StringBuilder();
        for (MultiTouchItem item : data.getItem()) {
            // Each finger as id:state@x,y, the state being 1 down, 2 move, 0 up.
            points.append(' ').append(item.getEventId()).append(':').append(item.getState())
                    .append('@').append(item.getX()).append(',').append(item.getY());
        }
        Engine.log("SendMultiTouch" + points);
        return true;
    }

    @Implementation
    protected boolean nativeSendTouchEvent(int width, int height, int action, int x0, int y0, int pointerId,
                                           int eventTime, int orientation, int flags) {
        Engine.log("SendTouchEvent", action, x0, y0, pointerId);
        return true;
    }

    @Implementation
    protected boolean nativeMouseMoveRelative(boolean moveRelative) {
        Engine.log("MouseMoveRelative", moveRelative);
        return true;
    }

    @Implementation
    protected boolean nativeShowCursor(boolean show) {
        Engine.log("ShowCursor", show);
        return true;
    }

    @Implementation
    protected boolean nativeEnableMouseMove(boolean enable) {
        Engine.log("EnableMouseMove", enable);
        return true;
    }

    @Implementation
    protected boolean nativeEnableControl(boolean enable) {
        Engine.log("EnableControl", enable);
        return true;
    }

    // Commands to the remote host.

    @Implementation
    protected boolean nativeRestartRemote() {
        Engine.log("RestartRemote");
        return true;
    }

    @Implementation
    protected boolean nativeShutdownRemote() {
        Engine.log("ShutdownRemote");
        return true;
    }

    @Implementation
    protected boolean nativeLogoffRemote() {
        Engine.log("LogoffRemote");
        return true;
    }

    @Implementation
    protected boolean nativeSendCtrlAltDel() {
        Engine.log("SendCtrlAltDel");
        return true;
    }

    @Implementation
    protected boolean nativeSendWinL() {
        Engine.log("SendWinL");
        return true;
    }

    @Implementation
    protected boolean nativeRefresh() {
        Engine.log("Refresh");
        if (connected && receiving) {
            Engine.post(this::sendPicture);
        }
        return true;
    }

    @Implementation
    protected boolean nativeOpenExplorer() {
        Engine.log("OpenExplorer");
        return true;
    }

    @Implementation
    protected void nativeResetNetworkDiagnosis() {
        Engine.log("ResetNetworkDiagnosis");
    }

    @Implementation
    protected void nativeShutDownSurface() {
        Engine.log("ShutDownSurface");
    }

    // Picture quality.

    @Implementation
    protected void nativeSetCompressionParam(String buf) {
        Engine.log("SetCompressionParam", buf);
    }

    @Implementation
    protected boolean nativeSetCompression(int screenZoom, int colorQuantity, int framesPerSecond) {
        Engine.log("SetCompression", screenZoom, colorQuantity, framesPerSecond);
        return true;
    }

    @Implementation
    protected void nativeSetDesktopMode(int mode) {
        Engine.log("SetDesktopMode", mode);
    }

    @Implementation
    protected void nativeSetDesktopFps(int fps) {
        Engine.log("SetDesktopFps", fps);
    }

    @Implementation
    protected void nativeSetRemoteFps(int fps, boolean flag) {
        Engine.log("SetRemoteFps", fps, flag);
    }

    @Implementation
    protected void nativeSetRemoteCrf(int screen, int quantity, int level) {
        Engine.log("SetRemoteCrf", screen, quantity, level);
    }

    // Inputs with no answer.

    @Implementation
    protected void nativeSetLimitMode(boolean limit) {
        Engine.log("SetLimitMode", limit);
    }

    @Implementation
    protected void nativeSetSupportVp9(boolean support) {
        Engine.log("SetSupportVp9", support);
    }

    @Implementation
    protected void nativeSetH264SupportFunc(int func) {
        Engine.log("SetH264SupportFunc", func);
    }

    @Implementation
    protected void nativeSetSurface(Surface surface) {
        Engine.log("SetSurface", surface != null);
    }

    // Fixed capabilities, the answers the app has always had here (its compression choice and
    // mouse modes rely on them): no H.264, VPx, new HD or balance mode, relative mouse, desktop
    // quality or compression config bits, and no sound events.

    @Implementation
    protected boolean nativeIsSupportH264() {
        return false;
    }

    @Implementation
    protected boolean nativeIsSupportVpx() {
        return false;
    }

    @Implementation
    protected boolean nativeSupportNewHDMode() {
        return false;
    }

    @Implementation
    protected boolean nativeSupportNewBalanceMode() {
        return false;
    }

    @Implementation
    protected boolean nativeSupportRelativeMode() {
        return false;
    }

    @Implementation
    protected boolean nativeSupportSetDesktopQuantity() {
        return false;
    }

    @Implementation
    protected int nativeGetCompressionConfig() {
        return 0;
    }

    @Implementation
    protected long nativeGetSoundEvent() {
        return 0;
    }

    // Screens and display modes: a change sends the new picture, as rotate does.

    private List<Point> modes() {
        List<Point> list = new ArrayList<>();
        list.add(new Point(width, height));
        for (Point mode : MODES) {
            if (!list.contains(mode)) {
                list.add(mode);
            }
        }
        return list;
    }

    @Implementation
    protected int nativeGetScreenIndex() {
        return screen;
    }

    @Implementation
    protected boolean nativeSwitchScreen(int screenIndex) {
        Engine.log("SwitchScreen", screenIndex);
        if (screenIndex < 1 || screenIndex > Engine.screens()) {
            return false;
        }
        screen = screenIndex;
        if (connected) {
            Engine.post(() -> {
                call(jni, "jniCallonSwitchScreenEvent", ClassParameter.from(int.class, screenIndex));
                if (receiving) {
                    sendPicture();
                }
            });
        }
        return true;
    }

    /**
     * Fills the caller's settings, as many as fit, and returns how many modes there are.
     */
    @Implementation
    protected int nativeEnumDisplaySetting(DSPSetting[] settings) {
        for (int i = 0; settings != null && i < settings.length && i < modes.size(); i++) {
            if (settings[i] == null) {
                settings[i] = new DSPSetting();
            }
            fill(settings[i], modes.get(i).x, modes.get(i).y);
        }
        return modes.size();
    }

    @Implementation
    protected DSPSetting nativeGetCurDisplaySetting() {
        DSPSetting setting = new DSPSetting();
        fill(setting, width, height);
        return setting;
    }

    private static void fill(DSPSetting setting, int width, int height) {
        ReflectionHelpers.callInstanceMethod(setting, "jniSetWidth", ClassParameter.from(int.class, width));
        ReflectionHelpers.callInstanceMethod(setting, "jniSetHeight", ClassParameter.from(int.class, height));
        ReflectionHelpers.callInstanceMethod(setting, "jniSetColor", ClassParameter.from(int.class, COLOR_DEPTH));
    }

    @Implementation
    protected boolean nativeChangeDisplaySetting(int width, int height, int bitPerPixel) {
        Engine.log("ChangeDisplaySetting", width, height, bitPerPixel);
        if (bitPerPixel != COLOR_DEPTH || !modes.contains(new Point(width, height))) {
            return false;
        }
        this.width = width;
        this.height = height;
        if (connected && receiving) {
            Engine.post(this::sendPicture);
        }
        return true;
    }

    // Users: ids from 1 in the order of Engine.users(); type 1 marks the one on the console.

    @Implementation
    protected UserItem[] nativeEnumUsers() {
        List<String> names = Engine.users();
        UserItem[] users = new UserItem[names.size()];
        for (int i = 0; i < users.length; i++) {
            users[i] = new UserItem();
            ReflectionHelpers.callInstanceMethod(users[i], "jniSetUserid", ClassParameter.from(int.class, i + 1));
            ReflectionHelpers.callInstanceMethod(users[i], "jniSetUsername", ClassParameter.from(String.class,
                    names.get(i)));
            ReflectionHelpers.callInstanceMethod(users[i], "jniSetUsertype", ClassParameter.from(int.class,
                    i + 1 == consoleId ? 1 : 0));
        }
        Engine.post(() -> call(jni, "jniCallOnEnumUserEvent"));
        return users;
    }

    @Implementation
    protected int nativeGetConsoleID() {
        return consoleId;
    }

    @Implementation
    protected boolean nativeSwitchUser(String username, int status) {
        Engine.log("SwitchUser", username, status);
        int id = Engine.users().indexOf(username) + 1;
        if (id > 0) {
            consoleId = id;
        }
        return id > 0;
    }

    // Black screen, client IME and KVM: answers travel through the engine's callbacks, 1 for on;
    // the calls that return an int return the value they send.

    @Implementation
    protected boolean nativeIsSupportBlackScreen() {
        return true;
    }

    @Implementation
    protected int nativeGetSupportBlackScreen() {
        Engine.post(() -> call(jni, "jniCallOnSupportBlackScreenEvent", ClassParameter.from(int.class, 1)));
        return 1;
    }

    @Implementation
    protected boolean nativeIsBlackScreen() {
        return blackScreen;
    }

    @Implementation
    protected int nativeGetBlackScreen() {
        int on = blackScreen ? 1 : 0;
        Engine.post(() -> call(jni, "jniCallOnGetBlackScreenEvent", ClassParameter.from(int.class, on)));
        return on;
    }

    @Implementation
    protected int nativeEnableBlackScreen(boolean enable) {
        Engine.log("EnableBlackScreen", enable);
        blackScreen = enable;
        return nativeGetBlackScreen();
    }

    @Implementation
    protected boolean nativeQueryClientIME() {
        boolean on = clientIme;
        Engine.post(() -> call(jni, "jniCallOnQueryClientIMERes", ClassParameter.from(int.class, on ? 1 : 0)));
        return on;
    }

    @Implementation
    protected boolean nativeEnableClientIME(boolean enable) {
        Engine.log("EnableClientIME", enable);
        clientIme = enable;
        Engine.post(() -> call(jni, "jniCallOnEnableClientIMERes", ClassParameter.from(int.class, enable ? 1 : 0)));
        return true;
    }

    /**
     * Keeps the parameters and answers 0, done.
     */
    @Implementation
    protected void nativeKvmSetParam(int horizon, int vertical, int red, int green, int blue, int brightness,
                                     int contrast) {
        Engine.log("KvmSetParam", horizon, vertical, red, green, blue, brightness, contrast);
        kvm = new int[]{horizon, vertical, red, green, blue, brightness, contrast};
        Engine.post(() -> call(jni, "jniCallOnKvmSetParamRes", ClassParameter.from(int.class, 0)));
    }

    /**
     * Answers the parameters last set (all 0 before any) and display mode 0.
     */
    @Implementation
    protected void nativeKvmQueryParam() {
        int[] p = kvm;
        Engine.post(() -> call(jni, "jniCallOnKvmQueryParamRes", ClassParameter.from(int.class, p[0]),
                ClassParameter.from(int.class, p[1]), ClassParameter.from(int.class, p[2]),
                ClassParameter.from(int.class, p[3]), ClassParameter.from(int.class, p[4]),
                ClassParameter.from(int.class, p[5]), ClassParameter.from(int.class, p[6]),
                ClassParameter.from(int.class, 0)));
    }

    /**
     * A keyboard is plugged in (1) and the mouse is of type 1; both fixed.
     */
    @Implementation
    protected void nativeKvmQueryPerpheral() {
        Engine.post(() -> call(jni, "jniCallOnKvmPerpheralRes", ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, 1)));
    }

    // Colour and what the host has sent.

    @Implementation
    protected boolean nativeSetColor(int color, boolean clear) {
        Engine.log("SetColor", color, clear);
        this.color = color;
        return true;
    }

    @Implementation
    protected int nativeGetColor() {
        return color;
    }

    @Implementation
    protected int nativeGetCurColor() {
        return color;
    }

    @Implementation
    protected int nativeGetTotalFrame() {
        return framesSent;
    }

    /**
     * The bytes of the YUV frames sent.
     */
    @Implementation
    protected int nativeGetTotalFlow() {
        return bytesSent;
    }

    /**
     * True when frames have been sent since the last time it was asked.
     */
    @Implementation
    protected boolean nativeIsChanged() {
        int sent = framesSent;
        boolean changed = sent != framesSeen;
        framesSeen = sent;
        return changed;
    }

    /**
     * The last frame sent, in grey; null before the first.
     */
    @Implementation
    protected Bitmap nativeGetBitmap() {
        byte[] y = lastFrame;
        if (y == null) {
            return null;
        }
        int width = lastFrameWidth;
        int[] grey = new int[y.length];
        for (int i = 0; i < y.length; i++) {
            grey[i] = 0xff000000 | (y[i] & 0xff) * 0x010101;
        }
        return Bitmap.createBitmap(grey, width, y.length / width, Bitmap.Config.ARGB_8888);
    }
}
