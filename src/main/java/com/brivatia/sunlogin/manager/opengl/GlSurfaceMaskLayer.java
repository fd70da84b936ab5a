/*
 * Turns touch, physical mouse, key and IME input over the remote desktop GL surface into remote
 * input sent through RemoteDesktopJni, and draws a local cursor in absolute mouse mode.
 * mDesktopRect is where the desktop sits in view pixels. updateDesktopRect rebuilds a
 * desktop-to-view matrix and its inverse from it, and transformPointToDesktop maps each view point
 * through the inverse before sending. Gesture helpers built in _init call back into the listener
 * methods, which branch on mMode and mCoordinateMode. A remote size from
 * updateDesktopRect(int,int) posts requestLayout, and onLayout then computes the bounding rects
 * and the starting desktop rect.
 */
package com.brivatia.sunlogin.manager.opengl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.brivatia.commonutils.utils.BuildConfig;
import com.brivatia.desktop.R;
import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.manager.bean.MultiTouchItem;
import com.brivatia.sunlogin.manager.bean.PointItem;
import com.brivatia.sunlogin.manager.encode.listener.IViewPortSizeListener;
import com.brivatia.sunlogin.manager.entity.KeyMapping;
import com.brivatia.sunlogin.manager.input.OrayInputConnection;
import com.brivatia.sunlogin.manager.input.listener.IInputInfoListener;
import com.brivatia.sunlogin.manager.interfaces.DoubleFingerSwipeListener;
import com.brivatia.sunlogin.manager.scale.AdjustCalculateUtils;
import com.brivatia.sunlogin.manager.scale.RectOperation;
import com.brivatia.sunlogin.manager.scale.TouchScaleAnimUtils;
import com.brivatia.sunlogin.manager.scale.listener.IAnimationListener;
import com.brivatia.sunlogin.manager.scale.listener.ICalculateInterceptListener;
import com.brivatia.sunlogin.manager.scale.listener.IScaleGestureListener;
import com.brivatia.sunlogin.manager.util.DisplayUtils;
import com.brivatia.sunlogin.manager.util.PointerIconUtils;
import com.brivatia.sunlogin.manager.widget.CursorGestureDetector;
import com.brivatia.sunlogin.manager.widget.DoubleFingerSwipe;
import com.brivatia.sunlogin.manager.widget.MultiFingerEvent;
import com.brivatia.sunlogin.manager.widget.RelativeModeGestureDetector;
import com.brivatia.sunlogin.manager.widget.RemoteDesktopSurfaceView;
import com.brivatia.sunlogin.plugin.remotedesktop.RemoteDesktopJni;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖在GlSurface上的遮罩层,用来处理手势事件和绘制光标.
 *
 */
public class GlSurfaceMaskLayer extends View implements IInputInfoListener, IScaleGestureListener, CursorGestureDetector.OnCursorGestureListener, DoubleFingerSwipeListener, RelativeModeGestureDetector.OnCursorGestureListener, IViewPortSizeListener, MultiFingerEvent.MultiEventListener {

    /**
     * Touch mode: taps and drags act at the finger's desktop point, and a one-finger move without
     * a drag pans the desktop.
     */
    public static final int MODE_TOUCH = 2;

    /**
     * Mouse mode: finger movement moves mCursorPoint and clicks are sent at the cursor; onDraw
     * draws the cursor only in this mode and only with absolute coordinates.
     */
    public static final int MODE_MOUSE = 1;

    /**
     * Values for mCoordinateMode. With ABS_MODE every point is mapped through the desktop rect;
     * REL_MODE is what isRelMode tests, and mouseMove then sends raw deltas.
     */
    public static final int ABS_MODE = 0;

    public static final int REL_MODE = 1;

    /**
     * Extra button-state values that onGenericMotionEvent accepts as a middle button alongside
     * MotionEvent.BUTTON_TERTIARY; 1 << 7 is 128 and 1 << 8 is 256.
     */
    public static final int OPPO_BUTTON_TERTIARY = 1 << 7;

    public static final int HUAWEI_BUTTON_TERTIARY = 1 << 8;

    private static final int MOVE_DESK_SLOG = 20;

    private static final String TAG = "GlSurfaceMaskLayer";

    private OnGetBitmapSizeListener onGetBitmapSizeListener;

    private boolean connectedBluetoothKeyboard;

    /**
     * Set by _init to 50dp in pixels. isRebound treats an end rect whose top and bottom are within
     * this distance of the absolute-mode bound as one to snap back. It is static, so the last view
     * built sets it for all of them.
     */
    private static int MIN_REBOUND_OFFSET = 0;

    private TextView tips;

    /**
     * Starts as touch mode; _init's switchTouchMode(MODE_TOUCH) therefore only records lastMode.
     */
    private int mMode = MODE_TOUCH;

    private int mCoordinateMode = ABS_MODE;

    /**
     * Posted 500 ms after a middle click in onGenericMotionEvent so the cursor detector handles
     * touches again. It is static and takes the view explicitly, and the lambda passes this.
     */
    public static void releaseCursorInterceptOnGeneric(GlSurfaceMaskLayer mGlSurfaceMaskLayer) {
        mGlSurfaceMaskLayer.mCursorGestureImpl.setIntercept(false);
    }

    /**
     * 切换鼠标模式
     */
    private void changeMouseModel(final boolean show) {
        // The change runs on the main thread through mHandler; only show == true changes mMode,
        // and false leaves the mode as it is.
        if (mHandler != null) {
            mHandler.post(() -> {
                if (show) {
                    mMode = MODE_MOUSE;
                }
            });
        }
    }

    /**
     * A back key counts as a mouse button when it comes from a mouse source, or when
     * onGenericMotionEvent has just flagged a back/secondary button. onKeyDown and onKeyUp then
     * treat it as the right mouse button.
     */
    private boolean isMouseKeyCodeBack(KeyEvent event) {
        return event != null && KeyEvent.KEYCODE_BACK == event.getKeyCode() && (isGenericMotionEvent || InputDevice.SOURCE_MOUSE == event.getSource());
    }

    /**
     * True between the first mouse-back key down and its key up, so repeated key-down events send
     * moves instead of more right-button downs.
     */
    private boolean isActionDown;

    private boolean isMouseKeyCodeForward(KeyEvent event) {
        return event != null && KeyEvent.KEYCODE_FORWARD == event.getKeyCode() && InputDevice.SOURCE_MOUSE == event.getSource();
    }

    /**
     * Set when a generic motion event reports the back or secondary button. Key up clears it.
     * onSingleTap and onLeftClick() also consume it and send a right click instead of a left one.
     */
    private boolean isGenericMotionEvent;

    /**
     * Master switch for forwarding input, changed by setControl and read through isControlMode and
     * isAndroidControl.
     */
    private boolean isControl;

    private OrayInputConnection inputConnection;

    /**
     * Cursor position in view pixels. onDraw translates the cursor drawable here, and mouse-mode
     * clicks map it to desktop coordinates. A full onLayout pass recreates it at the view centre.
     */
    private PointF mCursorPoint;

    private Drawable mCursorBitmap;

    private Paint mPaint;

    private CursorGestureDetector mCursorGestureImpl;

    private DoubleFingerSwipe doubleFingerSwipe;

    /**
     * Set when a mouse-mode right click swaps in the right-click cursor, so that cancel() knows to
     * restore the normal one.
     */
    private boolean cancelRightClick;

    /**
     * Remote desktop size in remote pixels, from updateDesktopRect(int,int); onLayout does no work
     * until both values are positive.
     */
    private int mDesktopHeight;

    private int mDesktopWidth;

    /**
     * Largest GL viewport reported by the surface through updateMaxGlViewPortSize; RectOperation
     * uses it when computing the bounding rects.
     */
    private int mMaxViewPortHeight;

    private int mMaxViewPortWidth;

    private boolean isSupportRelativeMode;


    /**
     * True during a touch-mode drag after the left button went down. While it is set,
     * onMouseMoving forwards finger moves to the remote instead of panning the desktop.
     */
    private boolean onDragging = false;

    /**
     * 远端桌面的最大最小包围矩形，[0]为相对模式的包围矩阵，[1]为快速单指缩放最大区域限制，[2]为绝对模式的包围矩阵
     */
    private Rect[] mBeyondRect;

    /**
     * When true, the repeating pan runnable started by moveDesktopView stops on its next run.
     */
    private boolean stopMoveDesktop = false;

    /**
     * When true, isControlMode is false. Taps, double taps, long presses and generic mouse moves
     * and scrolls are then not sent.
     */
    private boolean interceptTouch = false;

    /**
     * When true, onTouchEvent skips the cursor gesture detector but still feeds the swipe and
     * scale helpers.
     */
    private boolean interceptKeyboardTouch = false;

    /**
     * Checked before sending taps, long-press right clicks and mouse-back right-button events;
     * while it is true these are not sent.
     */
    private boolean interceptSingleTap = false;

    /**
     * Main-looper handler, so posted runnables may touch the view and its state.
     */
    private Handler mHandler;

    /**
     * True until a drag sends its left-button down; ACTION_UP sets it back so the next drag starts
     * with a fresh down.
     */
    private boolean isFirstDrag = true;

    private RemoteDesktopJni mJNI;

    private TouchScaleAnimUtils scaleAnimUtils;

    private AdjustCalculateUtils adjustCalculateUtils;

    /**
     * True between onScaleBegin and onScaleEnd; onDrag and startDrag do nothing during a pinch.
     */
    private boolean isScale = false;

    /**
     * Cached relative-mode sensitivity. A value of 0 or less means not yet computed; setMouseSpeed
     * resets it to 0 so that getMouseSensitivity recomputes it.
     */
    private float mSpeed;

    private int mMouseSpeed;

    private int mMaxSpeed;

    /**
     * False until the first full layout pass, which forces onLayout to compute the desktop rect
     * once even without a bounds or size change.
     */
    private boolean isRequestLayout;

    private RemoteDesktopSurfaceView surfaceView;

    /**
     * When true, onDraw draws no cursor.
     */
    private boolean blackBackground;

    private String platform;

    /**
     * Read only by onDoubleFingerUp, which restores the normal mouse-mode cursor when it is set.
     */
    private boolean isSwipe;

