/*
 * Static geometry for placing content of bmp size in the display and for moving a rectangle during
 * a pinch. computeBeyond builds three boundary rectangles: one that fits inside the display, a
 * density-scaled natural size (or a covering rectangle when that size is smaller than the
 * display), and one that fills the display height. overlapRect resizes a rectangle while keeping
 * the gesture point at the same relative place. Rounding adds 0.5 and casts, and the cast
 * truncates toward zero, so negative values round up: -499.5 becomes -499.
 */
package com.brivatia.sunlogin.manager.scale;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import com.brivatia.sunlogin.manager.scale.constant.ScreenConstant;

public class RectOperation {

    /**
     * 获取所有的边界条件
     *
     * @param displayWidth
     * @param displayHeight
     * @param bmpWidth
     * @param bmpHeight
     * @param fixedWidth
     * @param fixedHeight
     * @param context
     * @param betterFull
     * @return
     */
    public static Rect[] computeBeyond(int displayWidth, int displayHeight, int bmpWidth, int bmpHeight,
                                       int fixedWidth, int fixedHeight, Context context, boolean betterFull) {
        // Index 0 is filled by minRect, index 1 by computeMaxBeyond and index 2 by midRect.
        Rect[] rects = new Rect[] { new Rect(), new Rect(), new Rect() };

        Rect minRect = rects[0];
        if (minRect.isEmpty()) {
            minRect(displayWidth, displayHeight, bmpWidth, bmpHeight, minRect);
        }

        Rect maxRect = rects[1];
        if (maxRect.isEmpty()) {
            computeMaxBeyond(displayWidth, displayHeight, bmpWidth, bmpHeight, fixedWidth,
                             fixedHeight, context, maxRect);
        }

        Rect midRect = rects[2];
        if (midRect.isEmpty()) {
            midRect(displayWidth, displayHeight, bmpWidth, bmpHeight, midRect, betterFull);
        }

        return rects;
    }

    /**
     * 计算完全显示整个图片时,图片的矩形大小
     *
     * @param displayWidth
     * @param displayHeight
     * @param bmpWidth
     * @param bmpHeight
     * @param fixedWidth
     * @param fixedHeight
     * @param context
     * @param rect
     */
    public static void computeMaxBeyond(int displayWidth, int displayHeight, int bmpWidth,
                                        int bmpHeight, int fixedWidth, int fixedHeight,
                                        Context context, Rect rect) {
        // The content size is scaled by the device density over ScreenConstant.COMPUTER_DENSITY
        // before any limit is applied.
        final int density = context.getResources().getDisplayMetrics().densityDpi;
        //以80dpi为基准换算图像的自然尺寸
        float paramDpi = ScreenConstant.COMPUTER_DENSITY;
        int w = (int) (bmpWidth * density / paramDpi + 0.5f);
        int h = (int) (bmpHeight * density / paramDpi + 0.5f);

        // A positive fixed box caps the scaled size while keeping its aspect. For example, w 2000
        // and h 1000 in a 1200x900 box give ratios 1.67 and 1.11, so the height becomes
        // 1200*1000/2000 = 600 and the result is 1200x600.
        if (fixedWidth > 0 && fixedHeight > 0) {
            if (w > fixedWidth || h > fixedHeight) {
                float widthRatio = w * 1.0f / fixedWidth;
                float heightRatio = h * 1.0f / fixedHeight;
                //保证全屏显示时，图像不变形的情况
                if (widthRatio < heightRatio) {
                    fixedWidth = (int) (1.0f * fixedHeight * w / h);
                } else {
                    fixedHeight = (int) (1.0f * fixedWidth * h / w);
                }
                w = fixedWidth;
                h = fixedHeight;
            }
        }

        // The size is kept at the origin only when both sides reach the display; otherwise maxRect
        // stretches it to cover the display.
        if (w >= displayWidth && h >= displayHeight) {
            rect.set(0, 0, w, h);
        } else {
            //需要采用全屏显示，然后放大所需要的比例才能最自然
            maxRect(displayWidth, displayHeight, w, h, rect);
        }
    }

