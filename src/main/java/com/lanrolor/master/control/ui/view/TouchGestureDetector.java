/*
 * Turns raw MotionEvents into taps, double taps, long presses and drags for a floating Mouse view.
 * onTouchEvent updates shared flags and posts delayed messages to the inner GestureHandler on the
 * main looper. When those timers expire, the handler sets longPressed or calls the listener. A
 * single tap is routed on ACTION_UP to the target as a Mouse.GestureCallback and hit-tested there.
 * reset() clears the timers and flags on cancel or when a second pointer goes down.
 */
package com.lanrolor.master.control.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.brivatia.sunlogin.manager.util.DisplayUtils;

import java.util.Objects;

public final class TouchGestureDetector
{
    public interface GestureListener
    {
        void onLongPress();
        void onDoubleTap(MotionEvent e);
        void onGestureEnd();
    }

    public interface GestureTarget
    {

    }

    public TouchGestureDetector(Context context, GestureTarget target)
    {
        // Multitouch handling is enabled only when a context is given and the app targets API
        // level FROYO or later. With a null context it stays off.
        boolean needsMTSupport = false;
        if (context != null)
        {
            needsMTSupport = (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.FROYO);
        }

        // This is compared against a squared distance, so 400 means a move of more than 20 px from
        // the down point cancels double-tap candidacy.
        moveThreshold = 400;
        doubleTapTimeoutMs = doubleTapTimeout;
        handler = new GestureHandler(Looper.getMainLooper());

        this.target = target;
        // listener stays null unless the target also implements GestureListener. In that case
        // ACTION_DOWN schedules no TAP and no double tap can be detected.
        if (target instanceof GestureListener) {
            listener = (GestureListener) target;
        }
        longPressEnabled = true;
        multitouchEnabled = needsMTSupport;

        int touchSlop;
        int doubleTapSlop;
        if (context == null)
        {
            touchSlop = ViewConfiguration.getTouchSlop();
            doubleTapSlop = DOUBLE_TAP_SLOP;
            minimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            maximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            doubleTapSlop = configuration.getScaledDoubleTapSlop();
            minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }
        // Squaring the slops lets later checks compare squared distances without a square root; a
        // touch slop of 8 px becomes 64.
        touchSlopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }
    