    private RelativeModeGestureDetector mRelativeModeGestureDetector;
    /**
     * The mode from the last outside switchTouchMode call; switchRelativeMode restores it when
     * relative mode is closed.
     */
    private int lastMode;
    /**
     * Set when the remote size changes, so the next onLayout recomputes the rects even if the view
     * bounds did not change.
     */
    private boolean onSizeChange;
    /**
     * 标识是否已设置远端桌面尺寸
     */
    private boolean setDisplaySize;

    /**
     * onLayout does nothing until drawFirstFrame(true) has been called.
     */
    private boolean isDrawFirstFrame;

    private boolean isInterceptChinese;
    /**
     * 安卓模式
     */
    private boolean androidMode;

    /**
     * Soft keyboard height in pixels. Together with keyboardViewHeight it shrinks the usable
     * height in moveCursor and scrollDesktop.
     */
    private int keyboardHeight = 0;

    public int COMMAND_OPERATION_WASD = 1002;
    public int COMMAND_OPERATION_MOUSE_LEFT = 1003;
    public int COMMAND_OPERATION_MOUSE_CENTER = 1004;
    public int COMMAND_OPERATION_MOUSE_RIGHT = 1005;
    public int COMMAND_OPERATION_MOUSE_FORWARD = 1006;
    public int COMMAND_OPERATION_MOUSE_BACKWARD = 1007;

    public int COMMAND_OPERATION_SCROLL_UP = 1008;
    public int COMMAND_OPERATION_SCROLL_DOWN = 1009;

    /**
     * 虚拟按键键盘高度
     */
    private int keyboardViewHeight = 0;

    /**
     * Passes -1 as defStyleAttr, which the three-argument constructor also hands to
     * obtainStyledAttributes.
     */
    public GlSurfaceMaskLayer(Context context) {
        this(context, null, -1);
    }

