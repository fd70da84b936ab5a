/*
 * Callbacks for multi-finger touch input. They cover two-finger down, up, swipes and taps, a
 * right-finger tap, a three-finger tap, and pointer movement with deltas.
 */
package com.brivatia.sunlogin.manager.interfaces;

import android.graphics.PointF;

public interface DoubleFingerSwipeListener {

    void onDoubleFingerDown();
    void onDoubleFingerSwipeLand(double distance,int dy ,int dx);
    void onDoubleFingerSwipeVertical(double distance,int speedY,int duration);
    void onDoubleFingerUp();
    void onDoubleFingerTap(PointF pointF);
    void onRightFingerTap(PointF point);
    void onTripleFingerTap();
    void onMouseMoving(float x,float y,float dy ,float dx);
}
