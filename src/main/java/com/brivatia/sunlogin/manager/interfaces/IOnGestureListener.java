/*
 * Gesture callbacks that receive the MotionEvent for a single tap, a confirmed single tap, a
 * double tap and a long press.
 */
package com.brivatia.sunlogin.manager.interfaces;

import android.view.MotionEvent;

public interface IOnGestureListener {

    void onSingleTap(MotionEvent e);

    void onSingleTapConfirmed(MotionEvent e);

    void onDoubleTap(MotionEvent e);

    void onLongPress(MotionEvent e);

}
