package com.brivatia.sunlogin.manager.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects a two-finger pinch from the span between the first two pointers. As in the framework
 * detector, a scale begins only once the span has changed by more than twice the touch slop since
 * the two pointers landed, so fingers moving together (a two-finger swipe or tap) are no pinch; it
 * ends when a pointer goes up or the gesture is cancelled.
 */
public class ScaleGestureDetector {
    /**
     * Receives the pinch. onScale returns true when it used the factor; on false the previous
     * span is kept, so the next factor is measured from the last accepted one.
     */
    public interface OnScaleGestureListener {
        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    private final OnScaleGestureListener listener;
    private final int spanSlop;
    private boolean inProgress;
    private float initialSpan;
    private float previousSpan;
    private float currentSpan;

    public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        this.listener = listener;
        spanSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    /**
     * Quick scale (double tap, then drag) is not implemented; the only caller turns it off, so
     * the flag is ignored.
     */
    public void setQuickScaleEnabled(boolean enabled) {
    }

    /**
     * Current span over the previous accepted span, e.g. 1.5 after spreading from 200 to 300 px.
     */
    public float getScaleFactor() {
        return previousSpan > 0 ? currentSpan / previousSpan : 1.0F;
    }

    /**
     * Feeds one touch event; always returns true.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            if (inProgress) {
                inProgress = false;
                listener.onScaleEnd(this);
            }
            initialSpan = 0;
            // Pointers still down after a pointer up take a new starting span on their next event.
            return true;
        }
        if (event.getPointerCount() < 2) {
            return true;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        float span = (float) Math.hypot(dx, dy);
        if (!inProgress) {
            if (initialSpan <= 0) {
                initialSpan = span;
            } else if (Math.abs(span - initialSpan) > spanSlop) {
                previousSpan = span;
                currentSpan = span;
                inProgress = listener.onScaleBegin(this);
            }
        } else if (action == MotionEvent.ACTION_MOVE && span > 0) {
            // A zero span (fingers on one spot) is skipped so the factor never drops to 0.
            currentSpan = span;
            if (listener.onScale(this)) {
                previousSpan = currentSpan;
            }
        }
        return true;
    }
}