    /**
     * 最大矩形的场景
     *
     * @param w
     * @param h
     * @param bmpWidth
     * @param bmpHeight
     * @param rect
     */
    public static void maxRect(int w, int h, int bmpWidth, int bmpHeight, Rect rect) {
        // Here w and h are the display size and bmpWidth/bmpHeight are the content size. The
        // result covers the display, overflowing on one axis, and is centered. For example, a
        // 1000x500 display with 800x800 content: ratio 1 is not above 2, so the height is 1000, y
        // is -250 and the offset is -249, giving (0,-249,1000,751).
        float ratio = 1.f * bmpWidth / bmpHeight;
        float y;
        // 图片宽高比大于屏幕宽高比
        if (ratio > 1.f * w / h) {
            int width = (int) (ratio * h + 0.5f);
            y = (w - width) / 2.0f;
            int offset = (int) (y + 0.5f);
            rect.set(offset, 0, width + offset, h);
        } else { // 图片宽高比小于或等于屏幕宽高比
            int height = (int) (w / ratio + 0.5f);
            y = (h - height) / 2.0f;
            int offset = (int) (y + 0.5f);
            rect.set(0, offset, w, height + offset);
        }
    }

    /**
     * 最适合全屏显示的矩形框
     *
     * @param w
     * @param h
     * @param bmpWidth
     * @param bmpHeight
     * @param rect
     * @param full
     */
    private static void midRect(int w, int h, int bmpWidth, int bmpHeight, Rect rect, boolean full) {
        // Starts by filling the display height. A 1000x500 display with 1600x400 content (ratio 4)
        // gives width 2000 and offset -499, so the rectangle is (-499,0,1501,500).
        float ratio = 1.f * bmpWidth / bmpHeight;
        int width = (int) (h * ratio + 0.5f);
        float y = (w - width) / 2.0f;
        int offset = (int) (y + 0.5f);
        rect.set(offset, 0, width + offset, h);
        // 按高度铺满时宽度超出屏幕，则改为按宽度铺满
        if (full) {
            // When full is set, a negative offset means the width overflows, so the rectangle is
            // refit to the width: height 250 and offset 125 give (0,125,1000,375).
            if (offset < 0) {
                int height = (int) (w / ratio + 0.5f);
                y = (h - height) / 2.0f;
                offset = (int) (y + 0.5f);
                rect.set(0, offset, w, height + offset);
            }
        }
    }


    /**
     * 最小矩形的场景
     *
     * @param w
     * @param h
     * @param bmpWidth
     * @param bmpHeight
     * @param rect
     */
    private static void minRect(int w, int h, int bmpWidth, int bmpHeight, Rect rect) {
        // Fits the content wholly inside the display, centered on the free axis. A 1000x500
        // display with 800x800 content gives width 500 and offset 250, so the rectangle is
        // (250,0,750,500).
        float ratio = 1.f * bmpWidth / bmpHeight;
        float y;
        // 图片宽高比大于屏幕宽高比
        if (ratio > 1.f * w / h) {
            int height = (int) (w / ratio + 0.5f);
            y = (h - height) / 2.0f;
            int offset = (int) (y + 0.5f);
            rect.set(0, offset, w, height + offset);
        } else { // 图片宽高比小于或等于屏幕宽高比
            int width = (int) (ratio * h + 0.5f);
            y = (w - width) / 2.0f;
            int offset = (int) (y + 0.5f);
            rect.set(offset, 0, width + offset, h);
        }
    }

    /**
     * 通过原矩形的比例和手指中心位置转移到新的矩形中
     *
     * @param rect
     * @param start
     * @param end
     * @param width
     * @param height
     * @return
     */
    public static Rect overlapRect(Rect rect, PointF start, PointF end, float width, float height) {
        // rect must be non-empty, because its width and height are used as divisors below.
        Rect result = new Rect();
        //当前中点距离左边边框的距离
        float px = start.x - rect.left;
        float py = start.y - rect.top;

        //获取当前中点对应缩放倍数后现在边框的位置
        float rx = px * width / rect.width();
        float ry = py * height / rect.height();

        //获取手指中心点的偏移量
        float ox = end.x - start.x;
        float oy = end.y - start.y;

        //获取图片缩放后与缩放前距离中点大小的差异
        float dx = rx - px;
        float dy = ry - py;


        //如果只是单纯的缩放，则差异值即是对应的偏移量
        //那么如何优化让手指中心与中点无关呢，方法是去除dx
        float tx = ox - dx;
        float ty = oy - dy;

        //可是这个不是通过手指点的偏移量么，当然只包含一次偏移
        int left = (int) (rect.left + tx + 0.5);
        int top = (int) (rect.top + ty + 0.5);
        // right and bottom are truncated from left+width and top+height, so a fractional size
        // loses up to one pixel.
        result.set(left, top, (int) (left + width), (int) (top + height));
        return result;
    }

}
