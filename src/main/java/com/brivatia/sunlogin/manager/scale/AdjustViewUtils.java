/*
 * Shifts a target rectangle so it sits properly in the container, then animates from the starting
 * rectangle to it through ScreenAnimationUtil. An axis larger than the container is clamped so
 * that no gap shows at its edges. An axis that fits is centered, but only when the other axis
 * overflows. One ScreenAnimationUtil is reused across calls, so each adjustView restarts the same
 * animation.
 */
package com.brivatia.sunlogin.manager.scale;

import android.graphics.Rect;

import com.brivatia.sunlogin.manager.scale.listener.IAnimationListener;

public class AdjustViewUtils {

    private ScreenAnimationUtil animationUtil = new ScreenAnimationUtil();
    private IAnimationListener listener;

    /**
     * 接收从矩形超出的区域推进到本身可显示区域的效果
     *
     * @param inRect
     * @param outRect
     * @param containerWidth
     * @param containerHeight
     */
    public void adjustView(Rect inRect, Rect outRect, int containerWidth, int containerHeight) {
        //判断是否是全屏可填充的状态
        if (outRect.width() > containerWidth && outRect.height() > containerHeight) {
            // Both axes overflow, so each edge that shows a gap is pulled back. For example, with
            // a 1000x500 container, outRect (100,-50,1300,550) moves left by 100 to
            // (0,-50,1200,550), and its other edges already cover the container.
            if (outRect.left > 0) {
                outRect.offset(-outRect.left, 0);
            }
            if (outRect.top > 0) {
                outRect.offset(0, -outRect.top);
            }
            if (outRect.right < containerWidth) {
                outRect.offset(containerWidth - outRect.right, 0);
            }
            if (outRect.bottom < containerHeight) {
                outRect.offset(0, containerHeight - outRect.bottom);
            }
        } else if (outRect.width() <= containerWidth) {
            // The width fits but the height overflows: clamp vertically, then center horizontally.
            // When both axes fit, outRect is left as given.
            if (outRect.height() > containerHeight) {
                if (outRect.top > 0) {
                    outRect.offset(0, -outRect.top);
                } else if (outRect.bottom < containerHeight) {
                    outRect.offset(0, containerHeight - outRect.bottom);
                }
                // Centering is rounded. With a container width of 1000 and an outRect 600 wide at
                // left 50, (400/2+0.5) gives 200, so the offset is 150.
                int leftOffset = (int) ((containerWidth - outRect.width()) / 2.0f + 0.5f) - outRect.left;
                outRect.offset(leftOffset, 0);
            }
        } else {
            // The width overflows and the height fits: clamp horizontally, with the left edge
            // checked before the right, then center vertically the same way.
            if (outRect.left > 0) {
                outRect.offset(-outRect.left, 0);
            } else if (outRect.right < containerWidth) {
                outRect.offset(containerWidth - outRect.right, 0);
            }
            int topOffset = (int) ((containerHeight - outRect.height()) / 2.0f + 0.5f) - outRect.top;
            outRect.offset(0, topOffset);
        }

        if (animationUtil == null) {
            animationUtil = new ScreenAnimationUtil();
        }

        // outRect was modified in place above, so the caller's rectangle now holds the adjusted
        // end position.
        animationUtil.attachAdjustRect(inRect, outRect);
        animationUtil.setAnimationListener(listener);
        animationUtil.start();
    }

    /**
     * 设置动画回调监听
     *
     * @param listener
     */
    public void setScreenAnimationListener(IAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        if (animationUtil != null) {
            animationUtil.stop();
        }
    }
}
