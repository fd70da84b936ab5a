/*
 * Bridges a native remote-desktop engine, loaded from the remote_desktop library, to Java callers.
 * Public methods mostly forward straight to native methods, while the private jniCall* methods are
 * entry points the native side invokes. Many of those entry points pack their arguments into a
 * Message for mainThreadHandler, which unpacks them on the main looper and fans them out to either
 * the IRemoteDesktopListener list or the integer-keyed listener map, whose keys reuse the message
 * ids. Decoder and render callbacks skip the handler and go straight to the single
 * YUVRenderListener on the calling thread. Relative mouse input keeps state across calls, and the
 * constructor pushes codec support flags to native, while ConnectPlugin starts the connection on a
 * pool thread.
 */
package com.brivatia.sunlogin.plugin.remotedesktop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.brivatia.commonutils.utils.ThreadPoolManage;
import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.manager.bean.MultiTouchItem;
import com.brivatia.sunlogin.manager.bean.MultiTouchRawData;
import com.brivatia.sunlogin.manager.encode.listener.YUVRenderListener;
import com.brivatia.sunlogin.manager.interfaces.IPluginStopListener;
import com.brivatia.sunlogin.manager.interfaces.IReportMaxFpsListener;
import com.brivatia.sunlogin.manager.util.ClipboardUtils;
import com.brivatia.sunlogin.manager.util.ThreadUtils;
import com.brivatia.sunlogin.manager.util.VideoSupportUtil;
import com.brivatia.sunlogin.plugin.JavaPlugin;
import com.brivatia.sunlogin.plugin.PluginUtil;

import tasks.ConnectPluginRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 远程桌面JNI类<br>
 */
public class RemoteDesktopJni extends JavaPlugin {
    /**
     * These values are Message.what codes for mainThreadHandler, and several also serve as keys
     * into mListeners, so every id routed through the handler, including the KVM ids below, must
     * stay distinct or a message lands in the wrong case. Mouse selector values that repeat these
     * numbers, such as 10 and 21, do not clash because those selectors are only switched on inside
     * sendMouseButtonFunc and never reach the handler.
     */
    private static final int MSG_ID_ON_NEW_FRAME = 0;
    private static final int MSG_ID_ON_ENUM_SCREEN = 1;
    private static final int MSG_ID_ON_KICKUSER = 2;
    private static final int MSG_ID_ON_DISPLAY_CHANGED = 3;
    private static final int MSG_ID_ON_SWITCH_SCREEN = 4;
    private static final int MSG_ID_ON_RESOLUTION_LIST_RECEIVED = 5;
    private static final int MSG_ID_ON_SUPPORT_BLACKSCREEN = 6;
    private static final int MSG_ID_ON_GET_BLACKSCREEN = 7;
    private static final int MSG_ID_ON_SWITCH_HOST = 21;
    private static final int MSG_ID_ON_NOTIFY_SCREENRECORD = 8;
    private static final int MSG_ID_ON_ENUM_USER = 15;
    private static final int MSG_ID_ON_QUERY_CLIENTIME = 17;
    private static final int MSG_ID_ON_ENABLE_CLIENTIME = 16;
    private static final int MSG_ID_ON_FIRST_FRAME = 18;
    private static final int MSG_ID_ON_SET_CLIP_DATA = 30;
    private static final int MSG_ID_ON_REPORT_MAX_FPS = 33;
    private static final int MSG_ID_ON_PLUGIN_STOP = 34;

    // KVM async msg idx
    private static final int KVM_ID_ON_SET_PARAM_RES = 10;
    private static final int KVM_ID_ON_QUERY_PARAM_RES = 11;
    private static final int KVM_ID_ON_QUERY_PERPHERAL_RES = 12;

    // Mouse operation definition
    private static final int MOUSE_LBUTTON_DOWN = 10;
    private static final int MOUSE_LBUTTON_UP = 11;
    private static final int MOUSE_LBUTTON_DBCLK = 12;
    private static final int MOUSE_RBUTTON_DOWN = 20;
    private static final int MOUSE_RBUTTON_UP = 21;
    private static final int MOUSE_RBUTTON_DBCLK = 22;
    private static final int MOUSE_MBUTTON_DOWN = 30;
    private static final int MOUSE_MBUTTON_UP = 31;
    private static final int MOUSE_MBUTTON_DBCLK = 32;

    /**
     * Returned by useLimitMode and handed to nativeSetLimitMode whenever setH264SupportFunc runs,
     * including from the constructor.
     */
    private static final boolean USE_LIMIT_MODE = true;

    /**
     * 当前黑屏状态
     */
    private boolean isBlackScreen;
    /**
     * 重置黑屏状态
     */
    private boolean resetBlackScreen;
    // 监听
    private HashMap<Integer, ArrayList<Object>> mListeners;

    /**
     * Set only through setContext; while it is null, starting and stopping the clipboard monitor,
     * reading the clipboard and writing to it are all skipped.
     */
    private Context mContext;
    /**
     * Created lazily by addListener(IRemoteDesktopListener), so it stays null until that runs;
     * every fan-out method treats null as zero listeners.
     */
    private ArrayList<IRemoteDesktopListener> mDesktopListeners;
    /**
     * Single receiver for decoder and render callbacks; setting a new one replaces the old, and
     * with none set those callbacks do nothing.
     */
    private YUVRenderListener mListener;
    private IPluginStopListener pluginStopListener;
    /**
     * Cached codec support mask; zero or a negative value means not yet known, so
     * getSupportCodecFunc queries VideoSupportUtil again.
     */
    private int supportFunc = 0;
    /**
     * Raised by the key, hotkey, string, wheel, hover, touch and button senders and by the
     * six-argument SendMouseMove; it is changed otherwise only through setActive, so callers can
     * poll for input since their last reset.
     */
    private boolean isActive;
    private boolean isConnectedUUPro = false;
    private boolean isRelativeMode = false;
    /**
     * Last absolute touch position, seeded by onActionDown and advanced by each relative
     * SendMouseMove; the difference between successive positions becomes the relative offset sent
     * to native.
     */
    private final AtomicInteger prevPositionX = new AtomicInteger(0);
    private final AtomicInteger prevPositionY = new AtomicInteger(0);
    /**
     * Relative-mode switch for button events only: when true, sendMouseButtonFunc replaces
     * coordinates with -1. It is separate from the per-call isMouseRelativeMode flag of
     * SendMouseMove and from isRelativeMode.
     */
    private final AtomicBoolean mRelativeMode = new AtomicBoolean(false);

    static {
        // Runs once when the class is initialised, so the native methods are bound before the
        // constructor makes its first native calls.
        try {
            System.loadLibrary("remote_desktop");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AndroidSunlogin", "loadLibrary exception, error message: " + e.getMessage());
        }
    }

    /**
     * Pushes limit mode, VP9 support and the codec support mask to native at construction.
     */
    public RemoteDesktopJni() {
        setH264SupportFunc();
    }

    private native long nativeCreateCxxObject();

    private native void nativeSetH264SupportFunc(int func);

    private native void nativeSetCompressionParam(String buf);

    private native boolean nativeReceiveImageData(boolean receive);

    private native boolean nativeEnableMouseMove(boolean enable);

    private native boolean nativeEnableControl(boolean enable);

    private native boolean nativeSetColor(int color, boolean clear);

    private native int nativeGetColor();

    private native boolean nativeSetCompression(int quality, int adapt);

    private native boolean nativeSetCompression(int screenZoom, int colorQuantity, int framesPerSecond);

    private native int nativeGetCompressionConfig();

    private native boolean nativeChangeDisplaySetting(int width, int height, int bitPerPixel);

    private native int nativeEnumDisplaySetting(DSPSetting[] pDspSettings);

    private native DSPSetting nativeGetCurDisplaySetting();

    private native boolean nativeSendCtrlAltDel();

    private native boolean nativeSendWinL();

    private native boolean nativeSetControlMode(int control, int watch);

    private native int nativeGetScreenCount();

    private native boolean nativeSwitchScreen(int screenIndex);

    private native Bitmap nativeGetBitmap();

    private native boolean nativeShutdownRemote();

    private native boolean nativeRestartRemote();

    private native boolean nativeLogoffRemote();

    private native int nativeGetTotalFlow();

