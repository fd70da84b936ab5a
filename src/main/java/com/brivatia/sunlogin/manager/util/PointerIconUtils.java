/*
 * Builds mouse pointer icons from a drawable resource or from a bitmap with a hotspot, falling
 * back to the system arrow for unusable input. PointerIcon exists from Android N on, so every path
 * returns null on earlier versions.
 */
package com.brivatia.sunlogin.manager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.PointerIcon;

import com.brivatia.commonutils.utils.BuildConfig;

public class PointerIconUtils {

    /**
     * 根据Bitmap生成PointerIcon.
     */
    public static PointerIcon getPointIcon(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return getPointIcon(context, bitmap, 0, 0);
    }

    /**
     * 根据Bitmap生成PointerIcon.
     */
    public static PointerIcon getPointIcon(Context context, Bitmap bitmap, int x, int y) {
        // A null bitmap or context skips creation and returns the system arrow.
        if (null == bitmap || null == context) {
            return getSystemPointerIcon(context);
        }
        // A hotspot outside the bitmap, x equal to the width included, falls back to the system
        // arrow.
        if (x < 0
                || y < 0
                || x >= bitmap.getWidth()
                || y >= bitmap.getHeight()) {
            return getSystemPointerIcon(context);
        }
        // For a 32×32 bitmap, hotspot (31, 31) is the last valid point and reaches this call; (32,
        // 0) has already returned the arrow above.
        if (BuildConfig.hasN()) {
            return PointerIcon.create(bitmap, x, y);
        } else {
            return null;
        }
    }

    /**
     * 获取系统默认指针.
     */
    private static PointerIcon getSystemPointerIcon(Context context) {
        if (BuildConfig.hasN()) {
            return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_ARROW);
        } else {
            return null;
        }
    }
}