    public final boolean onTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();
        float y = ev.getY();
        float x = ev.getX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (action & MotionEvent.ACTION_MASK) {
            // Touch up !!!!!!!!!!!!!!!!!!!
            case MotionEvent.ACTION_UP:
                touchDown = false;
                // This copy of the up event is stored as previousDownEvent below, so the next
                // ACTION_DOWN measures the double-tap interval from this lift.
                MotionEvent currentMotionEvent = MotionEvent
                        .obtain(ev);
                // Only the first matching state is handled, in this order: a finished double tap,
                // a long press, a pending tap, a drag, and finally a velocity check.
                if (doubleTapped/* 双击*/) {
                    listener.onGestureEnd();
                } else if (longPressed) {
                    handler.removeMessages(GestureHandler.LONG_PRESS);
                    longPressed = false;
                } else if (pendingTap)/*单击*/ {
                    Mouse.GestureCallback tapTarget = (Mouse.GestureCallback) target;
                    Objects.requireNonNull(tapTarget);
                    float tapX = ev.getX();
                    float tapY = ev.getY();
                    Mouse mouse = tapTarget.mouse;
                    if (mouse.callback != null) {
                        // When collapsed, a tap counts only inside a square of ±17dp around
                        // ballCenter, which is used for both axes. With ballCenter at 60 px and
                        // 17dp at 34 px, x and y must both lie between 26 and 94.
                        if (mouse.collapsed) {
                            float center = mouse.ballCenter;
                            if (tapX > center - Mouse.dpToPx(17.0F, mouse.context)
                                    && tapX < Mouse.dpToPx(17.0F, tapTarget.mouse.context) + center
                                    && tapY > center - Mouse.dpToPx(17.0F, tapTarget.mouse.context)
                                    && tapY < Mouse.dpToPx(17.0F, tapTarget.mouse.context) + center) {
                                tapTarget.mouse.callback.onBallClick();
                            }
                        } else if (tapX < DisplayUtils.dp2px(156, mouse.context)
                                && tapX > DisplayUtils.dp2px(136, tapTarget.mouse.context)
                                && tapY > 0.0F && tapY < DisplayUtils.dp2px(20, tapTarget.mouse.context)) {
                            tapTarget.mouse.prepareHide();
                            Objects.requireNonNull(tapTarget.mouse);
                            tapTarget.mouse.callback.onClose();
                        }
                    }
                } else if (moved) {
                    Objects.requireNonNull(target);
                } else {
                    VelocityTracker vt = this.velocityTracker;
                    // Velocity is computed in pixels per second (units of 1000) and capped at
                    // maximumFlingVelocity before each axis is compared with minimumFlingVelocity.
                    vt.computeCurrentVelocity(1000, maximumFlingVelocity);

                    float velocityY = vt
                            .getYVelocity();
                    float velocityX = vt
                            .getXVelocity();
                    if (Math.abs(velocityY) > minimumFlingVelocity
                            || Math.abs(velocityX) > minimumFlingVelocity) {
                        Objects.requireNonNull(target);
                    }
                }
                if (previousDownEvent != null)
                {
                    previousDownEvent.recycle();
                }
                previousDownEvent = currentMotionEvent;
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                // The show-press and long-press timers are cancelled on lift, but a pending TAP
                // stays queued so it can fire after the lift or be removed by a following down.
                doubleTapped = false;
                handler.removeMessages(GestureHandler.SHOW_PRESS);
                handler.removeMessages(GestureHandler.LONG_PRESS);
                break;
            //Touch down !!!!!!!!!!!!!!
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                {
                    // A TAP still queued means this down came within doubleTapTimeoutMs of the
                    // previous down, which is the precondition for a double tap.
                    boolean hadTapMessage = handler.hasMessages(GestureHandler.TAP);
                    if (hadTapMessage) handler.removeMessages(GestureHandler.TAP);
                    // A double tap also needs three things: doubleTapCandidate still true from the
                    // first tap, at most doubleTapTimeoutMs since the previous lift, and a squared
                    // offset from the first down under doubleTapSlopSquare. For example, downs at
                    // (100,100) and (110,105) give 125, well under 100² = 10000.
                    if ((currentDownEvent != null) && (previousDownEvent != null) && hadTapMessage) {
                        if (doubleTapCandidate) {
                            long deltaTime = ev.getEventTime() - previousDownEvent
                                    .getEventTime();
                            if (deltaTime <= doubleTapTimeoutMs) {
                                int deltaX = (int) currentDownEvent.getX()
                                        - (int) ev.getX();
                                int deltaY = (int) currentDownEvent.getY()
                                        - (int) ev.getY();
                                doubleTapCandidate = (deltaX * deltaX + deltaY
                                        * deltaY) < doubleTapSlopSquare;
                            } else {
                                doubleTapCandidate = false;
                            }
                        } else {
                            doubleTapCandidate = false;
                        }
                        // On success the first down event is reported and the gesture ends at
                        // once; otherwise a fresh TAP timer restarts the wait.
                        if (doubleTapCandidate) {
                            doubleTapped = true;
                            listener.onDoubleTap(currentDownEvent);
                            listener.onGestureEnd();
                        } else {
                            handler.sendEmptyMessageDelayed(GestureHandler.TAP,
                                    doubleTapTimeoutMs);
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(GestureHandler.TAP,
                                doubleTapTimeoutMs);
                    }
                }
                lastX = x;
                lastY = y;
                if (currentDownEvent != null)
                {
                    currentDownEvent.recycle();
                }
                currentDownEvent = MotionEvent.obtain(ev);
                pendingTap = true;
                doubleTapCandidate = true;
                touchDown = true;
                longPressed = false;
                // The long press fires 600 ms after the tap timeout, on the same uptime clock as
                // the event. With a 100 ms tap timeout that is 700 ms after the down.
                if (longPressEnabled)/*长按触发*/ {
                    handler.removeMessages(GestureHandler.LONG_PRESS);
                    handler.sendEmptyMessageAtTime(GestureHandler.LONG_PRESS,
                            currentDownEvent.getDownTime() + tapTimeout + 600);
                }
                handler.sendEmptyMessageAtTime(GestureHandler.SHOW_PRESS,
                        currentDownEvent.getDownTime() + tapTimeout);
                Objects.requireNonNull(target);
                break;
            // Move 事件 !!!!!!!!!!!!!!!!!!!
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored once a long press has fired, and also while more than one
                // pointer is down when multitouch is enabled.
                if (longPressed || multitouchEnabled && ev.getPointerCount() > 1) break;
                float deltaXSinceLastMove;
                float deltaYSinceLastMove;
                deltaXSinceLastMove = lastX - x;
                deltaYSinceLastMove = lastY - y;
                if (doubleTapped)
                {
                    listener.onGestureEnd();
                } else if (pendingTap)
                {
                    // While a tap is pending, the squared distance from the down point decides
                    // whether the touch has become a drag.
                    int deltaX = (int) (x - currentDownEvent
                            .getX());
                    int deltaY = (int) (y - currentDownEvent
                            .getY());
                    int distance = (deltaX * deltaX)
                            + (deltaY * deltaY);
                    // Past the touch slop the gesture becomes a drag. The tap is abandoned and all
                    // three timers are cancelled, so neither a tap nor a long press follows.
                    if (distance > touchSlopSquare) {
                        moved = true;
                        Objects.requireNonNull(target);
                        lastX = x;
                        lastY = y;
                        pendingTap = false;
                        handler.removeMessages(GestureHandler.TAP);
                        handler.removeMessages(GestureHandler.SHOW_PRESS);
                        handler.removeMessages(GestureHandler.LONG_PRESS);
                    }
                    // This is checked separately from the slop, so any move over 20 px
                    // disqualifies this touch as the first half of a double tap.
                    if (distance > moveThreshold)
                    {
                        doubleTapCandidate = false;
                    }
                } else if ((Math.abs(deltaXSinceLastMove) >= 1)
                        || (Math.abs(deltaYSinceLastMove) >= 1)) {
                    moved = true;
                    Objects.requireNonNull(target);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!multitouchEnabled)
                {
                    break;
                }
                reset();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of exactly two pointers lifts, tracking continues from the remaining
                // pointer, whose index is taken from the action bits; for example, index 1 lifting
                // leaves index 0. The velocity tracker restarts so the jump does not count as
                // motion.
                if (!multitouchEnabled || ev.getPointerCount() != 2) break;
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int newPointerIndex = (pointerIndex == 0 ? 1 : 0);
                lastX = ev.getX(newPointerIndex);
                lastY = ev.getY(newPointerIndex);
                velocityTracker.recycle();
                velocityTracker = VelocityTracker.obtain();
                break;
        }
        return false;
    }

