/*
 * Callbacks that receive a rectangle on each animation change and at its end.
 */
package com.brivatia.sunlogin.manager.scale.listener;

import android.graphics.Rect;

public interface IAnimationListener {
    void change(Rect rect);
    void end(Rect rect);
}
