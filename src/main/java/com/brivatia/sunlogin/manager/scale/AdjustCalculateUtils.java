/*
 * Chooses where a scaled rectangle should settle after a gesture, then hands it to AdjustViewUtils
 * to be pushed into the container and animated. updateRectEnd picks the target from an optional
 * interceptor, the boundary rectangles or the current rectangle, and updateRectView forwards it
 * with the container size. The animation listener stored here is set again on the lazily created
 * AdjustViewUtils on every update, so a listener set later takes effect on the next call.
 */
package com.brivatia.sunlogin.manager.scale;

import android.graphics.Rect;

import com.brivatia.sunlogin.manager.scale.listener.IAnimationListener;
import com.brivatia.sunlogin.manager.scale.listener.ICalculateInterceptListener;

/**
 * 计算屏幕缩放的动画
 */

public class AdjustCalculateUtils {
    private static final String TAG = AdjustViewUtils.class.getSimpleName();

    /**
     * Created on the first update, so until then stopScreenAnim has nothing to stop.
     */
    private AdjustViewUtils adjustViewUtils;

    private IAnimationListener listener;
    private ICalculateInterceptListener iCalculateInterceptListener;

    /**
     * 矩形推移的功能
     *
     * @param global
     * @param result
     * @param containerWidth
     * @param containerHeight
     */
    private void updateRectView(Rect global, Rect result, int containerWidth, int containerHeight) {
        if (adjustViewUtils == null) {
            adjustViewUtils = new AdjustViewUtils();
        }
        // Set again on each call so the latest listener from setScreenAnimationListener reaches
        // the animation.
        adjustViewUtils.setScreenAnimationListener(listener);
        adjustViewUtils.adjustView(global, result, containerWidth, containerHeight);
    }


    /**
     * 设置拦截监听
     *
     * @param iCalculateInterceptListener
     */
    public void setCalculateInterceptListener(ICalculateInterceptListener iCalculateInterceptListener) {
        this.iCalculateInterceptListener = iCalculateInterceptListener;
    }

    /**
     * 设置动画监听
     *
     * @param listener
     */
    public void setScreenAnimationListener(IAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * 停止动画
     */
    public void stopScreenAnim() {
        if (adjustViewUtils != null) {
            adjustViewUtils.stopAnimation();
        }
    }

    /**
     * 更新最终的矩形位置
     *
     * @param global
     * @param rects
     * @param maxRect
     * @param containerWidth
     * @param containerHeight
     */
    public void updateRectEnd(final Rect global, final Rect[] rects, final Rect maxRect, int containerWidth, int containerHeight) {
        // At least three boundary rectangles are needed; otherwise no target is chosen and nothing
        // animates.
        if (global == null || rects == null || rects.length < 3) {
            return;
        }
        Rect min = rects[0];
        Rect mid = rects[1];
        Rect max = rects[2];

        Rect interceptRect = null;
        Rect calculateRect = null;

        // Both interceptor methods are queried on every call, even when the intercept result alone
        // ends up deciding.
        if (iCalculateInterceptListener != null) {
            interceptRect = iCalculateInterceptListener.interceptCalculateJustView(global, rects, maxRect);
            calculateRect = iCalculateInterceptListener.calculateJustView(global, rects, maxRect);
        }


        //如果实现了拦截接口，则直接使用拦截的结果
        //否则先判断区间
        Rect result = new Rect();
        // Order of precedence: a non-null intercept result, then the rects[0] floor, then the
        // rects[1] ceiling (which jumps to maxRect), then the calculate result, then the current
        // size. Each size test needs both width and height to pass. For example, with rects[0] at
        // 500x250, a global of 400x300 fails the first test and falls through.
        if (interceptRect != null) {
            result.set(interceptRect);
        } else if (global.width() <= min.width() && global.height() <= min.height()) {
            //如果最终的图片尺寸小于等于最小尺寸，则使用最小尺寸
            result.set(min);
        } else if (global.width() > mid.width() && global.height() > mid.height()) {
            //如果超出了第二个边界尺寸，则直接展现最大的效果
            result.set(maxRect);
        } else {
            //否则使用计算接口的结果，没有则保持当前尺寸
            if (calculateRect != null) {
                result.set(calculateRect);
            } else {
                result.set(global);
            }
        }
        // result is a new Rect, so AdjustViewUtils can shift it in place without touching global,
        // which stays the start of the animation.
        updateRectView(global, result, containerWidth, containerHeight);
    }


}