    private native int nativeGetTotalFrame();

    private native int nativeGetSupportBlackScreen();

    private native int nativeGetBlackScreen();

    private native int nativeEnableBlackScreen(boolean enable);

    private native void nativeShutDownSurface();

    private native boolean nativeSendStringMessage(String strMsg, int argsLen);

    private native int nativeGetScreenIndex();

    private native int nativeGetConsoleID();

    private native boolean nativeIsSupportBlackScreen();

    private native boolean nativeIsBlackScreen();

    private native boolean nativeSwitchUser(String username, int status);

    private native boolean nativeRefresh();

    private native UserItem[] nativeEnumUsers();

    private native boolean nativeSendSingleTouch(int action, int x, int y, int touchId);

    private native boolean nativeIsSupportVpx();

    private native int nativeGetCurColor();

    private native int nativeGetDisplaySizeWidth();

    private native int nativeGetDisplaySizeHeight();

    private native boolean nativeMouseMoveRelative(boolean moveRelative);

    private native boolean nativeSendTouchEvent(
            int width, int height, int action, int x0, int y0, int pointerId, int eventTime, int orientation, int flags);

    private native long nativeGetSoundEvent();

    private native boolean nativeIsChanged();

    private native void nativeClipChanged(int type, String data);

    private native boolean nativeRotateClientScreen();

    private native boolean nativeEnableClientIME(boolean enable);

    private native boolean nativeQueryClientIME();

    private native boolean nativeSupportRelativeMode();

    private native void nativeKvmSetParam(int horizon, int vertical, int red, int green, int blue, int brightness,
                                          int contrast);

    private native void nativeKvmQueryParam();

    private native void nativeKvmQueryPerpheral();

    private native boolean nativeSupportNewHDMode();

    private native void nativeSetSurface(Surface surface);

    private native void nativeSetRemoteFps(int fps, boolean flag);

    private native void nativeResetNetworkDiagnosis();

    private native void nativeSetRemoteCrf(int screen, int quantity, int level);

    private native boolean nativeSendMouseLBUp(String uuid, int x, int y, boolean useRoom);

    private native boolean nativeSendMouseLBDown(String uuid, int x, int y, boolean useRoom);

    private native boolean nativeSendMouseLBDblclk(String uuid, int x, int y, boolean useRoom);

    private native boolean nativeSendMouseRBUp(String uuid, int x, int y, boolean useRoom);

    private native boolean nativeSendMouseRBDown(String uuid, int x, int y, boolean useRoom);

    private native boolean nativeSendMouseRBDblclk(String uuid, int x, int y, boolean useRoom);

    private native boolean nativeSendMouseMBUp(String uuid, int x, int y, boolean useRoom);

    private native boolean nativeSendMouseMBDown(String uuid, int x, int y, boolean useRoom);

    private native boolean nativeSendMouseMBDblclk(String uuid, int x, int y, boolean useRoom);

    private native boolean nativeSendMouseHWheel(String uuid, int hWheel, int count, int branch, boolean useRoom);

    private native boolean nativeSendMouseWheel(String uuid, int hWheel, int count, int branch, boolean useRoom);

    private native boolean nativeSendMouseMove(String uuid, int x, int y, boolean useRoom);

    private native boolean nativeSendMouseMove(String uuid, int x, int y, boolean useRoom, boolean isMouseRelativeMode);

    private native boolean nativeSendMouseHover(String uuid, int x, int y, boolean useRoom);

    private native boolean nativeSendKeyUp(String uuid, int keyCode);

    private native boolean nativeSendKeyDown(String uuid, int keyCode);

    private native boolean nativeSendHotKeyMessage(String uuid, String keyCode);

    private native void nativeSetDesktopMode(int mode);

    private native void nativeSetDesktopFps(int fps);

    private native boolean nativeSupportSetDesktopQuantity();

    private native boolean nativeStartRecord(String path);

    private native boolean nativeStopRecord();

    private native boolean nativeSupportNewBalanceMode();

    private native boolean nativeSendSingleTouch(int action, int x, int y, int touchId, boolean useRoom);

    private native boolean nativeSendMultiTouch(MultiTouchRawData data);

    private native void nativeSetSupportVp9(boolean support);

    private native boolean nativeOpenExplorer();

    private native boolean nativeShowCursor(boolean show);

    /**
     * nativeIsSupportH264:(判断native传过来的标志位是否支持硬解). <br/>
     *
     * @return
     */
    private native boolean nativeIsSupportH264();

    /**
     * When true, supportMediaCodec reports 0 instead of the device mask; change it through
     * setSoftMediaCodec, because assigning the public field directly sends nothing to native.
     */
    public boolean softMediaCodec = false;
    /**
     * Latest maximum fps reported from native through the handler; 0 until the first report
     * arrives.
     */
    private int reportMaxFps = 0;
    public boolean useLimitMode() {
        return USE_LIMIT_MODE;
    }

    /**
     * Hands the context to PluginUtil only; it does not set mContext, so setContext is still
     * needed for clipboard handling.
     */
    public void initialize(Context context) {
        context.getApplicationContext();
        PluginUtil.initialize(context);
    }

    @Override
    public long onCreateCxxObject() {
        return nativeCreateCxxObject();
    }

    public boolean isSupportH264() {
        return nativeIsSupportH264();
    }

    public boolean isSupportVpx() {
        return nativeIsSupportVpx();
    }

    /**
     * The local supportFunc shadows the field, which is filled only inside getSupportCodecFunc.
     * The mask is computed first, then limit mode, VP9 support (always true here) and finally the
     * mask go to native; calling this again re-sends all three.
     */
    public void setH264SupportFunc() {
        int supportFunc = supportMediaCodec();
        nativeSetLimitMode(useLimitMode());
        nativeSetSupportVp9(true);
        nativeSetH264SupportFunc(supportFunc);
    }

    /**
     * Stores the flag, then re-sends the mask at once: setSoftMediaCodec(true) makes native
     * receive 0, and false sends the cached device mask again.
     */
    public void setSoftMediaCodec(boolean isSoft) {
        softMediaCodec = isSoft;
        nativeSetH264SupportFunc(supportMediaCodec());
    }

    public boolean isSoftMediaCodec() {
        return softMediaCodec;
    }

    private int supportMediaCodec() {
        if (isSoftMediaCodec())
            return 0;
        else
            return getSupportCodecFunc();
    }

    /**
     * Native entry point for asking the current mask; the answer reflects softMediaCodec at the
     * moment of the call.
     */
    private int jniCallIsSupportMediaCodec() {
        return supportMediaCodec();
    }

    private int getSupportFunc() {
        return VideoSupportUtil.supportCodecFunc();
    }

    /**
     * Lazily caches VideoSupportUtil.supportCodecFunc(); a result of 0 or less is not treated as
     * cached, so a device reporting 0 is queried again on every call.
     */
    public int getSupportCodecFunc() {
        if (supportFunc <= 0) {
            supportFunc = getSupportFunc();
        }
        return supportFunc;
    }

    /**
     * Returns the live list for the key, not a copy, or null when no keyed listener was ever added
     * or none exists for this key.
     */
    public ArrayList<Object> getListener(int key) {
        if (mListeners == null) {
            return null;
        }

        return mListeners.get(key);
    }

    /**
     * addListener:(为了防止加入JNI兼容的问题，根据业务的多样性将回调改善为接口). <br>
     *
     * @param key 回调接口标识
     * @param l   接口实例
     * @return
     */
    public boolean addListener(int key, Object l) {
        boolean result = false;

        // Null listeners are refused, so keyed lists never hold null.
        if (l == null) {
            return result;
        }

        if (mListeners == null) {
            mListeners = new HashMap<Integer, ArrayList<Object>>();
        }

        ArrayList<Object> listeners;
        // Nothing checks the type here; dispatch later casts each entry to the interface for its
        // key, for example OnGetBlackScreenListener for MSG_ID_ON_GET_BLACKSCREEN, so a mismatched
        // object fails with ClassCastException only when that event arrives.
        listeners = mListeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<Object>();
            mListeners.put(key, listeners);
        }

        // Duplicates are skipped, so adding the same instance twice returns false the second time
        // and it is notified once per event.
        if (!listeners.contains(l)) {
            result = listeners.add(l);
        }

