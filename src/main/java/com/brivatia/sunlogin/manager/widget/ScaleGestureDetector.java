package com.brivatia.sunlogin.manager.widget;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects a two-finger pinch from the span between the first two pointers. A scale begins once
 * two pointers are down with a non-zero span and ends when a pointer goes up or the gesture is
 * cancelled.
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
    private boolean inProgress;
    private float previousSpan;
    private float currentSpan;

    public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        this.listener = listener;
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
            // Pointers still down after a pointer up start a new scale on their next event.
            return true;
        }
        if (event.getPointerCount() < 2) {
            return true;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        float span = (float) Math.hypot(dx, dy);
        if (!inProgress) {
            if (span > 0) {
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