    public GlSurfaceMaskLayer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GlSurfaceMaskLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads intercept_chinese (default false) so that onCreateInputConnection can choose the
        // input type; recycle returns the TypedArray.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GlSurfaceMaskLayer, defStyleAttr, 0);
        boolean interceptChinese = ta.getBoolean(R.styleable.GlSurfaceMaskLayer_intercept_chinese, false);
        setInterceptChinese(interceptChinese);
        ta.recycle();
        _init();
    }

    /**
     * Total height covered by the soft keyboard plus the virtual key view. Above 50 it lets
     * moveCursor and scrollDesktop pan the desktop up even when the desktop fits; isRebound
     * requires it to be below 100.
     */
    private int getKeyboardViewHeight() {
        return keyboardHeight + keyboardViewHeight;
    }

    /**
     * Reused by mouseMove for the point it sends, so that no PointF is allocated on each move.
     */
    private PointF pointToSendCursor;

    /**
     * 坐标转换时用到的临时数组
     */
    private float[] tempPoint = new float[2];

    /**
     * 计算变换矩阵和光标移动区域时用到的临时矩形
     */
    private RectF tempRect1 = new RectF();

    /**
     * 计算变换矩阵时用到的临时矩形
     */
    private RectF tempRect2 = new RectF();

    /**
     * Desktop position in view pixels; it can extend past the view when zoomed. Every
     * view-to-desktop mapping starts from this rect.
     */
    public Rect mDesktopRect = new Rect();
    /**
     * mMatrix maps remote desktop pixels into mDesktopRect; mInvertMatrix maps view points back
     * and is the one transformPointToDesktop uses.
     */
    private Matrix mMatrix = new Matrix();
    private Matrix mInvertMatrix = new Matrix();

    /**
     * End rect of the last pinch from onScaleEnd, passed to the settle helper by adjustView.
     */
    private Rect mDragEnd;

    /**
     * Builds every helper before first use. The gesture detectors and the scale helper receive
     * this view as their listener, so their callbacks land in the methods below.
     */
    private void _init() {
        mHandler = new Handler(Looper.getMainLooper());
        scaleAnimUtils = new TouchScaleAnimUtils(getContext());
        scaleAnimUtils.setScaleGestureDetectorListener(this);
        // 50dp in pixels for the current density; for example, 150 px at 3x.
        MIN_REBOUND_OFFSET = DisplayUtils.dp2px(50, getContext());
        mDragEnd = new Rect();
        mCursorGestureImpl = new CursorGestureDetector(this, getContext());
        doubleFingerSwipe = new DoubleFingerSwipe(this, getContext());
        mRelativeModeGestureDetector = new RelativeModeGestureDetector(this, getContext());
        multiFingerEvent = new MultiFingerEvent(this);
        initAdjustView();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(20);
        if (null == mCursorPoint) {
            mCursorPoint = new PointF();
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        switchTouchMode(MODE_TOUCH);
        // Sets the system pointer icon for a physical mouse only when BuildConfig.hasN() is true;
        // View.setPointerIcon needs API level 24.
        if (BuildConfig.hasN()) {
            setPointerIcon(PointerIconUtils.getPointIcon(getContext(), R.drawable.cursor_mornal));
        }
    }

    /**
     * Creates a fresh settle helper on every call, which replaces its listeners. During the settle
     * animation each frame rect is applied. At the end the swipe and cursor detectors are released
     * and the cursor is clamped into the final rect.
     */
    private void initAdjustView() {
        adjustCalculateUtils = new AdjustCalculateUtils();
        adjustCalculateUtils.setScreenAnimationListener(new IAnimationListener() {
            @Override
            public void change(Rect rect) {
                updateDesktopRect(rect);
            }

            @Override
            public void end(Rect rect) {
                if (doubleFingerSwipe != null) {
                    doubleFingerSwipe.setIntercept(false);
                }

                if (mCursorGestureImpl != null) {
                    mCursorGestureImpl.setIntercept(false);
                }

                updateCursorPoint(rect);

            }
        });

        adjustCalculateUtils.setCalculateInterceptListener(new ICalculateInterceptListener() {
            @Override
            public Rect calculateJustView(Rect rect, Rect[] rects, Rect endIntercept) {
                // When the end rect is vertically close to the absolute-mode bound, the desktop
                // snaps to a rect of that bound's size built around the view centre. Null leaves
                // the choice to the helper.
                if (isRebound(rect, rects)) {
                    return getReboundRect(rects[2]);
                }
                return null;
            }

            @Override
            public Rect interceptCalculateJustView(Rect rect, Rect[] rects, Rect endIntercept) {
                // In relative mode the desktop always settles to the relative-mode bound rects[0].
                if (isRelMode()) {
                    return rects[0];
                }
                return null;
            }
        });
    }

    /**
     * Builds a rect of the given size around the view centre through RectOperation.overlapRect
     * with the current desktop rect; null input gives null.
     */
    private Rect getReboundRect(Rect rect) {
        if (rect == null) {
            return null;
        }
        PointF pointF = new PointF(getWidth() / 2f, getHeight() / 2f);
        return RectOperation.overlapRect(mDesktopRect, pointF, pointF, rect.width(), rect.height());
    }


    /**
     * 鼠标是否悬停在视图内
     */
    private boolean isHoverEnter;

    public PointF getCursorPoint() {
        return mCursorPoint;
    }

    /**
     * Bounds are set at intrinsic size from (0,0), so onDraw only has to translate the canvas to
     * put the drawable's top-left at mCursorPoint. bmp must not be null.
     */
    public void setCursor(Drawable bmp) {
        mCursorBitmap = bmp;
        int w = bmp.getIntrinsicWidth();
        int h = bmp.getIntrinsicHeight();
        mCursorBitmap.setBounds(0, 0, w, h);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * 切换触摸模式
     */
    public void switchTouchMode(int mode) {
        // Counts as an outside switch, so the mode is also remembered in lastMode.
        switchTouchMode(mode, false);
    }


    /**
     * 切换触摸模式
     *
     * @param isInner true 为内部切换，不记录为上一次的模式
     */
    public void switchTouchMode(int mode, boolean isInner) {
        if (!isInner) {
            lastMode = mode;
        }
        switchTouchModeInner(mode);
    }

    /**
     * Does nothing when the mode is unchanged or a mouse is hovering. In relative mode mMode stays
     * as it is, but the cursor is still recentred and the tip hidden. Recentring uses >> 1, so a
     * 1080 x 2340 view gives (540, 1170).
     */
    private void switchTouchModeInner(int mode) {
        if (mode == mMode || isHoverEnter) {
            return;
        }
        if (!isRelMode()) {
            mMode = mode;
        }
        if (mCursorGestureImpl == null) {
            mCursorGestureImpl = new CursorGestureDetector(this, getContext());
        }
        if (null != mCursorPoint) {
            mCursorPoint.x = getWidth() >> 1;
            mCursorPoint.y = getHeight() >> 1;
        }
        if (tips != null) {
            tips.setVisibility(GONE);
        }
        // Outside relative mode the settle helper is rebuilt with fresh listeners.
        if (!isRelMode()) {
            initAdjustView();
        }
        postInvalidate();
    }

    /**
     * 是否已设置远端桌面尺寸
     */
    public boolean isSetDesktopRect() {
        return setDisplaySize;
    }

    /**
     * Only creates and centres the cursor when it is null. onLayout nulls it first, so a full
     * layout always recentres it. The changed flag is not read.
     */
    private void layoutCursor(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (null == mCursorPoint) {
            mCursorPoint = new PointF();
            mCursorPoint.x = (width >> 1);
            mCursorPoint.y = (height >> 1);
        }
    }

    /**
     * Computes the bounding rects from the view size, remote size and max viewport. The desktop
     * starts at rect 0 in relative mode or rect 2 otherwise, and the scale helper receives rect 1
     * as its zoom limit.
     */
    private void layoutDesktop(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;
        final int height = bottom - top;
        mBeyondRect = RectOperation.computeBeyond(width, height, mDesktopWidth, mDesktopHeight, mMaxViewPortWidth, mMaxViewPortHeight, getContext(), androidMode);
        mDesktopRect.set(isRelMode() ? mBeyondRect[0] : mBeyondRect[2]);
        if (scaleAnimUtils != null) {
            scaleAnimUtils.attachOnMaxRect(mBeyondRect[1]);
        }
    }

    public boolean isRelMode() {
        return REL_MODE == mCoordinateMode;
    }

    /**
     * Skips work until the view is measured, the remote size is known and a first frame is
     * flagged. A full pass runs when the bounds changed, the remote size changed, or no pass has
     * run yet. It resets the desktop rect and cursor, gives the surface both sizes, and rebuilds
     * the matrices through updateDesktopRect.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        if (mDesktopWidth <= 0 || mDesktopHeight <= 0) {
            return;
        }
        if (!isDrawFirstFrame) {
            return;
        }
        if (changed || onSizeChange || !isRequestLayout) {
            // Nulled so that layoutCursor recentres it.
            mCursorPoint = null;
            isRequestLayout = true;
            mDesktopRect.setEmpty();
            onSizeChange = false;
            layoutDesktop(changed, left, top, right, bottom);
            layoutCursor(changed, left, top, right, bottom);
            if (surfaceView != null) {
                surfaceView.updateVideoInfo(mDesktopWidth, mDesktopHeight, getWidth(), getHeight());
            }
            updateDesktopRect(mDesktopRect);
        }
    }

    /**
     * A full click: button down, then button up, at the same desktop point.
     */
    private void mouseLeftClick(int x, int y) {
        mouseLeftClick(x, y, true);
        mouseLeftClick(x, y, false);
    }

    /**
     * x and y are already desktop coordinates; like every send here, this passes an empty address
     * and updateGs true.
     */
    private void mouseLeftClick(int x, int y, boolean isDown) {
        if (isDown) {
            SendMouseLBDown("", x, y, true);
            return;
        }
        SendMouseLBUp("", x, y, true);
    }

    private void mouseMiddleClick(int x, int y, boolean isDown) {
        if (isDown) {
            SendMouseMBDown("", x, y, true);
            return;
        }
        SendMouseMBUp("", x, y, true);
    }

    /**
     * A full right click, down then up.
     */
    private void mouseRightClick(int x, int y) {
        mouseRightClick(x, y, true);
        mouseRightClick(x, y, false);
    }

    /**
     * Zero deltas send nothing. In relative mode the deltas themselves are sent. In absolute mouse
     * mode the cursor is moved first, which may pan the desktop, and then the new cursor position
     * is sent. Touch mode sends nothing.
     */
    private void mouseMove(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        if (null == pointToSendCursor) {
            pointToSendCursor = new PointF();
        }

        if (null == mCursorPoint) {
            mCursorPoint = new PointF();
        }

        float sendx, sendy;
        boolean toSend = false;
        if (isRelMode()) {
            sendx = dx;
            sendy = dy;
            toSend = true;
            pointToSendCursor.set(sendx, sendy);
            mCursorPoint.set(sendx, sendy);
        } else if (MODE_MOUSE == mMode) {
            moveCursor(dx, dy);
            toSend = true;
            pointToSendCursor.set(mCursorPoint.x, mCursorPoint.y);
        }

        if (toSend) {
            // Truncated into the shared tempPoint. transformPointToDesktop maps it only when it
            // lies inside mDesktopRect and leaves it unchanged otherwise; that result is not
            // checked here.
            tempPoint[0] = (int) pointToSendCursor.x;
            tempPoint[1] = (int) pointToSendCursor.y;
            transformPointToDesktop(tempPoint);
            SendMouseMove("", (int) tempPoint[0], (int) tempPoint[1], true);
        }
    }

    private void mouseRightClick(int x, int y, boolean isDown) {
        if (isDown) {
            SendMouseRBDown("", x, y, true);
            return;
        }
        SendMouseRBUp("", x, y, true);
    }

    /**
     * Looks the Android key code up in KeyMapping.mAndroidKeysMap and sends it with a second
     * argument of 0. Only a non-empty mapped name is sent, and the return value tells callers
     * whether the key was consumed.
     */
    private boolean onKeyDownUp(int keyCode, boolean isKeyDown) {
        // 1. 转换keyCode. 2. 调用NDK方法发送数据.
        String mappingKeyCode = KeyMapping.mAndroidKeysMap.get(keyCode);
        if (null != mappingKeyCode && mappingKeyCode.length() > 0) {
            if (isKeyDown) {
                mJNI.SendKeyDown(mappingKeyCode, 0);
            } else {
                mJNI.SendKeyUp(mappingKeyCode, 0);
            }
        }
        return (null != mappingKeyCode && mappingKeyCode.length() > 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A mouse back key acts as the right button. The first down presses it at the last generic
        // motion position, and later repeats send moves. The key is consumed even when nothing is
        // sent.
        if (isMouseKeyCodeBack(event)) {
            if (isControlMode() && this.genericMotionEvent != null) {
                float[] move = new float[2];
                move[0] = this.genericMotionEvent.getX();
                move[1] = this.genericMotionEvent.getY();
                if (transformPointToDesktop(move) && !interceptSingleTap) {
                    if (!isActionDown) {
                        isActionDown = true;
                        SendMouseRBDown("", (int) move[0], (int) move[1], true);
                    } else {
                        SendMouseMove("", (int) move[0], (int) move[1], true);
                    }
                }

            }
            return true;
        }
        if (onKeyDownUp(keyCode, true)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With a connected hardware keyboard, keys carrying Alt, Ctrl or Meta are sent before the
        // IME sees them; a back key down is left out of this path. connectedBluetoothKeyboard is
        // refreshed by interceptChinese when an input connection is created.
        if ((event.getKeyCode() != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) && (event.isAltPressed() || event.isCtrlPressed() || event.isMetaPressed())) {
            if (connectedBluetoothKeyboard) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return onKeyDown(keyCode, event);
                }

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return onKeyUp(keyCode, event);
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the mouse back key clears both flags first, then sends right button up at the
        // last generic motion point when in control mode.
        if (isMouseKeyCodeBack(event)) {
            isGenericMotionEvent = false;
            isActionDown = false;
            if (isControlMode() && this.genericMotionEvent != null) {
                float[] move = new float[2];
                move[0] = this.genericMotionEvent.getX();
                move[1] = this.genericMotionEvent.getY();
                if (transformPointToDesktop(move) && !interceptSingleTap) {
                    SendMouseRBUp("", (int) move[0], (int) move[1], true);
                }
            }
            return true;
        }
        if (onKeyDownUp(keyCode, false)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 安卓模式下处理触摸事件，单指触摸直接发送到远端
     *
     * @param e 触摸事件
     * @return 手势检测的处理结果
     */
    private boolean onMobileTouchEvent(MotionEvent e) {
        float[] move = new float[2];
        // 发送到远端的动作: 1为按下, 0为抬起及其他, 2为移动
        int action = 0;
        int actionMasked = e.getActionMasked();
        int actionIndex = e.getActionIndex();
        int pointId = e.getPointerId(actionIndex);
        move[0] = e.getX();
        move[1] = e.getY();
        boolean touchable = transformPointToDesktop(move);
        float moveX = move[0];
        float moveY = move[1];

        int pointCount = e.getPointerCount();

        boolean handled = true;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                action = 1;
            }
            break;
            case MotionEvent.ACTION_UP: {
                action = 0;

            }
            break;
            case MotionEvent.ACTION_MOVE: {
                action = 2;
            }
            break;
            // Cancel, like pointer down/up and any other action, leaves action at 0, which the
            // remote treats as a lift.
            case MotionEvent.ACTION_CANCEL:

                break;
        }

        // A single finger inside the desktop goes straight to the remote as a touch, unless mJNI
        // reports both its connection check and relative mode. A move whose mapped x is 0 or
        // equals the view width is followed by a lift, which ends the touch at that edge.
        if (1 == pointCount && touchable) {
            if (!mJNI.isUUProConnected() || !mJNI.isUUProRelativeMode()) {
                mJNI.SendSingleTouch((int) moveX, (int) moveY, action, pointId, false);
                if ((moveX == 0 || moveX == getWidth()) && action == 2) {
                    mJNI.SendSingleTouch((int) moveX, (int) moveY, 0, pointId, false);
                }
            }

        }
        // Every touch goes through multiFingerEvent, which tracks each finger from its own down;
        // onMultiEvent sends only what two or more fingers do.
        multiFingerEvent.onTouchEvent(e);
        // The detector's result becomes the return value; without a detector the event is reported
        // as handled.
        if (mCursorGestureImpl != null) {
            handled = mCursorGestureImpl.onTouchEvent(e);
        }

        // On that relative path, the relative detector turns the same events into the onRelative*
        // callbacks.
        if (mJNI.isUUProConnected() && mJNI.isUUProRelativeMode()) {
            mRelativeModeGestureDetector.onTouchEvent(e);
        }
        return handled;
    }

    /**
     * Moves the cursor by (dx, dy) view pixels. When the cursor pushes near an edge and the
     * desktop is larger than the visible area, or a keyboard over 50 px is up, the desktop is
     * panned. The cursor is then clamped into the visible part of the desktop. tempRect1 is filled
     * before the pan, so clamping uses the intersection from before the pan.
     */
    private void moveCursor(int dx, int dy) {
        Rect desktopRect = mDesktopRect;
        PointF cursor = mCursorPoint;
        int cursorX = (int) (cursor.x);
        int cursorY = (int) (cursor.y);
        // 光标的移动区域为桌面与可视屏幕的交集
        final int _x1 = Math.max(0, desktopRect.left);
        final int _y1 = Math.max(0, desktopRect.top);
        final int _x2 = Math.min(getWidth(), desktopRect.right);
        final int _y2 = Math.min(getHeight(), desktopRect.bottom);
        tempRect1.set(_x1, _y1, _x2, _y2);

        // 可视高度为屏幕减去键盘和虚拟按键高度
        int width = getWidth();
        int height = getHeight() - keyboardHeight - keyboardViewHeight;

        int offsetX = 0;
        int offsetY = 0;

        int rectWidth = desktopRect.width();
        int rectHeight = desktopRect.height();

        int cursorFinalX = cursorX + dx;
        int cursorFinalY = cursorY + dy;

        // Example: width 1080, dx 10, cursor at 950 and desktop right edge at 1500. 950 > 1080 *
        // 7/8 - 20 = 925, so the desktop shifts left by min(10, 420) = 10. The cursor target 960
        // becomes 950, so the cursor holds still while the desktop scrolls under it.
        if (rectWidth > width || rectHeight > height || getKeyboardViewHeight() > 50) {
            // 光标靠近屏幕边缘时平移桌面
            if (rectWidth > width && dx > 0
                    //是否越过屏幕最右面
                    && desktopRect.right > width
                    //x坐标是否位于右侧光标边缘
                    && cursorFinalX - dx > (width * 7 / 8. - 20))
            {
                // move desktop to left by |dx|
                offsetX = -Math.min(dx, desktopRect.right - width);
            } else if (rectWidth > width && dx < 0 &&
                    desktopRect.left < 0
                    //x坐标是否位于左侧光标边缘
                    && cursorFinalX - dx < (width / 8f + 20)
            ) {
                // move desktop to right by |dx|
                offsetX = -Math.max(dx, desktopRect.left);
            }

            // Same rule for y, against height minus both keyboards; an upward pan is also allowed
            // while a keyboard over 50 px is up. Example for the other branch: dy -8 with top -40
            // gives offset -max(-8, -40) = 8, moving the desktop down 8.
            if ((rectHeight > height || getKeyboardViewHeight() > 50)
                    && dy > 0
                    //是否越过屏幕最底部
                    && desktopRect.bottom > height
                    //y坐标是否位于底部边缘
                    && cursorFinalY - dy > (height * 7 / 8. - 20)
            ) {
                //上滑，桌面底部
                offsetY = -Math.min(dy, desktopRect.bottom - height);
            } else if (
                    (rectHeight > height)
                            && dy < 0
                            //是否越过屏幕最上部
                            && desktopRect.top < 0
                            //y坐标是否位于顶部边缘
                            && cursorFinalY - dy < (height / 8f + 20)
            ) {
                // 下滑，桌面顶部
                offsetY = -Math.max(dy, desktopRect.top);
            }

            // 移动桌面.
            desktopRect.offset(offsetX, offsetY);
            // The cursor target moves by the pan amount, so a full pan leaves the cursor at its
            // old screen position.
            cursorFinalX += offsetX;
            cursorFinalY += offsetY;
        }

        // 光标不能超出桌面的可见区域
        if (dx > 0
                &&
                cursorFinalX > tempRect1.right - 2
        ) {
            // Clamping applies only in the direction being moved. Right and bottom stop 2 px
            // inside the edge; for example, a right edge of 1080 gives 1078.
            cursorFinalX = (int) (tempRect1.right -
                    2);
        } else if (dx < 0
                &&
                cursorFinalX < tempRect1.left) {
            cursorFinalX = (int) (tempRect1.left);
        }

        if (dy > 0
                &&
                cursorFinalY > tempRect1.bottom - 2
        ) {
            cursorFinalY = (int) (tempRect1.bottom -
                    2);
        } else if (dy < 0
                &&
                cursorFinalY < tempRect1.top) {
            cursorFinalY = (int) (tempRect1.top);
        }
        mCursorPoint.set(cursorFinalX, cursorFinalY);

        // Called even when nothing panned, so the matrices, the scale helper and the surface are
        // refreshed and the new cursor is redrawn.
        updateDesktopRect(desktopRect);
    }

    /**
     * 解除光标手势的拦截
     */
    public static void releaseCursorInterceptOnDoubleFingerUp(GlSurfaceMaskLayer mGlSurfaceMaskLayer) {
        // Posted 100 ms after two fingers lift.
        mGlSurfaceMaskLayer.mCursorGestureImpl.setIntercept(false);
    }

    /**
     * Hovers at the point first, then sends a horizontal wheel. Offsets within [-1, 1] send only
     * the hover, and a negative offset negates the speed. The magnitude is (|offset| / screen
     * width + 1) * speed, truncated; offset 540 on a 1080 px screen at speed 100 gives 150.
     */
    private void sendLandscapeMouseWheel(float offsetX, int x, int y, int speed) {
        SendMouseHover("", x, y, true);

        if (offsetX < -1) {
            speed = -speed;
        } else if (!(offsetX > 1)) {
            return;
        }
        int wheelDelta = (int) ((Math.abs(offsetX) / DisplayUtils.getScreenWidth(getContext()) + 1) * speed);
        SendMouseHWheel("", x, y, wheelDelta, true);
    }

    /**
     * The sign is the reverse of the horizontal case: a positive offset sends a negative delta.
     * Offset -64 on a 2340 px screen at speed 100 gives (64/2340 + 1) * 100 = 102.7, which is sent
     * as 102.
     */
    private void sendVerticalMouseWheel(float offsetY, int x, int y, int speed) {
        SendMouseHover("", x, y, true);

        if (offsetY > 1) {
            speed = -speed;
        } else if (!(offsetY < -1)) {
            return;
        }
        int wheelDelta = (int) ((Math.abs(offsetY) / DisplayUtils.getScreenHeight(getContext()) + 1) * speed);
        SendMouseWheel("", x, y, wheelDelta, true);
    }

    /**
     * 更新远端桌面的对齐尺寸
     */
    public void updateAlignmentSize(int xAlignment, int yAlignment) {
        setAlignmentSize(xAlignment, yAlignment);
    }

    private void setAlignmentSize(int xAlignment, int yAlignment) {
        if (surfaceView != null) {
            surfaceView.updateAlignmentSize(xAlignment, yAlignment);
        }
    }

    private void updateDesktopRect() {
        updateDesktopRect(mDesktopRect);
    }

    /**
     * Adopts the given Rect object itself as mDesktopRect, then fits the whole remote size into it
     * with ScaleToFit.CENTER. For example, a 1920 x 1080 desktop in a 960 x 540 rect at the origin
     * gives scale 0.5, so view point (480, 270) maps back to (960, 540). The scale helper and the
     * GL surface receive the same rect.
     */
    private void updateDesktopRect(Rect rect) {
        mDesktopRect = rect;
        tempRect1.set(0, 0, mDesktopWidth, mDesktopHeight);
        tempRect2.set(mDesktopRect);
        mMatrix.setRectToRect(tempRect1, tempRect2, Matrix.ScaleToFit.CENTER);
        mMatrix.invert(mInvertMatrix);
        postInvalidate();


        if (scaleAnimUtils != null) {
            scaleAnimUtils.attachOnCurrentRect(mDesktopRect);
        }
        if (surfaceView != null) {
            surfaceView.updateGLSurfaceView(mDesktopRect);
        }
    }

    /**
     * Computed lazily and cached while positive. A speed in 1..100 gives speed/100 * max/100, so
     * 50 and 140 give 0.7; any other speed falls back to 0.7. A product of 0 is recomputed on each
     * call.
     */
    public float getMouseSensitivity() {
        if (mSpeed <= 0) {
            if (this.mMouseSpeed <= 100 && this.mMouseSpeed >= 1) {
                mSpeed = this.mMouseSpeed / 100f * (this.mMaxSpeed / 100f);
            } else {
                mSpeed = 0.7f;
            }
        }
        return mSpeed;
    }

    /**
     * In Android control mode every event goes to onMobileTouchEvent. Otherwise the swipe and
     * scale helpers see every event first, then the cursor detector runs unless keyboard touches
     * are intercepted. The result is true unless that detector says otherwise.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = true;
        if (isAndroidControl()) {
            return onMobileTouchEvent(e);
        }
        doubleFingerSwipe.onTouchEvent(e);

        scaleAnimUtils.attachOnToucheEvent(e);

        if (mCursorGestureImpl != null) {
            if (!interceptKeyboardTouch) {
                result = mCursorGestureImpl.onTouchEvent(e);
            }
        }

        return result;
    }

    /**
     * 安卓模式下是否处于控制状态
     */
    private boolean isAndroidControl() {
        return androidMode && isControl();
    }

    /**
     * Last generic motion event seen; onKeyDown and onKeyUp read its position for the mouse back
     * key.
     */
    private MotionEvent genericMotionEvent = null;

    @Override
    public boolean onGenericMotionEvent(android.view.MotionEvent event) {
        // Handles a physical mouse. In control mode, hover enter forces touch mode and blocks mode
        // switches until hover exit. The button state picks the branch: back or secondary only
        // sets the flag, forward is consumed, a middle button clicks on hover move or exit, and
        // with no button, scroll and hover move are sent.
        if (isControlMode()) {
            // 鼠标悬停进入时切换为触摸模式
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                isHoverEnter = true;
                mMode = MODE_TOUCH;

            } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                isHoverEnter = false;

            }
        }
        int buttonState = event.getButtonState();
        genericMotionEvent = event;
        if (buttonState == MotionEvent.BUTTON_BACK
                || buttonState == MotionEvent.BUTTON_SECONDARY) {
            isGenericMotionEvent = true;
            return true;
        } else if (buttonState == MotionEvent.BUTTON_FORWARD) {
            return true;
        } else if (buttonState == MotionEvent.BUTTON_TERTIARY
                || buttonState == OPPO_BUTTON_TERTIARY
                || buttonState == HUAWEI_BUTTON_TERTIARY) {
            if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT
                    || event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                float[] xy = new float[]{event.getX(), event.getY()};
                if (transformPointToDesktop(xy)) {
                    //中键点击期间拦截光标手势，防止同时触发光标移动
                    if (mCursorGestureImpl != null) {
                        mCursorGestureImpl.setIntercept(true);
                    }
                    int x = (int) xy[0];
                    int y = (int) xy[1];
                    mouseMiddleClick(x, y, true);
                    mouseMiddleClick(x, y, false);
                    if (mCursorGestureImpl != null && mHandler != null) {
                        mHandler.postDelayed(() -> releaseCursorInterceptOnGeneric(this), 500);
                    }
                }
            }
        } else {
            if (isControlMode()) {
                if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                    float hScroll;
                    float vScroll;
                    // Shift turns the vertical wheel into horizontal scrolling; without Shift the
                    // vertical axis is negated.
                    if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
                        hScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                        vScroll = 0f;
                    } else {
                        vScroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                        hScroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                    }
                    if (hScroll != 0 || vScroll != 0) {
                        // The larger axis wins, ties go to vertical, and each unit becomes 64. For
                        // example, AXIS_VSCROLL 1.0 without Shift gives offset -64, and
                        // sendVerticalMouseWheel turns that into a positive delta of (64/screen
                        // height + 1) * 100, truncated.
                        boolean vertical = Math.abs(vScroll) >= Math.abs(hScroll);
                        int scrollOffset = Math.round((vertical ? vScroll : hScroll) * 64);
                        float[] desktopPoint = new float[]{event.getX(), event.getY()};
                        transformPointToDesktop(desktopPoint);

                        if (vertical) {
                            sendVerticalMouseWheel(scrollOffset, (int) desktopPoint[0], (int) desktopPoint[1], 100);
                        } else {
                            sendLandscapeMouseWheel(scrollOffset, (int) desktopPoint[0], (int) desktopPoint[1], 100);
                        }

                    }
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                    float[] xy = new float[]{event.getX(), event.getY()};
                    if (transformPointToDesktop(xy)) {
                        SendMouseMove("", (int) xy[0], (int) xy[1], true);
                    }
                }
            }
        }

        return super.onGenericMotionEvent(event);
    }

    /**
     * Acts only in mouse mode with a non-zero height. If the cursor is below the free area,
     * desktop and cursor move up so the cursor sits mid-area, but the desktop bottom never goes
     * above the free area's bottom. Example: screen 2340, keyboard 900 gives free 1440; cursor
     * 1800 wants 1080; desktop bottom 2000 leaves 920 <= 1440, so the offset becomes 560 and the
     * cursor lands at 1240.
     */
    public void adjustKeycodeHeight(int height) {
        if (mMode != MODE_MOUSE || height == 0)
            return;
        int canvasHeight = DisplayUtils.getScreenHeight(getContext()) - height;
        Rect desktopRect = mDesktopRect;
        PointF cursorPos = mCursorPoint;
        float curX = cursorPos.x;
        float curY = cursorPos.y;
        if (curY > canvasHeight) {
            // 调整显示区域, 要求显示在画面中心.
            int needOffset = (int) ((curY - canvasHeight / 2));
            int remainOffset = desktopRect.bottom - needOffset;
            if (remainOffset <= canvasHeight) {
                needOffset = desktopRect.bottom - canvasHeight;
            }
            mCursorPoint.set(curX, curY - needOffset);
            mDesktopRect.set(desktopRect.left, desktopRect.top - needOffset, desktopRect.right, desktopRect.bottom - needOffset);
            updateDesktopRect();
        }
    }


    /**
     * True when x lies in [left, right) and the rect has positive height; y is not checked.
     */
    public boolean containPointDesktopX(float x) {
        return mDesktopRect.top < mDesktopRect.bottom
                && x >= mDesktopRect.left && x < mDesktopRect.right;
    }

    /**
     * True when y lies in [top, bottom) and the rect has positive width; x is not checked.
     */
    public boolean containPointDesktopY(float y) {
        return mDesktopRect.left < mDesktopRect.right
                && y >= mDesktopRect.top && y < mDesktopRect.bottom;
    }

    /**
     * Sets the mode directly, without the cursor recentring, lastMode record or helper reset that
     * switchTouchMode does.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Control mode requires control on, touch not intercepted and Android mode off.
     */
    private boolean isControlMode() {
        return isControl() && !interceptTouch && !androidMode;
    }

    /**
     * Pans only when the start point lies inside the desktop; the offsets are negated and
     * truncated, and scrollDesktop bounds them. Always returns false.
     */
    public boolean moveDesktop(float x, float y, float offsetX, float offsetY) {
        float[] points = {x, y};
        if (transformPointToDesktop(points)) {
            int intOffsetX = -(int) offsetX;
            int intOffsetY = -(int) offsetY;
            scrollDesktop(intOffsetX, intOffsetY);
        }
        return false;
    }

    /**
     * 设置是否停止移动桌面
     */
    public void setStopMoveDesktop(boolean stopMoveDesktop) {
        this.stopMoveDesktop = stopMoveDesktop;
    }

    /**
     * 移动桌面
     */
    public void moveDesktopView(final int offsetX, final int offsetY, final int startX, final int startY) {
        // Starts a loop only when none is running. Each run offsets the desktop by the step and
        // reschedules itself 10 ms later, as long as the start point stays inside the desktop and
        // stopMoveDesktop is false. The first run that fails sets moveEnd back to true and stops.
        // Steps of (5, 0) pan about 5 px right every 10 ms.
        if (moveEnd) {
            Runnable mpRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!stopMoveDesktop &&
                            transformPointToDesktop(new float[]{startX, startY})) {
                        mDesktopRect.offset(offsetX, offsetY);
                        updateDesktopRect();
                        mHandler.removeCallbacks(this);
                        mHandler.postDelayed(this, 10);
                        moveEnd = false;
                    } else {
                        moveEnd = true;
                    }
                }
            };

            mHandler.postDelayed(mpRunnable, 10);
        }


    }

    /**
     * True when no moveDesktopView loop is active.
     */
    private boolean moveEnd = true;

    /**
     * Pans by the requested offset but keeps the desktop covering the view. Horizontally there is
     * no move when the desktop fits, otherwise it stops with left at 0 or right at the view width.
     * Vertically it moves only when taller than the area above the keyboards, or upward while a
     * keyboard over 50 px is up.
     */
    private void scrollDesktop(int offsetX, int offsetY) {
        if (offsetX == 0 && offsetY == 0) {
            return;
        }

        Rect desktopRect = mDesktopRect;
        int canvasWidth = getWidth();
        int canvasHeight = getHeight() - getKeyboardViewHeight();

        int desktopWidth = desktopRect.width();
        int desktopHeight = desktopRect.height();
        int finalOffsetX = 0;
        int finalOffsetY = 0;

        // Bound x-direction.
        if (desktopWidth <= canvasWidth) {
            finalOffsetX = 0;
        } else if (offsetX > 0 && desktopRect.left + offsetX > 0) {
            // Example: left -30 with offset 50 would open a gap, so the offset becomes 30 and left
            // ends at 0.
            finalOffsetX = -desktopRect.left;
        } else if (offsetX < 0 && desktopRect.right + offsetX < canvasWidth) {
            finalOffsetX = canvasWidth - desktopRect.right;
        } else {
            finalOffsetX = offsetX;
        }

        // Bound y-direction.
        // 键盘弹出时，即使桌面高度未超出画布，也允许上移桌面
        if ((desktopHeight > canvasHeight || getKeyboardViewHeight() > 50)
                && offsetY < 0 && desktopRect.bottom > canvasHeight) {
            // Move image up to bottom.
            finalOffsetY = Math.max(offsetY, canvasHeight - desktopRect.bottom);
        } else if (desktopHeight > canvasHeight && offsetY > 0 && desktopRect.top < 0) {
            // Example: top -100 with offset 150 is capped at 100, which puts the top at 0.
            finalOffsetY = Math.min(offsetY, -desktopRect.top);
        }

        if (finalOffsetX == 0 && finalOffsetY == 0) {
            return;
        }
        desktopRect.offset(finalOffsetX, finalOffsetY);
        updateDesktopRect();
    }

    /**
     * Aligns the right edge with the screen width rather than the view width. Only the rect moves;
     * the matrices and the surface follow at the next updateDesktopRect.
     */
    public void moveRectToRightEdge() {
        Rect desktopRect = mDesktopRect;
        desktopRect.offset(DisplayUtils.getScreenWidth(getContext()) - desktopRect.right, 0);
    }

    public void moveRectToBottomEdge() {
        Rect desktopRect = mDesktopRect;
        desktopRect.offset(0, DisplayUtils.getScreenHeight(getContext()) - desktopRect.bottom);
    }

    /**
     * Gives the settle helper the current rect, the bounding rects, the last pinch end rect and
     * the view size; its listeners from initAdjustView animate the result through
     * updateDesktopRect.
     */
    public void adjustView() {
        adjustCalculateUtils.updateRectEnd(mDesktopRect, mBeyondRect, mDragEnd, getWidth(), getHeight());
    }

    /**
     * True when the top is within MIN_REBOUND_OFFSET inclusive and the bottom within it exclusive
     * of the absolute-mode bound, and the keyboards cover less than 100 px. With 150 px, top 100
     * against 0 and bottom 2200 against 2240 qualify.
     */
    private boolean isRebound(Rect rectEnd, Rect[] rects) {
        Rect rect = rects[2];
        int top = rectEnd.top;
        int bottom = rectEnd.bottom;
        return (Math.abs(top - rect.top) <= MIN_REBOUND_OFFSET && Math.abs(bottom - rect.bottom) < MIN_REBOUND_OFFSET && getKeyboardViewHeight() < 100);
    }

    /**
     * 输入文字
     */
    @Override
    public void commitText(String text) {
        // A single character with a non-empty key name in mAndroidStringMap is sent as one key
        // press; all other text is sent as a string with its length. Nothing is sent before a JNI
        // object is set, and text must not be null.
        if (mJNI != null) {
            if (text.length() == 1) {
                // 有映射的单个字符作为按键发送
                if (!TextUtils.isEmpty(KeyMapping.mAndroidStringMap.get(text))) {
                    mJNI.SendKeyDownAndUp(KeyMapping.mAndroidStringMap.get(text), 0);
                    return;
                }
            }
            mJNI.SendStringMessage(text, text.length());
        }
    }


    /**
     * Thin wrappers over RemoteDesktopJni that take desktop coordinates; addr and updateGs are
     * passed through as given.
     */
    public boolean SendMouseLBDown(String addr, int x, int y, boolean updateGs) {
        return mJNI.SendMouseLBDown(addr, x, y, updateGs);
    }

    public boolean SendMouseLBUp(String addr, int x, int y, boolean updateGs) {
        return mJNI.SendMouseLBUp(addr, x, y, updateGs);
    }


    public boolean SendMouseRBDown(String addr, int x, int y, boolean updateGs) {
        return mJNI.SendMouseRBDown(addr, x, y, updateGs);
    }

    public boolean SendMouseRBUp(String addr, int x, int y, boolean updateGs) {
        return mJNI.SendMouseRBUp(addr, x, y, updateGs);
    }


    public boolean SendMouseMBDown(String addr, int x, int y, boolean updateGs) {
        return mJNI.SendMouseMBDown(addr, x, y, updateGs);
    }

    public boolean SendMouseMBUp(String addr, int x, int y, boolean updateGs) {
        return mJNI.SendMouseMBUp(addr, x, y, updateGs);
    }


    public boolean SendMouseWheel(String addr, int x, int y, int delta, boolean updateGs) {
        Log.d(TAG, "SendMouseWheel: " + x + ":" + y + ":" + delta + ":" + updateGs);
        return mJNI.SendMouseWheel(addr, x, y, delta, updateGs);
    }

    public boolean SendMouseHWheel(String addr, int x, int y, int delta, boolean updateGs) {
        return mJNI.SendMouseHWheel(addr, x, y, delta, updateGs);
    }


    /**
     * Uses the current coordinate mode to decide between relative and absolute moves.
     */
    public boolean SendMouseMove(String addr, int x, int y, boolean updateGS) {
        return SendMouseMove(addr, x, y, updateGS, isRelMode());
    }

    public boolean SendMouseMove(String addr, int x, int y, boolean updateGS, boolean isMouseRelativeMode) {
        float sensitivityCoefficient = 0;
        // Only relative moves carry a sensitivity; absolute moves pass 0.
        if (isMouseRelativeMode) {
            sensitivityCoefficient = getMouseSensitivity();
        }
        return mJNI.SendMouseMove(addr, x, y, updateGS, isMouseRelativeMode, sensitivityCoefficient);
    }

    public boolean SendMouseHover(String addr, int x, int y, boolean updateGS) {
        return mJNI.SendMouseHover(addr, x, y, updateGS);
    }

    public boolean SendMultiTouchEvent(List<MultiTouchItem> itemList) {
        return mJNI.sendMultiTouchEvent(itemList);
    }

    public interface OnSingleTapListener {
        void onSingleTap(MotionEvent e);
    }

    /**
     * 将视图坐标转换为远端桌面坐标，点不在桌面区域内时返回false
     */
    public boolean transformPointToDesktop(float[] p) {
        // Containment is tested on the int-truncated point, so 12.9 tests as 12. The array is
        // mapped in place only on success and is left unchanged otherwise.
        if (!mDesktopRect.contains((int) p[0], (int) p[1])) {
            return false;
        }
        mInvertMatrix.mapPoints(p);
        return true;
    }

    public boolean isControl() {
        return isControl;
    }

    private boolean sendHotKeyMessage(String hotkeys, String function_code) {
        return mJNI.SendHotKeyMessage(hotkeys, function_code);
    }

    @Override
    public void deleteComposingText(int beforeLength) {
        // Sends one delete press per character, so 3 gives three down/up pairs of the KEYCODE_DEL
        // mapping.
        if (beforeLength > 0 && mJNI != null) {
            for (int i = 0; i < beforeLength; i++) {
                mJNI.SendKeyDown(KeyMapping.mAndroidKeysMap.get(KeyEvent.KEYCODE_DEL), 0);
                mJNI.SendKeyUp(KeyMapping.mAndroidKeysMap.get(KeyEvent.KEYCODE_DEL), 0);
            }
        }
    }

    public boolean setControl(boolean isControl) {
        // Returns whether the flag actually changed.
        if (this.isControl != isControl) {
            this.isControl = isControl;
            return true;
        }
        return false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // With Chinese input intercepted, or a hardware keyboard connected, the visible-password
        // text variation without suggestions is requested; otherwise plain text. The new input
        // connection has this view as its listener, so commitText and deleteComposingText receive
        // its input.
        boolean interceptChinese = interceptChinese();
        outAttrs.inputType = interceptChinese ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : InputType.TYPE_CLASS_TEXT;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        inputConnection = new OrayInputConnection(this, true);
        inputConnection.setInputInfoListener(this);
        return inputConnection;
    }

    private boolean interceptChinese() {
        // Refreshes connectedBluetoothKeyboard only when the plugin manager has a listener;
        // otherwise the previous value stays.
        if (DesktopPluginManager.getInstance().getBluetoothListener() != null){
            connectedBluetoothKeyboard = DesktopPluginManager.getInstance().getBluetoothListener().isConnectedBluetoothKeyboard();
        }
        return connectedBluetoothKeyboard || isInterceptChinese;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blackBackground) {
            return;
        }
        // Draws only in absolute mouse mode, with the drawable's top-left at mCursorPoint;
        // setCursor must have been called first. restoreToCount undoes the translate.
        if (MODE_MOUSE == mMode && !isRelMode()) {
            if (null != mCursorPoint) {
                //移动画布
                int save = canvas.save();

                // Move image to position.
                canvas.translate(mCursorPoint.x, mCursorPoint.y);
                mCursorBitmap.draw(canvas);
                canvas.restoreToCount(save);
            }
        }
    }

    @Override
    public void onActionDown(MotionEvent event) {
        float[] xy = new float[]{event.getX(), event.getY()};
        // Reports a touch-down to the native side only when it lies inside the desktop.
        if (transformPointToDesktop(xy)) {
            int x = (int) xy[0];
            int y = (int) xy[1];
            mJNI.onActionDown(x, y);
        }
    }

    @Override
    public void startDrag() {
        // Mouse mode shows the dragging cursor. Touch mode shows the drag tip only when
        // controlling, outside Android mode, and not scaling or swiping.
        if (MODE_MOUSE == mMode) {
            setCursorResource(R.drawable.cursor_dragging);
            return;
        }
        if (tips != null && !androidMode && isControl() && !isScale && !doubleFingerSwipe.isSwiping()) {
            tips.setVisibility(VISIBLE);
            tips.setText("拖动");
        }
    }

    @Override
    public void onPressAndDrag(MotionEvent event, MotionEvent moveEvent, float xpos, float ypos) {
        // Touch mode delegates to onDrag. Mouse mode drags at the cursor: the first call presses
        // the left button, an ACTION_UP move releases it, and other moves send moves. Nothing is
        // sent while the cursor is outside the desktop.
        if (MODE_TOUCH == mMode) {
            onDrag(event, moveEvent, xpos, ypos);
        } else {
            // 以光标位置作为拖动点
            float[] mousePoint = new float[2];
            mousePoint[0] = mCursorPoint.x;
            mousePoint[1] = mCursorPoint.y;
            if (transformPointToDesktop(mousePoint)) {
                if (isFirstDrag) {
                    isFirstDrag = false;
                    SendMouseLBDown("", (int) mousePoint[0], (int) mousePoint[1], true);
                } else {
                    int pointerAction = moveEvent.getAction() & MotionEvent.ACTION_MASK;
                    if (MotionEvent.ACTION_UP == pointerAction) {
                        isFirstDrag = true;
                        SendMouseLBUp("", (int) mousePoint[0], (int) mousePoint[1], true);
                    } else {
                        SendMouseMove("", (int) mousePoint[0], (int) mousePoint[1], true);
                        return;
                    }
                }
                invalidate();
            }
        }
    }

    @Override
    public void onRightClick(MotionEvent event) {
        // Touch mode treats it as a long press at the finger. Mouse mode swaps in the right-click
        // cursor, which cancel() restores, and clicks at the cursor.
        if (mMode == MODE_TOUCH) {
            onLongPress(event);
        } else {
            setCursorResource(R.drawable.cursor_right_click);
            cancelRightClick = true;
            onRightClick();
        }
    }

    @Override
    public void cancel() {
        // Acts only after a mouse-mode right click; it restores the normal cursor, or in touch
        // mode hides the tip.
        if (cancelRightClick) {
            if (MODE_MOUSE == mMode) {
                setCursorResource(R.drawable.cursor_mornal);
            } else if (tips != null) {
                tips.setVisibility(GONE);
            }
            cancelRightClick = false;
        }
    }

    public void setCursorResource(int resId) {
        // postInvalidate schedules the redraw on the UI thread.
        setCursor(getContext().getResources().getDrawable(resId));
        postInvalidate();
    }


    public boolean onDrag(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        // A touch-mode left-button drag. The first call presses at event1's desktop point and
        // sends nothing more. Later calls move to event2's point, and ACTION_UP releases there.
        // Without event1, event2 alone ends the drag. Always returns false.
        if (!isControl() || isScale || doubleFingerSwipe.isSwiping() || androidMode) {
            return false;
        }
        if (event1 != null && event2 != null) {
            float[] mousePoint = new float[2];
            mousePoint[0] = event1.getX();
            mousePoint[1] = event1.getY();

            float[] mousePoint2 = new float[2];
            mousePoint2[0] = event2.getX();
            mousePoint2[1] = event2.getY();

            if (transformPointToDesktop(mousePoint)) {
                transformPointToDesktop(mousePoint2);
            } else {
                return false;
            }

            if (isFirstDrag) {
                isFirstDrag = false;
                onDragging = true;
                mouseLeftClick((int) mousePoint[0], (int) mousePoint[1], true);
                return false;
            } else {
                int pointerAction = event2.getAction() & MotionEvent.ACTION_MASK;
                if (MotionEvent.ACTION_UP == pointerAction) {
                    isFirstDrag = true;
                    onDragging = false;
                    mouseLeftClick((int) mousePoint2[0], (int) mousePoint2[1], false);
                    return false;
                } else {
                    SendMouseMove("", (int) mousePoint2[0], (int) mousePoint2[1], true);
                }
            }
        } else if (event2 != null) {
            float[] mousePoint = new float[2];
            mousePoint[0] = event2.getX();
            mousePoint[1] = event2.getY();
            transformPointToDesktop(mousePoint);
            isFirstDrag = true;
            onDragging = false;
            mouseLeftClick((int) mousePoint[0], (int) mousePoint[1], false);
        }

        return false;
    }

    @Override
    public void onMouseMoving(float x, float y, float distanceX, float distanceY) {
        int offsetX = (int) distanceX;
        int offsetY = (int) distanceY;
        // Relative mode, or a touch-mode drag, sends the finger point as a move. Touch mode
        // without a drag pans the desktop by the finger distance, because moveDesktop negates the
        // values passed in negated. Mouse mode moves the cursor by the truncated distance.
        if (isRelMode() || mMode == MODE_TOUCH) {
            if (isRelMode() || onDragging) {
                float[] mousePoint = new float[2];
                mousePoint[0] = x;
                mousePoint[1] = y;
                transformPointToDesktop(mousePoint);
                SendMouseMove("", (int) mousePoint[0], (int) mousePoint[1], true);
            } else {
                moveDesktop(x, y, -distanceX, -distanceY);
            }
        } else {
            mouseMove(offsetX, offsetY);
        }
    }

    public void onRightClick() {
        // The boolean overloads invert their argument, so false here sends the down and true sends
        // the up.
        onRightClick(false);
        onRightClick(true);
    }

    public void onLeftClick() {
        // A pending back/secondary flag from a mouse turns this click into a right click and
        // clears the flag.
        if (isGenericMotionEvent) {
            isGenericMotionEvent = false;
            onRightClick();
        } else {
            onLeftClick(false);
            onLeftClick(true);
        }
    }

    @Override
    public void onLeftClick(MotionEvent event) {
        // Touch mode taps at the finger; mouse mode clicks at the cursor.
        if (MODE_TOUCH == mMode) {
            onSingleTap(event);
        } else {
            onLeftClick();
        }
    }

    public void onLeftClick(boolean isDown) {
        // Clicks at the cursor, only in mouse or relative mode; isDown is inverted, so true sends
        // the up. In relative mode the click is sent even when the cursor lies outside the
        // desktop.
        if (mMode == MODE_MOUSE || isRelMode()) {
            float[] mousePoint = new float[2];
            mousePoint[0] = mCursorPoint.x;
            mousePoint[1] = mCursorPoint.y;
            if (transformPointToDesktop(mousePoint) || isRelMode()) {
                mouseLeftClick((int) mousePoint[0], (int) mousePoint[1], !isDown);
            }

        }
    }

    public void onRightClick(boolean isDown) {
        // Same rules as onLeftClick(boolean), for the right button.
        if (mMode == MODE_MOUSE || isRelMode()) {
            float[] mousePoint = new float[2];
            mousePoint[0] = mCursorPoint.x;
            mousePoint[1] = mCursorPoint.y;
            if (transformPointToDesktop(mousePoint) || isRelMode()) {
                mouseRightClick((int) mousePoint[0], (int) mousePoint[1], !isDown);
            }
        }
    }

    public void onMouseCenterClick() {
        onMouseCenterClick(false);
        onMouseCenterClick(true);
    }

    public void onMouseCenterClick(boolean isDown) {
        // Same rules as onLeftClick(boolean), for the middle button.
        if (mMode == MODE_MOUSE || isRelMode()) {
            float[] mousePoint = new float[2];
            mousePoint[0] = mCursorPoint.x;
            mousePoint[1] = mCursorPoint.y;
            if (transformPointToDesktop(mousePoint) || isRelMode()) {
                mouseMiddleClick((int) mousePoint[0], (int) mousePoint[1], !isDown);
            }
        }
    }

    @Override
    public void onSingleTap(MotionEvent event) {
        // A touch tap becomes a full left click, or a right click if a mouse back/secondary press
        // is pending. Nothing is sent outside control mode, in Android mode, or while taps are
        // intercepted.
        if (!isControlMode()) {
            return;
        }
        float[] mousePoint = new float[2];
        mousePoint[0] = event.getX();
        mousePoint[1] = event.getY();
        if (transformPointToDesktop(mousePoint) && !interceptSingleTap && !androidMode) {
            if (isGenericMotionEvent) {
                isGenericMotionEvent = false;
                mouseRightClick((int) mousePoint[0], (int) mousePoint[1]);
            } else {
                mouseLeftClick((int) mousePoint[0], (int) mousePoint[1]);
            }
        }
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {

    }

    @Override
    public void onDoubleTap(MotionEvent event) {
        if (!isControlMode()) {
            return;
        }
        float[] mousePoint = new float[2];
        mousePoint[0] = event.getX();
        mousePoint[1] = event.getY();
        // Two full left clicks at the same point: down, up, down, up.
        if (transformPointToDesktop(mousePoint)) {
            mouseLeftClick((int) mousePoint[0], (int) mousePoint[1]);
            mouseLeftClick((int) mousePoint[0], (int) mousePoint[1]);
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (!isControlMode()) {
            return;
        }
        // The right-click tip is shown even when the point is outside the desktop; the click
        // itself needs the point inside and taps not intercepted.
        if (tips != null) {
            tips.setVisibility(VISIBLE);
            tips.setText("鼠标右键");
        }
        float[] mousePoint = new float[2];
        mousePoint[0] = event.getX();
        mousePoint[1] = event.getY();
        if (transformPointToDesktop(mousePoint) && !interceptSingleTap) {
            mouseRightClick((int) mousePoint[0], (int) mousePoint[1]);
        }
    }

    @Override
    public void onUpdateDeskRect(Rect desktopRect) {
        // Applies a desktop rect supplied by a gesture helper.
        updateDesktopRect(desktopRect);
    }

    @Override
    public void onActionUp() {
        // Restores the normal cursor in mouse mode or hides the tip in touch mode, and ends any
        // touch drag.
        if (MODE_MOUSE == mMode) {
            setCursorResource(R.drawable.cursor_mornal);
        } else {
            if (tips != null) {
                tips.setVisibility(GONE);
            }
        }
        onDragging = false;
    }

    @Override
    public void onScaleBegin() {
        // Blocks the swipe and cursor detectors during a pinch; the settle animation's end
        // callback releases them.
        isScale = true;
        doubleFingerSwipe.setIntercept(true);
        if (mCursorGestureImpl != null) {
            mCursorGestureImpl.setIntercept(true);
        }
    }

    /**
     * 缩放结束
     */
    @Override
    public void onScaleEnd(Rect rectEnd) {
        // The pinch end rect is kept for adjustView, which starts settling the desktop into its
        // bounds.
        isScale = false;
        mDragEnd = rectEnd;
        adjustView();
    }

    private void updateCursorPoint(Rect endRect) {
        // Clamps the mouse-mode cursor into the settled rect, 2 px inside the right and bottom
        // edges; for example, x 1100 with right 1080 becomes 1078. Touch mode leaves the cursor
        // alone.
        if (MODE_MOUSE == mMode) {
            PointF cursor = mCursorPoint;
            float curX = cursor.x;
            float curY = cursor.y;
            if (curX > endRect.right - 2) {
                curX = endRect.right - 2;
            } else if (curX < endRect.left) {
                curX = endRect.left;
            }
            if (curY > endRect.bottom - 2) {
                curY = endRect.bottom - 2;
            } else if (curY < endRect.top) {
                curY = endRect.top;
            }
            cursor.set(curX, curY);
        }
    }


    @Override
    public boolean forbidScale() {
        // Pinch zoom is refused during a two-finger swipe and in relative mode.
        return doubleFingerSwipe.isSwiping() || isRelMode();
    }

    @Override
    public void onDoubleFingerDown() {
        // Blocks the single-finger detector while two fingers are down. onDoubleFingerUp releases
        // it 100 ms after the lift, and onDoubleFingerTap releases it at once.
        if (mCursorGestureImpl != null) {
            mCursorGestureImpl.setIntercept(true);
        }
        if (MODE_TOUCH == mMode && tips != null) {
            tips.setVisibility(GONE);
        }


    }

    @Override
    public void onDoubleFingerSwipeVertical(double slope, int x, int y) {
        // Touch mode only: the slope goes to sendVerticalMouseWheel at speed 45, so values within
        // [-1, 1] send just a hover.
        if (MODE_TOUCH == mMode) {
            float[] mousePoint = new float[2];
            mousePoint[0] = x;
            mousePoint[1] = y;
            if (transformPointToDesktop(mousePoint)) {
                sendVerticalMouseWheel((float) slope, (int) mousePoint[0], (int) mousePoint[1], 45);
            }
            if (tips != null) {
                tips.setVisibility(VISIBLE);
                tips.setText("滑动滚轮");
            }
        }
    }

    @Override
    public void onTripleFingerTap() {

    }

    @Override
    public void onDoubleFingerSwipeLand(double slope, int x, int y) {
        // Touch mode only: horizontal counterpart of the vertical swipe, also at speed 45.
        if (MODE_TOUCH == mMode) {
            float[] mousePoint = new float[2];
            mousePoint[0] = x;
            mousePoint[1] = y;
            if (transformPointToDesktop(mousePoint)) {
                sendLandscapeMouseWheel((float) slope, (int) mousePoint[0], (int) mousePoint[1], 45);
            }
            if (tips != null) {
                tips.setVisibility(VISIBLE);
                tips.setText("滑动滚轮");
            }
        }

    }

    @Override
    public void onDoubleFingerTap(PointF focusPoint) {
        // A two-finger tap is a right click; the detector is released before sending.
        if (mCursorGestureImpl != null) {
            mCursorGestureImpl.setIntercept(false);
        }
        sendRightTapClick(focusPoint);
    }

    @Override
    public void onRightFingerTap(PointF focusPoint) {
        sendRightTapClick(focusPoint);
    }

    /**
     * Outside touch mode the right click goes to the cursor rather than the finger. The shared
     * tempPoint array is overwritten.
     */
    private void sendRightTapClick(PointF point) {
        float[] mousePoint = this.tempPoint;
        if (mMode != MODE_TOUCH) {
            point = mCursorPoint;
        }
        mousePoint[0] = point.x;
        mousePoint[1] = point.y;
        if (transformPointToDesktop(mousePoint)) {
            mouseRightClick((int) mousePoint[0], (int) mousePoint[1]);
        }
    }

    @Override
    public void onDoubleFingerUp() {
        if (MODE_MOUSE == mMode && isSwipe) {
            isSwipe = false;
            setCursorResource(R.drawable.cursor_mornal);
        }
        if (MODE_TOUCH == mMode && tips != null) {
            tips.setVisibility(GONE);
        }
        // Release of the cursor detector is posted 100 ms after the fingers lift.
        if (mCursorGestureImpl != null) {
            if (mHandler != null) {
                mHandler.postDelayed(() -> releaseCursorInterceptOnDoubleFingerUp(this), 100);
            }
        }
    }


    public void setBlackBackground(boolean blackBackground) {
        this.blackBackground = blackBackground;
    }

    public void setDesktopJni(RemoteDesktopJni jni) {
        // Every send goes through mJNI, so this must be set before input arrives; it also reads
        // whether relative mode is supported.
        mJNI = jni;
        isSupportRelativeMode = mJNI.isSupportRelativeMode();
    }


    /**
     * 设置是否相对模式
     *
     * @param open 是否开启
     */
    public void switchRelativeMode(boolean open) {
        // Opening forces mouse mode, shows the remote cursor and settles the desktop into the
        // relative bound through adjustView. Closing sets ABS_MODE before switchTouchMode, because
        // switchTouchModeInner changes mMode only outside relative mode, and then restores
        // lastMode.
        if (open) {
            setCoordinateMode(REL_MODE);
            mMode = MODE_MOUSE;
            mJNI.showCursor(true);
            mJNI.setRelativeMode(true);
            adjustView();

        } else {
            setCoordinateMode(ABS_MODE);
            switchTouchMode(lastMode);
            mJNI.showCursor(false);
            mJNI.setRelativeMode(false);

        }
    }

    public void setCoordinateMode(int coordinateMode) {
        this.mCoordinateMode = coordinateMode;
    }

    public void setDesktopPluginManager(DesktopPluginManager manager) {
        // Alternative to setDesktopJni that takes the JNI object from the manager.
        mJNI = manager.getDesktopPlugin();
        isSupportRelativeMode = mJNI.isSupportRelativeMode();
    }

    public void setInterceptChinese(boolean isInterceptChinese) {
        this.isInterceptChinese = isInterceptChinese;
    }

    public void setInterceptInput(boolean isInterceptInput) {
        // Has effect only after the IME has created an input connection.
        if (null != inputConnection) {
            inputConnection.interceptInput(isInterceptInput);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Destroys the attached GL surface when this view leaves the window.
        super.onDetachedFromWindow();
        if (null != surfaceView) {
            surfaceView.destroySurfaceView();

        }
    }

    public void drawFirstFrame(boolean isDrawFirstFrame) {
        // Gates onLayout; setting the flag does not request a layout by itself.
        this.isDrawFirstFrame = isDrawFirstFrame;
    }

    @Override
    public void updateMaxGlViewPortSize(int width, int height) {
        // Stores the new maximum viewport. When the bounding rects exist, the max-zoom bound at
        // index 1 is recomputed in place; otherwise the sizes wait for the next layout.
        mMaxViewPortWidth = width;
        mMaxViewPortHeight = height;
        if (null != mBeyondRect && mBeyondRect.length > 2) {
            Rect rect = mBeyondRect[1];
            if (null != rect) {
                RectOperation.computeMaxBeyond(getWidth(), getHeight(), mDesktopWidth, mDesktopHeight, mMaxViewPortWidth, mMaxViewPortHeight, getContext(), rect);
            }

        }

    }

    public void setTip(TextView tip) {
        this.tips = tip;
    }

    public void setInterceptKeyBoardTouch(boolean interceptKeyboardTouch) {
        this.interceptKeyboardTouch = interceptKeyboardTouch;
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    public int getMode() {
        return mMode;
    }

    private MultiFingerEvent multiFingerEvent;

    @Override
    public void onMultiEvent(List<PointItem> mulPoints) {
        // One finger reaches the remote as a single touch (onMobileTouchEvent).
        if (mulPoints.size() < 2) {
            return;
        }
        // Points outside the desktop are dropped, and the rest are sent in one call with their
        // event id and state, even if fewer than two remain.
        List<MultiTouchItem> mSendPoints = new ArrayList<>();
        for (int i = 0; i < mulPoints.size(); i++) {
            PointItem pointItem = mulPoints.get(i);
            if (pointItem != null) {
                float[] mousePoint = new float[2];
                mousePoint[0] = pointItem.getX();
                mousePoint[1] = pointItem.getY();
                if (transformPointToDesktop(mousePoint)) {
                    MultiTouchItem point = new MultiTouchItem((int) mousePoint[0], (int) mousePoint[1], pointItem.getEventId(), pointItem.getState());
                    mSendPoints.add(point);
                }
            }

        }
        SendMultiTouchEvent(mSendPoints);

    }

    public void moveCursorToCenter() {
        // Centres on the screen size rather than the view size, then clicks there through
        // moveToPoint.
        if (null != mCursorPoint) {
            mCursorPoint.set(DisplayUtils.getScreenWidth(getContext()) >> 1, DisplayUtils.getScreenHeight(getContext()) >> 1);
            moveToPoint(mCursorPoint);
        }
    }

    public void moveToPoint(PointF pointF) {
        // Sends a full left click at the point mapped through tempPoint, then refreshes the
        // matrices, the scale helper and the surface. A point outside the desktop stays unmapped.
        tempPoint[0] = (int) pointF.x;
        tempPoint[1] = (int) pointF.y;
        transformPointToDesktop(tempPoint);
        int x = (int) tempPoint[0];
        int y = (int) tempPoint[1];
        SendMouseLBDown("", x, y, true);
        SendMouseLBUp("", x, y, true);
        updateDesktopRect();
    }

    public void setMouseSpeed(int mouseSpeed, int mMaxSpeed) {
        // Resets the cached sensitivity so the next getMouseSensitivity recomputes it from the new
        // values.
        mSpeed = 0;
        this.mMouseSpeed = mouseSpeed;
        this.mMaxSpeed = mMaxSpeed;
    }

    public void setAndroidMode(boolean androidMode) {
        this.androidMode = androidMode;
    }

    public void removeOnGetBitmapSizeListener() {
        this.onGetBitmapSizeListener = null;
    }

    public void setOnGetBitmapSizeListener(OnGetBitmapSizeListener onGetBitmapSizeListener) {
        this.onGetBitmapSizeListener = onGetBitmapSizeListener;
    }

    public boolean isSurfaceRecording() {
        return surfaceView != null && surfaceView.isRecord();
    }

    public void startRecorder(String recordPath) {
        if (surfaceView != null) {
            surfaceView.startRecord(recordPath);
        }


    }

    public void stopRecorder() {
        if (surfaceView != null) {
            surfaceView.stopRecord();
        }
    }

    public void setKeyboardViewHeight(int keyboardViewHeight) {
        // adjustKeycodeHeight receives this value alone, so the free area is the screen height
        // minus the virtual key view.
        this.keyboardViewHeight = keyboardViewHeight;
        adjustKeycodeHeight(keyboardViewHeight);
    }

    public interface OnTripleTapListener {

        void onTripleTap();

    }

    public interface OnGetBitmapSizeListener {

        /**
         * Receives the remote desktop size on the main thread each time updateDesktopRect(int,int)
         * is called.
         */
        public void onGetBitmapSize(float width, float height);

    }

    public void setGlSurfaceView(RemoteDesktopSurfaceView surfaceView) {
        // Registers this view for viewport updates, so the surface calls updateMaxGlViewPortSize.
        this.surfaceView = surfaceView;
        if (this.surfaceView != null) {
            this.surfaceView.setOnViewPortSizeListener(this);
        }
    }

    public void setKeyboardHeight(int keyboardHeight) {
        // In mouse mode this also lifts the cursor above the keyboard through adjustKeycodeHeight.
        this.keyboardHeight = keyboardHeight;
        adjustKeycodeHeight(keyboardHeight);
    }

    public void updateDesktopRect(final int deskW, final int deskH) {
        // Records the remote size and flags a change only when it differs, so 1920 x 1080 followed
        // by 1920 x 1080 leaves onSizeChange false. The size is passed on as alignment size. The
        // listener call and requestLayout are posted to the main thread, and onLayout then
        // rebuilds the rects.
        setDisplaySize = true;

        onSizeChange = mDesktopWidth != deskW || mDesktopHeight != deskH;
        mDesktopWidth = deskW;
        mDesktopHeight = deskH;
        updateAlignmentSize(deskW, deskH);
        if (surfaceView != null) {
            surfaceView.setClearColor();
        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (onGetBitmapSizeListener != null) {
                    onGetBitmapSizeListener.onGetBitmapSize(deskW, deskH);
                }
                requestLayout();
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

    }

    public void onHoverWheel(boolean onHoverUp) {
        // One wheel step at the cursor, 75 for up and -75 for down, after a hover at the same
        // point. In relative mode it is sent even when the cursor lies outside the desktop.
        float[] point = tempPoint;
        point[0] = mCursorPoint.x;
        point[1] = mCursorPoint.y;
        if (transformPointToDesktop(point) || isRelMode()) {
            float offsetY = (onHoverUp ? 75 : -75);
            SendMouseHover("", (int) point[0], (int) point[1], true);
            SendMouseWheel("", (int) point[0], (int) point[1], (int) offsetY, true);
        }

    }

    @Override
    public void onRelativeActionDown(MotionEvent event) {

    }

    @Override
    public void onRelativeActionUp() {

    }

    @Override
    public void onRelativeMouseMoving(float x, float y, float distanceX, float distanceY) {
        // On the relative path, finger movement goes as a relative touch move (action 2, id 0) at
        // half the distance, so 10 and -7 px become 5 and -3.
        if (mJNI.isUUProConnected() && mJNI.isUUProRelativeMode()) {
            mJNI.SendSingleTouch((int) (distanceX * 0.5), (int) (distanceY * 0.5), 2,
                    0, true);
        }

    }

    @Override
    public void onRelativeSendActionDown(MotionEvent e) {
        // Touch down (action 1) at the raw view point, flagged as relative.
        if (mJNI.isUUProConnected() && mJNI.isUUProRelativeMode()) {
            mJNI.SendSingleTouch((int) e.getX(), (int) e.getY(), 1,
                    0, true);
        }
    }

    @Override
    public void onRelativeSendActionUp(MotionEvent e) {
        // Touch up (action 0) at the raw view point, flagged as relative.
        if (mJNI.isUUProConnected() && mJNI.isUUProRelativeMode()) {
            mJNI.SendSingleTouch((int) e.getX(), (int) e.getY(), 0,
                    0, true);
        }

    }

}
