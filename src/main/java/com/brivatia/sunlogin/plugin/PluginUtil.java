/*
 * Static helpers for native callers that need Android display and graphics APIs. initialize stores
 * a weak application context, which jniCreateEmptyBitmap uses to size bitmaps when it gets a zero
 * dimension. jniGetMatrix reuses one shared Matrix and two shared RectF objects instead of
 * allocating new ones per call.
 */
package com.brivatia.sunlogin.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Native 层调用如果需要使用 Android SDK 的 API，可以通过此类完成
 */

public final class PluginUtil {

    /**
     * Null until initialize is called. It can also become unreachable later, so each reader checks
     * get() for null.
     */
    private static WeakReference<Context> mContext;

    /**
     * jniGetMatrix returns this same instance each time and overwrites it, so a result is valid
     * only until the next call.
     */
    private static final Matrix mMatrix = new Matrix();

    private static final RectF mTempRect1 = new RectF();

    private static final RectF mTempRect2 = new RectF();

    private PluginUtil() {

    }

    /**
     * 将 dp 转换为 px 值
     *
     * @param dpValue
     *            需要转换的 dp 值
     * @param c
     *            使用的 Context 对象
     * @return 转换后的 px 值
     */
    public static int dp2px(int dpValue, Context c) {
        // Scales by display density and truncates. For example, 720 dp at density 1.5 gives 1080
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, c.getResources().getDisplayMetrics());
    }

    /**
     * 获取当前屏幕高度
     *
     * @return 屏幕高度，单位为 px
     */
    public static int getScreenHeight(Context c) {
        return ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
    }

    /**
     * 获取当前屏幕宽度
     *
     * @return 屏幕宽度，单位为 px
     */
    public static int getScreenWidth(Context c) {
        return ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }

    /**
     * 初始化方法，保存应用上下文
     *
     * @param c
     *            Android 上下文
     */
    public static void initialize(Context c) {
        // The application context is stored rather than the passed one, and only weakly.
        mContext = new WeakReference<Context>(c.getApplicationContext());
    }

    private static Bitmap jniCreateEmptyBitmap(int w, int h, String configName) {
        // configName must exactly match a Bitmap.Config constant name, otherwise valueOf throws
        // IllegalArgumentException.
        Bitmap.Config cfg = Bitmap.Config.valueOf(configName);
        // If either size is zero, both are replaced. The screen size is tried first, then 720×1280
        // dp converted to pixels, then 720×1280 px.
        if (w == 0 || h == 0) {
            if (mContext == null || mContext.get() == null) {
                w = 720;
                h = 1280;
            } else {
                Context c = mContext.get();
                try {
                    w = getScreenWidth(c);
                    h = getScreenHeight(c);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    try {
                        w = dp2px(720, c);
                        h = dp2px(1280, c);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        w = 720;
                        h = 1280;
                    }
                }
            }
        }
        return Bitmap.createBitmap(w, h, cfg);
    }

    private static void jniDrawBitmap(Canvas canvas, Bitmap bitmap, Matrix matrix, Paint paint) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    private static void jniDrawBitmap(Canvas canvas, Bitmap bitmap, Rect destRect) {
        // A null source rect draws the whole bitmap scaled into destRect. A null paint uses
        // default drawing.
        canvas.drawBitmap(bitmap, null, destRect, null);
    }

    private static Matrix jniGetMatrix(Rect srcRect, Rect destRect, int scaleType) {
        Matrix.ScaleToFit s;
        // scaleType 1 means CENTER, 2 means END, 3 means FILL, and any other value means START.
        if (scaleType == 1) {
            s = Matrix.ScaleToFit.CENTER;
        } else if (scaleType == 2) {
            s = Matrix.ScaleToFit.END;
        } else if (scaleType == 3) {
            s = Matrix.ScaleToFit.FILL;
        } else {
            s = Matrix.ScaleToFit.START;
        }
        mMatrix.reset();
        mTempRect1.set(srcRect.left, srcRect.top, srcRect.right, srcRect.bottom);
        mTempRect2.set(destRect.left, destRect.top, destRect.right, destRect.bottom);
        // Maps srcRect onto destRect. For example, src 100×50 into dest 200×200 with CENTER scales
        // by 2 to 200×100 and shifts down by 50.
        mMatrix.setRectToRect(mTempRect1, mTempRect2, s);
        return mMatrix;
    }

}
