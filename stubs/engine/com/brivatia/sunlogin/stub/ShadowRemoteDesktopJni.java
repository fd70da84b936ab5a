package com.brivatia.sunlogin.stub;

import com.brivatia.sunlogin.manager.bean.MultiTouchItem;
import com.brivatia.sunlogin.manager.bean.MultiTouchRawData;
import com.brivatia.sunlogin.plugin.remotedesktop.RemoteDesktopJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

/**
 * Engine stand-in for the remote desktop plugin (libremote_desktop) and the remote host behind
 * it. The host's desktop has the size Engine.displaySize(); once connected and asked for image
 * data, it reports that display, a first frame and a few YUV frames of that size, as the engine's
 * callbacks would. Every input and command is written to the Engine log.
 */
@Implements(RemoteDesktopJni.class)
public class ShadowRemoteDesktopJni extends ShadowJavaPlugin {
    /**
     * How many YUV frames the host sends each time the picture starts or changes.
     */
    public static final int FRAMES_PER_UPDATE = 3;

    @RealObject
    protected RemoteDesktopJni jni;
    private volatile boolean receiving;
    private int width = Engine.displaySize()[0];
    private int height = Engine.displaySize()[1];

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
        call(jni, "jniCallOnDisplayChangedEvent", ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, width), ClassParameter.from(int.class, height));
        call(jni, "jniCallOnFirstFrameEvent");
        byte[] y = new byte[width * height];
        byte[] u = new byte[width * height / 4];
        byte[] v = new byte[width * height / 4];
        Arrays.fill(u, (byte) 128);
        Arrays.fill(v, (byte) 128);
        for (int frame = 0; frame < FRAMES_PER_UPDATE && receiving && connected; frame++) {
            for (int row = 0; row < height; row++) {
                Arrays.fill(y, row * width, (row + 1) * width, (byte) (16 + (row + frame * 16) % 220));
            }
            call(jni, "jniCallRenderYUV", ClassParameter.from(int.class, width), ClassParameter.from(int.class, height),
                    ClassParameter.from(byte[].class, y), ClassParameter.from(byte[].class, u),
                    ClassParameter.from(byte[].class, v), ClassParameter.from(boolean.class, true));
            call(jni, "jniCallOnNewFrameEvent", ClassParameter.from(int.class, frame));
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
        return 1;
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
}
