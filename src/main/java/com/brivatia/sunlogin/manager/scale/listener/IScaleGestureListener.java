/*
 * Callbacks for a scale gesture: a veto check, begin and end notices, and desk-rectangle updates.
 */
package com.brivatia.sunlogin.manager.scale.listener;

import android.graphics.Rect;

public interface IScaleGestureListener {
    boolean forbidScale();
    void onUpdateDeskRect(Rect deskRect);
    void onScaleBegin();
    void onScaleEnd(Rect deskRect);
}