        return result;
    }

    /**
     * removeListener:(removeListener). <br>
     *
     * @param key 回调接口标识
     * @param l   接口实例
     * @return
     */
    public boolean removeListener(int key, Object l) {
        boolean result = false;
        if (mListeners == null) {
            return result;
        }

        ArrayList<Object> listeners;
        listeners = mListeners.get(key);
        if (listeners != null) {
            // A list created for a key stays in the map after it empties; removal returns false
            // when l was never added, including for null.
            result = listeners.remove(l);
        }

        return result;
    }

    /**
     * Casts to IRemoteDesktopListener, so any other IPluginListener throws ClassCastException.
     * Unlike addListener(IRemoteDesktopListener) it does not create the list, so that method must
     * have run first.
     */
    public boolean addPluginListener(com.brivatia.sunlogin.plugin.JavaPlugin.IPluginListener listener) {
        boolean result = false;

        if (listener == null) {
            return result;
        }

        result = mDesktopListeners.add((IRemoteDesktopListener) listener);

        return result;
    }

    public boolean removePluginListener(IPluginListener listener) {
        boolean result = false;
        if (listener == null) {
            return result;
        }
        result = mDesktopListeners.remove(listener);
        return result;
    }

    /**
     * Lazily creates the list but has no duplicate check, so a listener added twice receives each
     * event twice.
     */
    public boolean addListener(IRemoteDesktopListener l) {
        boolean result = false;

        if (l == null) {
            return result;
        }

        if (mDesktopListeners == null) {
            mDesktopListeners = new ArrayList<IRemoteDesktopListener>();
        }

        result = mDesktopListeners.add(l);

        return result;
    }

    /**
     * Removes one occurrence; a listener added twice needs two calls.
     */
    public boolean removeListener(IRemoteDesktopListener l) {
        boolean result = false;
        if (l != null && mDesktopListeners != null) {
            if (mDesktopListeners.contains(l)) {
                result = mDesktopListeners.remove(l);
            }
        }
        return result;
    }

    /**
     * Clears only the desktop listener list; keyed listeners in mListeners are left in place.
     */
    public void removeAllListener() {
        if (mDesktopListeners != null) mDesktopListeners.clear();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * enableMouseMove:(设置是否接受服务端更新). <br>
     *
     * @return
     */
    public boolean EnableMouseMove(boolean flag) {
        return nativeEnableMouseMove(flag);
    }

    /**
     * EnableControl:(设置服务器管理员能够控制客户接收事件开关). <br>
     *
     * @return
     */
    public boolean EnableControl(boolean flag) {
        return nativeEnableControl(flag);
    }

    public boolean ReceiveImageData(boolean receive) {
        return nativeReceiveImageData(receive);
    }

    public boolean MouseMoveRelative(boolean moveRelative) {
        return nativeMouseMoveRelative(moveRelative);
    }

    /**
     * SetColor:(设置服务器要显示的颜色). <br>
     *
     * @return
     */
    public boolean SetColor(int color, boolean clear) {
        return nativeSetColor(color, clear);
    }

    public int GetColor() {
        return nativeGetColor();
    }

    public int GetCurColor() {
        return nativeGetCurColor();
    }

    /**
     * SetCompression:(设置压缩质量，包括颜色，FPS等设置). <br>
     *
     * @param quality
     * @param colorQuanity
     * @return
     */
    public boolean SetCompression(int quality, int colorQuanity) {
        return nativeSetCompression(quality, colorQuanity);
    }

    /**
     * Passes the builder's format, quality and flag positionally into the three-int native
     * overload, whose parameters are screenZoom, colorQuantity and framesPerSecond.
     */
    public void setCompressionParam(NormalCompressBuild build) {
        nativeSetCompression(build.getFormat(), build.getQuality(), build.getFlag());
    }

    public void setCompressionParam(String buf) {
        nativeSetCompressionParam(buf);
    }

    public int getCompressionConfig() {
        return nativeGetCompressionConfig();
    }

    public Bitmap getBitmap() {
        return nativeGetBitmap();
    }

    /**
     * Every native callback queued as a Message is handled here on the main looper, so listener
     * lists and UI state are touched only on that thread. Message ids 16 and 17 reach public no-op
     * hooks.
     */
    @SuppressLint("HandlerLeak")
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper()) {
        // Ids with no case fall through the switch and are dropped without notice.
        @Override
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_ID_ON_NEW_FRAME:
                    onNewFrameEvent((Integer) msg.obj);
                    break;
                case MSG_ID_ON_ENUM_SCREEN:
                    onEnumScreenEvent(msg.arg1);
                    break;
                case MSG_ID_ON_DISPLAY_CHANGED:
                    // arg1 carries the screen index, arg2 the width and obj the boxed height, as
                    // packed by jniCallOnDisplayChangedEvent.
                    onDisplayChangedEvent(msg.arg1, msg.arg2, (Integer) msg.obj);
                    break;
                case MSG_ID_ON_SWITCH_SCREEN:
                    onSwitchScreenEvent(msg.arg1);
                    break;
                case MSG_ID_ON_RESOLUTION_LIST_RECEIVED:
                    onScreenResolutionListReceivedEvent();
                    break;
                case MSG_ID_ON_SUPPORT_BLACKSCREEN: {
                    // Only 1 counts as true; 0, 2 or -1 all become false. The black-screen case
                    // below uses the same rule.
                    boolean isSupport = msg.arg1 == 1;
                    onSupportBlackScreenEvent(isSupport);
                    break;
                }
                case MSG_ID_ON_GET_BLACKSCREEN: {
                    boolean isBlackScreen = msg.arg1 == 1;
                    onGetBlackScreenEvent(isBlackScreen);
                    break;
                }
                case MSG_ID_ON_KICKUSER:
                    onKickUserEvent(msg.arg1);
                    break;
                case MSG_ID_ON_REPORT_MAX_FPS:
                    // Unboxes the Integer placed by jniOnReportMaxFps; onReportMaxFps stores it
                    // before notifying.
                    int maxfps = (Integer) msg.obj;
                    onReportMaxFps(maxfps);
                    break;
                case MSG_ID_ON_SWITCH_HOST:
                    // arg1 is the switch id and arg2 the screen number, as set by
                    // jniCallOnSwitchHostEvent.
                    onSwitchHost(msg.arg1, msg.arg2);
                    break;
                case MSG_ID_ON_ENUM_USER:
                    onNotifyEnumUser();
                    break;
                case MSG_ID_ON_NOTIFY_SCREENRECORD:
                    int result = msg.arg1;
                    onNotifyScreenRecord(result);
                    break;
                case MSG_ID_ON_QUERY_CLIENTIME:
                    int queryCode = msg.arg1;
                    onQueryClientIMERes(queryCode);
                    break;
                case MSG_ID_ON_ENABLE_CLIENTIME:
                    int enableCode = msg.arg1;
                    onEnableClientIMERes(enableCode);
                    break;
                case KVM_ID_ON_SET_PARAM_RES:
                    int setParamCode = msg.arg1;
                    onKvmSetParamRes(setParamCode);
                    break;
                case KVM_ID_ON_QUERY_PARAM_RES:
                    // obj holds the KvmControlParam built on the native thread; it is handed to
                    // the main thread with the message.
                    KvmControlParam res = (KvmControlParam) msg.obj;
                    onKvmQueryParamRes(res);
                    break;
                case KVM_ID_ON_QUERY_PERPHERAL_RES:
                    // arg1 is the keyboard value and arg2 the mouse type, as set by
                    // jniCallOnKvmPerpheralRes.
                    int keyboardPlugin = msg.arg1;
                    int mouseType = msg.arg2;
                    onKvmQueryPerpheralRes(keyboardPlugin, mouseType);
                    break;
                case MSG_ID_ON_FIRST_FRAME:
                    OnFirstFrameEvent();
                    break;
                case MSG_ID_ON_SET_CLIP_DATA:
                    // Reaches onSetClipboardData on the main thread; jniCallSetClipboardData calls
                    // the same method directly.
                    int clipType = msg.arg1;
                    String clipData = (String) msg.obj;
                    onSetClipboardData(clipType, clipData);
                    break;
                case MSG_ID_ON_PLUGIN_STOP:
                    // Without a listener the stop event is discarded, not kept for a listener set
                    // later.
                    if (pluginStopListener != null) {
                        pluginStopListener.onPluginStop();
                    }
                    break;
            }
        }
    };

    /**
     * SwitchScreen:( 切换到指定屏幕). <br>
     *
     * @return
     */
    public boolean SwitchScreen(int screenIndex) {
        return nativeSwitchScreen(screenIndex);
    }

    /**
     * GetScreenCount:(获取当前被控端的可用屏幕数). <br>
     *
     * @return
     */
    public int GetScreenCount() {
        return nativeGetScreenCount();
    }

    /**
     * Two separate native reads, width then height, combined into one Point.
     */
    public Point GetDisplaySize() {
        int width = nativeGetDisplaySizeWidth();
        int height = nativeGetDisplaySizeHeight();
        return new Point(width, height);
    }

    /**
     * SendKeyDown:(键盘按下). <br>
     *
     * @param keyCode
     * @return
     */
    public boolean SendKeyDown(String uuid, int keyCode) {
        // Marks the session active before sending, so activity is recorded even when the native
        // send returns false.
        isActive = true;
        return nativeSendKeyDown(uuid, keyCode);
    }

    /**
     * SendKeyUp:(按键抬起). <br>
     *
     * @param keyCode
     * @return
     */
    public boolean SendKeyUp(String uuid, int keyCode) {
        isActive = true;
        return nativeSendKeyUp(uuid, keyCode);
    }

    /**
     * sendKeyDownAndUp:(按下接着抬起). <br>
     *
     * @param keyCode
     */
    public void SendKeyDownAndUp(String uuid, int keyCode) {
        // Blocks the calling thread for 50 ms between the down and up events; both halves set
        // isActive.
        SendKeyDown(uuid, keyCode);
        ThreadUtils.sleep(50L);
        SendKeyUp(uuid, keyCode);
    }

    /**
     * SendHotKeyMessage:(发送热键消息). <br>
     *
     * @return
     */
    public boolean SendHotKeyMessage(String uuid, String strMsg) {
        isActive = true;
        return nativeSendHotKeyMessage(uuid, strMsg);
    }

    /**
     * argsLen is passed to native untouched; nothing here checks it against strMsg.
     */
    public boolean SendStringMessage(String strMsg, int argsLen) {
        isActive = true;
        return nativeSendStringMessage(strMsg, argsLen);
    }

    /**
     * sendMouseLBDown:(鼠标左键按下). <br>
     *
     * @param x
     * @param y
     * @return
     */
    public boolean SendMouseLBDown(String uuid, int x, int y, boolean useRoom) {
        // Like the other eight button senders, this only picks a selector for sendMouseButtonFunc,
        // which applies relative mode and marks activity.
        return sendMouseButtonFunc(MOUSE_LBUTTON_DOWN, uuid, x, y, useRoom);
    }

    /**
     * SendMouseLBUp:(鼠标左键弹起). <br>
     *
     * @param x
     * @param y
     * @return
     */
    public boolean SendMouseLBUp(String uuid, int x, int y, boolean useRoom) {
        return sendMouseButtonFunc(MOUSE_LBUTTON_UP, uuid, x, y, useRoom);
    }

    /**
     * sendMouseLBDblclk:(鼠标左键双击). <br>
     *
     * @param x
     * @param y
     * @return
     */
    public boolean SendMouseLBDblclk(String uuid, int x, int y, boolean useRoom) {
        return sendMouseButtonFunc(MOUSE_LBUTTON_DBCLK, uuid, x, y, useRoom);
    }

    /**
     * sendMouseRBDown:(鼠标右键按下). <br>
     *
     * @param x
     * @param y
     * @return
     */
    public boolean SendMouseRBDown(String uuid, int x, int y, boolean useRoom) {
        return sendMouseButtonFunc(MOUSE_RBUTTON_DOWN, uuid, x, y, useRoom);
    }

    /**
     * sendMouseRBUp:(鼠标右键弹起). <br>
     *
     * @param x
     * @param y
     * @return
     */
    public boolean SendMouseRBUp(String uuid, int x, int y, boolean useRoom) {
        return sendMouseButtonFunc(MOUSE_RBUTTON_UP, uuid, x, y, useRoom);
    }

    /**
     * SendMouseRBDblclk:(鼠标右键双击). <br>
     *
     * @param x
     * @param y
     * @return
     */
    public boolean SendMouseRBDblclk(String uuid, int x, int y, boolean useRoom) {
        return sendMouseButtonFunc(MOUSE_RBUTTON_DBCLK, uuid, x, y, useRoom);
    }

    /**
     * sendMouseMBDown:(鼠标中键按下). <br>
     *
     * @param x
     * @param y
     * @return
     */
    public boolean SendMouseMBDown(String uuid, int x, int y, boolean useRoom) {
        return sendMouseButtonFunc(MOUSE_MBUTTON_DOWN, uuid, x, y, useRoom);
    }

    /**
     * sendMouseMBUp:(鼠标中键弹起). <br>
     *
     * @param x
     * @param y
     * @return
     */
    public boolean SendMouseMBUp(String uuid, int x, int y, boolean useRoom) {
        return sendMouseButtonFunc(MOUSE_MBUTTON_UP, uuid, x, y, useRoom);
    }

    /**
     * sendMouseMBDblclk:(鼠标中键双击). <br>
     *
     * @param x
     * @param y
     * @return
     */
    public boolean SendMouseMBDblclk(String uuid, int x, int y, boolean useRoom) {
        return sendMouseButtonFunc(MOUSE_MBUTTON_DBCLK, uuid, x, y, useRoom);
    }

    /**
     * SendMouseHWheel:(鼠标横真加). <br>
     *
     * @param x
     * @param y
     * @param value
     * @return
     */
    public boolean SendMouseHWheel(String uuid, int x, int y, int value, boolean useRoom) {
        // x, y and value map positionally onto the native parameters hWheel, count and branch;
        // SendMouseWheel uses the same mapping.
        isActive = true;
        return nativeSendMouseHWheel(uuid, x, y, value, useRoom);

    }

    /**
     * SendMouseWheel:(鼠标纵真加). <br>
     *
     * @param x
     * @param y
     * @param value
     * @return
     */
    public boolean SendMouseWheel(String uuid, int x, int y, int value, boolean useRoom) {
        isActive = true;
        return nativeSendMouseWheel(uuid, x, y, value, useRoom);
    }

    /**
     * 发送鼠标移动
     *
     * @param uuid
     * @param x
     * @param y
     * @param useRoom
     * @param isMouseRelativeMode
     * @param scale
     * @return
     */
    public boolean SendMouseMove(String uuid, int x, int y, boolean useRoom, boolean isMouseRelativeMode, float scale) {
        isActive = true;

        // In relative mode x and y are absolute touch positions that become scaled deltas from the
        // previous position. Example: previous (100, 200), new (110, 195) and scale 1.5 give (15,
        // -7), because -7.5 truncates toward zero, and (110, 195) becomes the new previous
        // position.
        if (isMouseRelativeMode) {
            int offsetX = (int) ((x - prevPositionX.get()) * scale);
            int offsetY = (int) ((y - prevPositionY.get()) * scale);
            prevPositionX.set(x);
            prevPositionY.set(y);
            x = offsetX;
            y = offsetY;
            // A move too small to survive scaling, such as 1 pixel at scale 0.5 giving 0.5
            // truncated to 0, sends nothing but reports success; the previous position has already
            // moved forward, so that motion is not carried into the next delta.
            if (offsetX == 0 && offsetY == 0) {
                return true;
            }
        }
        // In absolute mode x and y pass through unchanged with the relative flag false.
        return nativeSendMouseMove(uuid, x, y, useRoom, isMouseRelativeMode);
    }

    /**
     * 发送鼠标移动
     *
     * @return
     */
    public boolean SendMouseMove(String uuid, int x, int y, boolean useRoom) {
        // Absolute-only overload with no scaling and no update of the previous position; it does
        // not touch isActive.
        return nativeSendMouseMove(uuid, x, y, useRoom);
    }

    /**
     * Call at the start of a gesture so the first relative move measures from the touch-down point
     * instead of from the end of the previous gesture.
     */
    public void onActionDown(int x, int y) {
        prevPositionX.set(x);
        prevPositionY.set(y);
    }

    /**
     * SendMouseHover:(发送鼠标悬停消息, 防止鼠标悬停时指针图标丢失). <br>
     *
     * @param x
     * @param y
     * @return
     */
    public boolean SendMouseHover(String uuid, int x, int y, boolean useRoom) {
        isActive = true;
        return nativeSendMouseHover(uuid, x, y, useRoom);
    }

    public boolean SendTouchEvent(int width, int height, int action, int x0, int y0, int pointerId, int eventTime,
                                  int orientation, int flags) {
        isActive = true;
        return nativeSendTouchEvent(width, height, action, x0, y0, pointerId, eventTime, orientation, flags);
    }

    /**
     * EnumDisplaySetting:(枚举被控端所有可用分辨率).
     *
     * @param ModeArray 指定一数组，其大小为设备的所有可用分辨率, 返回所有可用分辨率
     * @return 可用个数
     */
    public int EnumDisplaySetting(DSPSetting[] ModeArray) {
        // The caller allocates ModeArray; native fills it and returns the number of valid entries.
        return nativeEnumDisplaySetting(ModeArray);
    }

    public UserItem[] EnumUsers() {
        return nativeEnumUsers();
    }

    public boolean SwitchUser(String username, int status) {
        return nativeSwitchUser(username, status);
    }

    public DSPSetting GetCurDisplaySetting() {
        return nativeGetCurDisplaySetting();
    }

    public boolean ChangeDisplaySetting(int nWidth, int nHeight, int BPP) {
        return nativeChangeDisplaySetting(nWidth, nHeight, BPP);
    }

    public int getScreenIndex() {
        return nativeGetScreenIndex();
    }

    public int GetConsoleID() {
        return nativeGetConsoleID();
    }

    public boolean SendCtrlAltDel() {
        return nativeSendCtrlAltDel();
    }

    public boolean ShutdownRemote() {
        return nativeShutdownRemote();
    }

    public boolean RestartRemote() {
        return nativeRestartRemote();
    }

    public boolean LogoffRemote() {
        return nativeLogoffRemote();
    }

    public boolean Refresh() {
        return nativeRefresh();
    }

    public boolean isChanged() {
        return nativeIsChanged();
    }

    public void clipChanged(int type, String text) {
        nativeClipChanged(type, text);
    }

    public int getTotalFlow() {
        return nativeGetTotalFlow();
    }

    public int getTotalFrame() {
        return nativeGetTotalFrame();
    }

    public long getSoundEvent() {
        return nativeGetSoundEvent();
    }

    /**
     * Control mode sends (control 1, watch 0); setWatchMode sends the opposite pair.
     */
    public boolean setControlMode() {
        return nativeSetControlMode(1, 0);
    }

    public boolean setWatchMode() {
        return nativeSetControlMode(0, 1);
    }

    public boolean SendWinL() {
        return nativeSendWinL();
    }

    public int getSupportBlackScreen() {
        return nativeGetSupportBlackScreen();
    }

    public int getBlackScreen() {
        return nativeGetBlackScreen();
    }

    private boolean isSupportBlackScreen() {
        return nativeIsSupportBlackScreen();
    }

    public boolean isBlackScreen() {
        return nativeIsBlackScreen();
    }

    public int enableBlackScreen(boolean enable) {
        return nativeEnableBlackScreen(enable);
    }

    /**
     * Returns the flag stored by setBlackScreenStatus, not a native query as isBlackScreen makes.
     */
    public boolean currentBlackScreen() {
        return isBlackScreen;
    }

    /**
     * Also latches resetBlackScreen to true; nothing in this class sets it back, so
     * resetBlackScreenStatus reports whether this has ever been called.
     */
    public void setBlackScreenStatus(boolean isBlackScreen) {
        resetBlackScreen = true;
        this.isBlackScreen = isBlackScreen;
    }

    public boolean resetBlackScreenStatus() {
        return resetBlackScreen;
    }

    /**
     * Returns at once; the connection runs on the short thread pool through a
     * ConnectPluginRunnable built with this object, param and the value 1.
     */
    public void ConnectPlugin(final PluginParam param) {
        ThreadPoolManage.getShortPool().execute(new ConnectPluginRunnable(this, param, 1));
    }

    /**
     * Called only from runConnectPlugin. The last argument is the negation of isSoundPlugin, so a
     * sound-plugin param passes false.
     */
    private void doConnectPlugin(PluginParam param) {
        nativeConnectPlugin(
                param.getAddress(),
                param.getSession(),
                param.getRemoteIp(),
                param.getP2pService(),
                param.getP2pSid(),
                !param.isSoundPlugin()
        );

    }

    public boolean SendSingleTouch(int action, int x, int y, int touchId) {
        isActive = true;
        return nativeSendSingleTouch(action, x, y, touchId);
    }

    /**
     * Argument order differs from the four-argument overload: x and y come first here and are
     * reordered to (action, x, y) for native, and isMouseFollow fills the native useRoom
     * parameter.
     */
    public boolean SendSingleTouch(int x, int y, int action, int touchId, boolean isMouseFollow) {
        isActive = true;
        return nativeSendSingleTouch(action, x, y, touchId, isMouseFollow);
    }

    /**
     * 发送多点触控
     *
     * @param items
     * @return
     */
    public boolean sendMultiTouchEvent(List<MultiTouchItem> items) {
        // Wraps the list in a new MultiTouchRawData on each call; this sender does not set
        // isActive.
        final MultiTouchRawData rawData = new MultiTouchRawData();
        rawData.setItem(items);
        return nativeSendMultiTouch(rawData);
    }

    public boolean enableClientIME(boolean enable) {
        return nativeEnableClientIME(enable);
    }

    public boolean queryClientIME() {
        return nativeQueryClientIME();
    }

    /**
     * 设置鼠标相对位移模式
     * @param isRelative
     */
    public void setRelativeMode(boolean isRelative) {
        // Affects only button events sent through sendMouseButtonFunc; SendMouseMove uses its own
        // per-call flag.
        mRelativeMode.set(isRelative);
    }

    /**
     * Maps a MOUSE_* selector to the matching native sender; the selectors are local codes and
     * never go to native. Example: MOUSE_RBUTTON_UP (21) calls nativeSendMouseRBUp.
     */
    private boolean sendMouseButtonFunc(int buttonType, String uuid, int x, int y, boolean useRoom) {
        isActive = true;

        boolean result = false;
        // In relative mode no pointer position is sent: a click at (300, 400) goes out as (-1,
        // -1).
        int tempX = mRelativeMode.get() ? -1 : x;
        int tempY = mRelativeMode.get() ? -1 : y;

        switch (buttonType) {
            // 左键
            case MOUSE_LBUTTON_DOWN:
                result = nativeSendMouseLBDown(uuid, tempX, tempY, useRoom);
                break;
            case MOUSE_LBUTTON_UP:
                result = nativeSendMouseLBUp(uuid, tempX, tempY, useRoom);
                break;
            case MOUSE_LBUTTON_DBCLK:
                result = nativeSendMouseLBDblclk(uuid, tempX, tempY, useRoom);
                break;
            // 右键
            case MOUSE_RBUTTON_DOWN:
                result = nativeSendMouseRBDown(uuid, tempX, tempY, useRoom);
                break;
            case MOUSE_RBUTTON_UP:
                result = nativeSendMouseRBUp(uuid, tempX, tempY, useRoom);
                break;
            case MOUSE_RBUTTON_DBCLK:
                result = nativeSendMouseRBDblclk(uuid, tempX, tempY, useRoom);
                break;
            // 中键
            case MOUSE_MBUTTON_DOWN:
                result = nativeSendMouseMBDown(uuid, tempX, tempY, useRoom);
                break;
            case MOUSE_MBUTTON_UP:
                result = nativeSendMouseMBUp(uuid, tempX, tempY, useRoom);
                break;
            case MOUSE_MBUTTON_DBCLK:
                result = nativeSendMouseMBDblclk(uuid, tempX, tempY, useRoom);
                break;
            // An unknown selector sends nothing and returns false, though isActive has already
            // been set.
            default:
                break;
        }

        return result;
    }

    public boolean isUUProRelativeMode() {
        return isRelativeMode;
    }

    public boolean isUUProConnected() {
        return isConnectedUUPro;
    }

    public void setOnYUVRenderListener(YUVRenderListener l) {
        mListener = l;
    }

    /**
     * jniCallOnEnumScreenEvent:(枚举屏幕). <br>
     *
     * @param count
     */
    private void jniCallOnEnumScreenEvent(int count) {
        // Queued to the main looper so listeners run on that thread rather than the native one;
        // the count rides in arg1.
        android.os.Message msg = android.os.Message.obtain(mainThreadHandler, MSG_ID_ON_ENUM_SCREEN);
        msg.arg1 = count;
        msg.sendToTarget();
    }

    private int onEnumScreenEvent(int count) {
        // Iterates from the last index down, so the most recently added listener runs first, and a
        // listener that removes itself during its callback does not cause the next one to be
        // skipped. The other fan-out methods below follow the same pattern.
        int size = mDesktopListeners == null ? 0 : mDesktopListeners.size();
        for (int i = size - 1; i >= 0; i--) {
            mDesktopListeners.get(i).onEnumScreen(count);
        }

        return 0;
    }

    /**
     * Target of the handler's first-frame case; notifies desktop listeners newest first.
     */
    private int OnFirstFrameEvent() {
        int size = mDesktopListeners == null ? 0 : mDesktopListeners.size();
        for (int i = size - 1; i >= 0; i--) {
            mDesktopListeners.get(i).onFirstFrame();
        }

        return 0;
    }

    private int onFirstFrameEvent() {
        int size = mDesktopListeners == null ? 0 : mDesktopListeners.size();
        for (int i = size - 1; i >= 0; i--) {
            mDesktopListeners.get(i).onFirstFrame();
        }

        return 0;
    }

    /**
     * Also starts the clipboard monitor for this session.
     */
    @Override
    public void onConnected() {
        super.onConnected();
        // The monitor starts only when setContext supplied a context, and 0 is passed as its
        // second argument.
        if (getContext() != null) {
            ClipboardUtils.startClipMonitorService(getContext(), 0);
        }
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        // Stops the monitor, again only when a context is set.
        if (getContext() != null) {
            ClipboardUtils.stopClipMonitorService(getContext());
        }
    }

    /**
     * jniCallOnNewFrameEvent:(新帧回调). <br>
     */
    private void jniCallOnNewFrameEvent(int frameType) {
        // frameType rides in obj; dispatch unboxes it for the listeners.
        android.os.Message
                msg = android.os.Message.obtain(mainThreadHandler, MSG_ID_ON_NEW_FRAME, Integer.valueOf(frameType));
        msg.sendToTarget();
    }

    /**
     * Carries no data; the handler turns it into OnFirstFrameEvent.
     */
    private void jniCallOnFirstFrameEvent() {
        Message msg = Message.obtain(mainThreadHandler, MSG_ID_ON_FIRST_FRAME);
        msg.sendToTarget();
    }

    private int onNewFrameEvent(int frameType) {
        int size = mDesktopListeners == null ? 0 : mDesktopListeners.size();
        for (int i = size - 1; i >= 0; i--) {
            mDesktopListeners.get(i).onNewFrame(frameType);
        }

        return 0;
    }

    private void jniCallOnStoppedEvent() {
    }

    private void jniCallOnImageUpdateEvent() {
    }

    private void jniCallOnLogonResponseEvent(int result) {
    }

    /**
     * jniCallOnSwitchHostEvent:(切换主机的回调). <br>
     */
    private void jniCallOnSwitchHostEvent(int switchID, int screenNumber) {
        // Packs switchID into arg1 and screenNumber into arg2 in a single obtain call.
        Message.obtain(mainThreadHandler, MSG_ID_ON_SWITCH_HOST, switchID, screenNumber).sendToTarget();
    }

    private void onSwitchHost(int switchID, int screenNumber) {
        // Re-applies the compression desktop mode through CompressionBuild first, so it runs
        // before any listener reacts to the switch.
        CompressionBuild.setCompressDesktopMode(this);
        int size = mDesktopListeners == null ? 0 : mDesktopListeners.size();
        for (int i = size - 1; i >= 0; i--) {
            mDesktopListeners.get(i).onSwitchHostEvent(switchID, screenNumber);
        }
    }

    private void jniCallOnSwitchHostEvent() {
    }

    private void jniCallOnEnableControlEvent(int value) {

    }

    private void jniCallOnSendStreamFailedEvent() {
    }

    /**
     * jniCallOnDisplayChangedEvent:(显示改变). <br>
     *
     * @param whichScreen
     * @param width
     * @param height
     */
    private void jniCallOnDisplayChangedEvent(int whichScreen, int width, int height) {
        // The height is boxed into obj because a Message has only two int slots.
        android.os.Message msg = android.os.Message.obtain(mainThreadHandler, MSG_ID_ON_DISPLAY_CHANGED, whichScreen,
                width, Integer.valueOf(height));
        msg.sendToTarget();
    }

    /**
     * Listener arguments are reordered to (width, height, whichScreen), unlike the native order
     * (whichScreen, width, height).
     */
    private int onDisplayChangedEvent(int whichScreen, int width, int height) {
        int size = mDesktopListeners == null ? 0 : mDesktopListeners.size();
        for (int i = size - 1; i >= 0; i--) {
            mDesktopListeners.get(i).onDisplayChanged(width, height, whichScreen);
        }

        return 0;
    }

    /**
     * jniCallOnSwitchScreenEvent:(换屏).
     *
     * @param whichScreen
     */
    private void jniCallonSwitchScreenEvent(int whichScreen) {
        android.os.Message msg = android.os.Message.obtain(mainThreadHandler, MSG_ID_ON_SWITCH_SCREEN);
        msg.arg1 = whichScreen;
        msg.sendToTarget();
    }

    /**
     * Unlike the queued events, this and the other render callbacks run synchronously on the
     * native caller's thread, so the listener is called off the main thread and holds up the
     * native caller while it runs.
     */
    private void jniCallOutFormatChange(int width, int height) {
        if (mListener != null) {
            mListener.outputFormatChange(width, height);
        }
    }

    private void jniCallDecodeFrame(int length, byte[] frames) {
        if (mListener != null) {
            mListener.decodeFrame(length, frames);
        }
    }

    private void jniCallDecodeSize(int width, int height) {
        if (mListener != null) {
            mListener.decodeFrameSize(width, height);
        }
    }

    /**
     * The three planes arrive as separate arrays and are forwarded with the render flag unchanged.
     */
    private void jniCallRenderYUV(int width, int height, byte[] ydata,
                                  byte[] udata, byte[] vdata, boolean render) {
        if (mListener != null) {
            mListener.onRenderYUV(width, height, ydata, udata, vdata, render);
        }
    }

    private int onSwitchScreenEvent(int whichScreen) {
        int size = mDesktopListeners == null ? 0 : mDesktopListeners.size();
        for (int i = size - 1; i >= 0; i--) {
            mDesktopListeners.get(i).onSwitchScreenEvent(whichScreen);
        }

        return 0;
    }

    /**
     * jniCallOnScreenResolutionListReceivedEvent:(当服务端接收到分辨率列表时回调). <br>
     */
    private void jniCallOnScreenResolutionListReceivedEvent() {
        android.os.Message msg = android.os.Message.obtain(mainThreadHandler, MSG_ID_ON_RESOLUTION_LIST_RECEIVED);
        msg.sendToTarget();
    }

    private int onScreenResolutionListReceivedEvent() {
        int size = mDesktopListeners == null ? 0 : mDesktopListeners.size();
        for (int i = size - 1; i >= 0; i--) {
            mDesktopListeners.get(i).OnScreenResolutionListReceived();
        }

        return 0;
    }

    /**
     * jniCallOnKickUserEvent:(踢用户操作). <br>
     *
     * @param userID
     */
    private void jniCallOnKickUserEvent(int userID) {
        android.os.Message msg = android.os.Message.obtain(mainThreadHandler, MSG_ID_ON_KICKUSER);
        msg.arg1 = userID;
        msg.sendToTarget();
    }

    private int onKickUserEvent(int userID) {
        int size = mDesktopListeners == null ? 0 : mDesktopListeners.size();
        for (int i = size - 1; i >= 0; i--) {
            mDesktopListeners.get(i).onKickUser(userID);
        }

        return 0;
    }

    private void jniCallOnNotifyScreenRecord(int result) {
        android.os.Message msg = android.os.Message.obtain(mainThreadHandler, MSG_ID_ON_NOTIFY_SCREENRECORD);
        msg.arg1 = result;
        msg.sendToTarget();
    }

    /**
     * Reads the keyed map under MSG_ID_ON_NOTIFY_SCREENRECORD, so registration must go through
     * addListener with that key and an OnNotifyScreenRecordListener; no dedicated add method
     * exists for it.
     */
    private int onNotifyScreenRecord(int result) {
        ArrayList<Object> listeners = getListener(MSG_ID_ON_NOTIFY_SCREENRECORD);
        int size = listeners == null ? 0 : listeners.size();
        for (int i = size - 1; i >= 0; i--) {
            OnNotifyScreenRecordListener l = (OnNotifyScreenRecordListener) listeners.get(i);
            l.onNotifyScreenRecord(result);
        }
        return 0;
    }

    private void jniCallOnEnumUserEvent() {
        android.os.Message msg = android.os.Message.obtain(mainThreadHandler, MSG_ID_ON_ENUM_USER);
        msg.sendToTarget();
    }

    /**
     * Same keyed scheme under MSG_ID_ON_ENUM_USER, with entries cast to OnEnumUserListener.
     */
    private void onNotifyEnumUser() {
        ArrayList<Object> listeners = getListener(MSG_ID_ON_ENUM_USER);
        int size = listeners == null ? 0 : listeners.size();
        for (int i = size - 1; i >= 0; i--) {
            OnEnumUserListener l = (OnEnumUserListener) listeners.get(i);
            l.onEnumUserComplete();
        }
    }

    /**
     * jniCallOnQueryClientIMERes:(query client ime event). <br>
     *
     * @param result
     */
    private void jniCallOnQueryClientIMERes(int result) {
        android.os.Message resMsg = android.os.Message.obtain(mainThreadHandler, MSG_ID_ON_QUERY_CLIENTIME);
        resMsg.arg1 = result;
        resMsg.sendToTarget();
    }

    public void onQueryClientIMERes(int result) {
    }

    /**
     * jniCallOnEnableClientIMERes:(enable client ime event). <br>
     *
     * @param result
     */
    private void jniCallOnEnableClientIMERes(int result) {
        android.os.Message resMsg = android.os.Message.obtain(mainThreadHandler, MSG_ID_ON_ENABLE_CLIENTIME);
        resMsg.arg1 = result;
        resMsg.sendToTarget();
    }

    public void onEnableClientIMERes(int result) {
    }

    public boolean isSupportRelativeMode() {
        return nativeSupportRelativeMode();
    }

    /**
     * Gives code outside the class, such as a runnable on a pool thread, access to the private
     * doConnectPlugin; the native connect runs on whatever thread calls this.
     */
    public static void runConnectPlugin(RemoteDesktopJni jni, PluginParam param) {
        jni.doConnectPlugin(param);
    }

    /**
     * rotateClientScreen:(rotate client screen). <br>
     *
     * @return
     */
    public boolean rotateClientScreen() {
        return nativeRotateClientScreen();
    }

    /**
     * Decoder setup data (size, sps, pps and mime type) goes straight to the render listener on
     * the calling thread.
     */
    private void jniCallInitMediaCodec(int w, int h, byte[] sps, byte[] pps,
                                       String mimeType) {
        if (mListener != null) {
            mListener.initMediaCodec(w, h, sps, pps, mimeType);
        }
    }

    private void jniCallNativeFilter(boolean needFilter) {
        if (mListener != null) {
            mListener.useNativeRenderFilter(needFilter);
        }
    }

    /**
     * jniCallOnSupportBlackScreenEvent:(支持黑屏标志回调). <br>
     *
     * @param result
     */
    private void jniCallOnSupportBlackScreenEvent(int result) {
        android.os.Message resMsg = android.os.Message.obtain(mainThreadHandler, MSG_ID_ON_SUPPORT_BLACKSCREEN);
        resMsg.arg1 = result;
        resMsg.sendToTarget();
    }

    /**
     * Receives the boolean already converted from arg1 by the handler.
     */
    private int onSupportBlackScreenEvent(boolean result) {
        ArrayList<Object> listeners = getListener(MSG_ID_ON_SUPPORT_BLACKSCREEN);
        int size = listeners == null ? 0 : listeners.size();
        for (int i = size - 1; i >= 0; i--) {
            OnGetSupportBlackScreenListener l = (OnGetSupportBlackScreenListener) listeners.get(i);
            l.onGetSupportBlackScreen(result);
        }

        return 0;
    }

    /**
     * jniCallOnGetBlackScreenEvent:(监测黑屏标志回调). <br>
     *
     * @param result
     */
    private void jniCallOnGetBlackScreenEvent(int result) {
        android.os.Message resMsg = android.os.Message.obtain(mainThreadHandler, MSG_ID_ON_GET_BLACKSCREEN);
        resMsg.arg1 = result;
        resMsg.sendToTarget();
    }

    private int onGetBlackScreenEvent(boolean result) {
        ArrayList<Object> listeners = getListener(MSG_ID_ON_GET_BLACKSCREEN);
        int size = listeners == null ? 0 : listeners.size();
        for (int i = size - 1; i >= 0; i--) {
            OnGetBlackScreenListener l = (OnGetBlackScreenListener) listeners.get(i);
            l.onGetBlackScreen(result);
        }

        return 0;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Registers under MSG_ID_ON_SUPPORT_BLACKSCREEN in the keyed map, so the same instance is not
     * added twice.
     */
    public boolean addOnGetSupportBlackScreenListener(OnGetSupportBlackScreenListener l) {
        return addListener(MSG_ID_ON_SUPPORT_BLACKSCREEN, l);
    }

    public boolean addOnGetBlackScreenListener(OnGetBlackScreenListener l) {
        return addListener(MSG_ID_ON_GET_BLACKSCREEN, l);
    }

    public boolean removeOnGetSupportBlackScreenListener(OnGetSupportBlackScreenListener l) {
        return removeListener(MSG_ID_ON_SUPPORT_BLACKSCREEN, l);
    }

    public boolean removeOnGetBlackScreenListener(OnGetBlackScreenListener l) {
        return removeListener(MSG_ID_ON_GET_BLACKSCREEN, l);
    }

    public interface OnGetSupportBlackScreenListener {
        public void onGetSupportBlackScreen(boolean hasSupport);
    }

    public interface OnGetBlackScreenListener {
        public void onGetBlackScreen(boolean result);
    }

    public interface OnEnumUserListener {
        public void onEnumUserComplete();
    }

    public interface OnNotifyScreenRecordListener {
        public void onNotifyScreenRecord(int result);
    }

    public interface OnKvmSetParamResListener {
        public void onKvmSetParamRes(int result);
    }

    public interface OnKvmQueryParamResListener {
        public void onKvmQueryParamRes(int horizon, int vertical, int red, int green, int blue, int brightness,
                                       int constrast, int displayMode);
    }

    public interface OnKvmQueryPerpheralResListener {
        public void onKvmQueryPerpheralRes(int keyboardPlugin, int mouseType);
    }

    /**
     * nativeSetLimitMode:(限制模式). <br>
     *
     * @param limit
     */
    private native void nativeSetLimitMode(boolean limit);

    /**
     * A non-static inner class, so each instance holds a reference to the enclosing
     * RemoteDesktopJni; it carries the eight KVM query values through Message.obj.
     */
    public class KvmControlParam {
        public KvmControlParam() {
        }

        public KvmControlParam(int horizon, int vertical, int red, int green, int blue, int brightness, int constrast,
                               int displayMode) {
            this.horizon = horizon;
            this.vertical = vertical;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.brightness = brightness;
            this.contrast = constrast;
            // displayMode is stored in the field named result, and onKvmQueryParamRes reads it
            // back from there as the listener's displayMode argument.
            this.result = displayMode;
        }

        public int horizon;
        public int vertical;
        public int red;
        public int green;
        public int blue;
        public int brightness;
        public int contrast;
        public int result;
    }

    /**
     * kvmSetParam:(KVM设置默认参数). <br>
     */
    public void kvmSetParam(int horizon, int vertical, int red, int green, int blue, int brightness, int contrast) {
        nativeKvmSetParam(horizon, vertical, red, green, blue, brightness, contrast);
    }

    /**
     * kvmQueryParam:(kvm获取默认参数). <br>
     */
    public void kvmQueryParam() {
        nativeKvmQueryParam();
    }

    /**
     * kvmQueryPerpheral:(KVM外设信息). <br>
     */
    public void kvmQueryPerpheral() {
        nativeKvmQueryPerpheral();
    }

    private void jniCallOnKvmSetParamRes(int result) {
        Message resMsg = Message.obtain(mainThreadHandler, KVM_ID_ON_SET_PARAM_RES);
        resMsg.arg1 = result;
        resMsg.sendToTarget();
    }

    private int onKvmSetParamRes(int result) {
        ArrayList<Object> listeners = getListener(KVM_ID_ON_SET_PARAM_RES);
        int size = listeners == null ? 0 : listeners.size();
        if (size == 0) {
            return 0;
        }

        for (int i = size - 1; i >= 0; i--) {
            OnKvmSetParamResListener l = (OnKvmSetParamResListener) listeners.get(i);
            l.onKvmSetParamRes(result);
        }

        return 0;
    }

    private void jniCallOnKvmQueryParamRes(int horizon, int vertical, int red, int green, int blue, int brightness,
                                           int contrast, int displayMode) {
        Message resMsg = Message.obtain(mainThreadHandler, KVM_ID_ON_QUERY_PARAM_RES);
        // Built on the native thread so all eight values travel together as one object in obj.
        KvmControlParam res = new KvmControlParam(horizon, vertical, red, green, blue, brightness, contrast, displayMode);
        resMsg.obj = res;
        resMsg.sendToTarget();
    }

    private int onKvmQueryParamRes(KvmControlParam res) {
        ArrayList<Object> listeners = getListener(KVM_ID_ON_QUERY_PARAM_RES);
        int size = listeners == null ? 0 : listeners.size();
        if (size == 0) {
            return 0;
        }

        for (int i = size - 1; i >= 0; i--) {
            OnKvmQueryParamResListener l = (OnKvmQueryParamResListener) listeners.get(i);
            // Field order matches the listener signature, with result supplying displayMode.
            l.onKvmQueryParamRes(res.horizon, res.vertical, res.red, res.green, res.blue, res.brightness, res.contrast,
                    res.result);
        }

        return 0;
    }

    private void jniCallOnKvmPerpheralRes(int keyboadPlugin, int mouseType) {
        Message resMsg = Message.obtain(mainThreadHandler, KVM_ID_ON_QUERY_PERPHERAL_RES);
        resMsg.arg1 = keyboadPlugin;
        resMsg.arg2 = mouseType;
        resMsg.sendToTarget();
    }

    private int onKvmQueryPerpheralRes(int keyboardPlugin, int mouseType) {
        ArrayList<Object> listeners = getListener(KVM_ID_ON_QUERY_PERPHERAL_RES);
        int size = listeners == null ? 0 : listeners.size();
        if (size == 0) {
            return 0;
        }

        for (int i = size - 1; i >= 0; i--) {
            OnKvmQueryPerpheralResListener l = (OnKvmQueryPerpheralResListener) listeners.get(i);
            l.onKvmQueryPerpheralRes(keyboardPlugin, mouseType);
        }

        return 0;
    }

    /**
     * setSurface:(surface是否正常初始化). <br>
     *
     * @param surface
     */
    public void setSurface(Surface surface) {
        nativeSetSurface(surface);
    }

    /**
     * shutDownSurface:(surface释放资源). <br>
     */
    public void shutDownSurface() {
        nativeShutDownSurface();
    }

    /**
     * setDesktopFps:(设置多媒体帧率). <br>
     *
     * @param fps
     */
    public void setDesktopFps(int fps) {
        nativeSetDesktopFps(fps);
    }

    /**
     * resetNetworkDiagnosis:(网络诊断重置). <br>
     */
    public void resetNetworkDiagnosis() {
        nativeResetNetworkDiagnosis();
    }

    public void setRemoteDesktopMode(int mode) {
        nativeSetDesktopMode(mode);
    }

    public boolean supportSetDesktopQuantity() {
        return nativeSupportSetDesktopQuantity();
    }

    /**
     * Forwards screen, quantity and level, in that order, to nativeSetRemoteCrf.
     */
    public void setDesktopQuantity(int screen, int quantity, int level) {
        nativeSetRemoteCrf(screen, quantity, level);
    }

    public boolean isSupportNewHDMode() {
        return nativeSupportNewHDMode();
    }

    public boolean startRecord(String path) {
        return nativeStartRecord(path);
    }

    public boolean stopRecord() {
        return nativeStopRecord();
    }

    public boolean isSupportNewBalanceMode() {
        return nativeSupportNewBalanceMode();
    }

    /**
     * setRemoteFps:(设置帧率). <br>
     *
     * @param fps
     * @param changeBitrate
     */
    public void setRemoteFps(int fps, boolean changeBitrate) {
        nativeSetRemoteFps(fps, changeBitrate);
    }

    /**
     * Tests one bit of the support mask: a mask of 0x21 gives true and 0x01 gives false. It reads
     * getSupportCodecFunc directly, so soft mode does not change the answer.
     */
    public boolean supportVp9() {
        return (getSupportCodecFunc() & 0x20) != 0;
    }

    public boolean OpenExplorer() {
        return nativeOpenExplorer();
    }

    public boolean showCursor(boolean show) {
        return nativeShowCursor(show);
    }

    /**
     * 获取最大帧率数
     * @return
     */
    public int getMaxSupportFps() {
        return reportMaxFps;
    }

    /**
     * Unlike the queued callbacks, this runs onSetClipboardData directly on the native caller's
     * thread; the MSG_ID_ON_SET_CLIP_DATA case reaches the same method on the main thread.
     */
    private void jniCallSetClipboardData(int type, String clipboardEncode) {
        onSetClipboardData(type, clipboardEncode);
    }

    private void onSetClipboardData(int type, String data) {
        // Without a context the incoming data is discarded.
        if (getContext() != null) {
            ClipboardUtils.setClipboardText(getContext(), data);
        }
    }

    private void jniOnReportMaxFps(int fps){
        if(mainThreadHandler != null){
            // The fps travels boxed in obj and is unboxed by the handler.
            Message.obtain(mainThreadHandler, MSG_ID_ON_REPORT_MAX_FPS, Integer.valueOf(fps)).sendToTarget();
        }
    }

    private void onReportMaxFps(int maxFps) {
        // Stored before notifying, so getMaxSupportFps already returns the new value inside the
        // listener callback.
        this.reportMaxFps = maxFps;
        if (mReportMaxFpsListener != null){
            mReportMaxFpsListener.onReportMaxFps(maxFps);
        }
    }

    /**
     * Posts MSG_ID_ON_PLUGIN_STOP; the main-thread handler then calls pluginStopListener, when one
     * is set.
     */
    private void jniCallOnPluginStopFinish(){
        if (mainThreadHandler != null){
            mainThreadHandler.sendEmptyMessage(MSG_ID_ON_PLUGIN_STOP);
        }
    }

    /**
     * Only one stop listener is kept; setting another replaces the previous one.
     */
    public void setOnPluginStopListener(IPluginStopListener listener){
        pluginStopListener = listener;
    }

    /**
     * Called from native and answered on the calling thread; with no context set it returns an
     * empty string rather than reading any clipboard.
     */
    private String jniCallGetClipboardText(int encode) {
        if (getContext() != null) {
            // 优先读取文本剪切板内容
            String clipText = ClipboardUtils.getClipboardText(getContext());
            // 无剪切板内容则读取文件剪切板
            if (TextUtils.isEmpty(clipText)) clipText = ClipboardUtils.getChangeText();
            return clipText;
        }
        return "";
    }

    /**
     * Single listener; when it is null the reported fps is still stored but nobody is notified.
     */
    private IReportMaxFpsListener mReportMaxFpsListener;

    public void setReportMaxFpsListener(IReportMaxFpsListener listener) {
        mReportMaxFpsListener = listener;
    }

}