    /**
     * Cancels all three timers and clears the tap flags. velocityTracker must be non-null here,
     * which holds inside onTouchEvent because the tracker is obtained at the top. The stored event
     * copies, the last point and moved are left untouched.
     */
    public final void reset()
    {
        handler.removeMessages(GestureHandler.SHOW_PRESS);
        handler.removeMessages(GestureHandler.LONG_PRESS);
        handler.removeMessages(GestureHandler.TAP);
        velocityTracker.recycle();
        velocityTracker = null;
        doubleTapped = false;
        touchDown = false;
        pendingTap = false;
        doubleTapCandidate = false;
        if (longPressed)
        {
            longPressed = false;
        }
    }
    
    public static final int tapTimeout = ViewConfiguration.getTapTimeout();
    
    public static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    
    private static final int DOUBLE_TAP_SLOP = 100;
    
    public boolean moved;
    
    public boolean multitouchEnabled;
    
    public int touchSlopSquare;

    public int moveThreshold;

    public boolean pendingTap;
    
    public boolean doubleTapCandidate;
    
    public boolean longPressed;
    
    public boolean doubleTapped;
    
    public boolean longPressEnabled;

    /**
     * Despite the name, this holds a copy of the latest ACTION_UP event, and the double-tap
     * interval is measured from its event time.
     */
    public MotionEvent previousDownEvent;

    public VelocityTracker velocityTracker;
    
    public MotionEvent currentDownEvent;
    
    public float lastX;
    
    public float lastY;
    
    public int maximumFlingVelocity;
    
    public final GestureTarget target;

    public GestureListener listener;

    public int doubleTapTimeoutMs;
    public int doubleTapSlopSquare;
    public int minimumFlingVelocity;

    public final GestureHandler handler;
    public boolean touchDown;


    public final class GestureHandler extends Handler
    {

        public GestureHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
            case SHOW_PRESS:
                Objects.requireNonNull(target);
                break;

            // A long press cancels the pending TAP so that the release is not also reported
            // through the listener.
            case LONG_PRESS:
                handler.removeMessages(TAP);
                longPressed = true;
                Objects.requireNonNull(target);
                break;

            case TAP:
                // This runs when no second down arrived within doubleTapTimeoutMs. If the finger
                // is still down nothing is reported; otherwise the listener's onLongPress is
                // called.
                if (listener != null && !touchDown)
                {
                    listener.onLongPress();
                }
                break;

            default:
                throw new RuntimeException("Unknown message " + msg); //never
            }
        }
        
        static final int SHOW_PRESS = 1;
        
        static final int LONG_PRESS = 2;
        
        static final int TAP = 3;
    }
}
