/*
 * Two hooks that compute, or intercept the computation of, a view rectangle from given rectangles
 * and the screen bounds.
 */
package com.brivatia.sunlogin.manager.scale.listener;

import android.graphics.Rect;

public interface ICalculateInterceptListener {
    Rect calculateJustView(Rect rect, Rect[] rectList, Rect mScreenRect);
    Rect interceptCalculateJustView(Rect old, Rect[] rectList, Rect mScreenRect);
}
