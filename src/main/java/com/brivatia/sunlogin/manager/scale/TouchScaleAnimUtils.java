/*
 * Turns pinch gestures into resized rectangles. Touch events go to a ScaleGestureDetector. When a
 * gesture begins, the current rectangle is copied; each scale event then resizes that copy about
 * the screen center, capped by the max rectangle, and sends the result to the listener. When the
 * gesture ends, the last computed rectangle is passed on so the caller can settle it. Without a
 * max rectangle attached, no scale update is produced.
 */
package com.brivatia.sunlogin.manager.scale;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.brivatia.commonutils.utils.BuildConfig;
import com.brivatia.sunlogin.manager.scale.listener.IScaleGestureListener;
import com.brivatia.sunlogin.manager.util.DisplayUtils;
import com.brivatia.sunlogin.manager.widget.ScaleGestureDetector;

/**
 * 缩放手势
 */

public class TouchScaleAnimUtils implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = TouchScaleAnimUtils.class.getSimpleName();

    //缩放手势检测器
    private final ScaleGestureDetector scaleGestureDetector;

    private PointF mScaleCenter = new PointF();
    //当前矩形
    private Rect mCurrentRect;
    //缩放的最大矩形
    private Rect maxRect;
    //缩放开始的矩形位置
    private Rect mDragBegin;
    //结束的矩形位置
    private Rect mDragEnd;

    private IScaleGestureListener listener;

    private Context context;

    public TouchScaleAnimUtils(Context context) {
        this.context = context;
        mDragBegin = new Rect();
        mDragEnd = new Rect();
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        if (BuildConfig.hasKitKat()) {
            scaleGestureDetector.setQuickScaleEnabled(false);
        }
    }

    //更新矩形的区域，用于校验并更新数据
    private void updateRect(Rect rect) {
        if (listener != null) {
            listener.onUpdateDeskRect(rect);
        }
    }

    private void zoomIn(Rect rect, PointF start, PointF end, float ratio) {
        float width = rect.width() * ratio;
        float height = rect.height() * ratio;

        // Without a max rectangle the step is dropped, and neither mDragEnd nor the listener sees
        // a change.
        if (maxRect == null) {
            return;
        }

        // Going over the limit on either side snaps both sides to maxRect's, so the aspect becomes
        // maxRect's. For example, 800x400 at 1.5 is 1200x600, and with a 1100x700 limit it becomes
        // 1100x700.
        if (width > maxRect.width() || height > maxRect.height()) {
            width = maxRect.width();
            height = maxRect.height();
        }
        // mDragEnd and the listener's rectangle are computed the same way but are separate
        // objects, so the listener can keep or change its copy without affecting the end value.
        mDragEnd.set(RectOperation.overlapRect(rect, start, end, width, height));

        updateRect(RectOperation.overlapRect(rect, start, end, width, height));
    }

    /**
     * 缩放前的矩形定位
     *
     * @param currentRect
     */
    public void attachOnCurrentRect(Rect currentRect) {
        mCurrentRect = currentRect;
    }

    /**
     * 缩放的最大矩形限制，暂时不限制缩放的最小矩形大小
     *
     * @param maxRect
     */
    public void attachOnMaxRect(Rect maxRect) {
        this.maxRect = maxRect;
    }

    /**
     * 处理外部系统的响应事件
     *
     * @param event
     */
    public void attachOnToucheEvent(MotionEvent event) {
        if (scaleGestureDetector != null) {
            scaleGestureDetector.onTouchEvent(event);
        }
    }

    public ScaleGestureDetector getScaleGestureDetector() {
        return scaleGestureDetector;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // Always scales the rectangle copied at gesture start, not the last result. Passing the
        // same point as start and end zooms about the screen center with no pan.
        zoomIn(mDragBegin, mScaleCenter, mScaleCenter, scaleFactor);
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (listener != null) {
            // When scaling is forbidden, the gesture is declined before the center or the start
            // rectangle is changed.
            if (!listener.forbidScale()) {
                listener.onScaleBegin();
            } else {
                return false;
            }
        }
        mScaleCenter.set(DisplayUtils.getScreenWidth(context) / 2.0f, DisplayUtils.getScreenHeight(context) / 2.0f);
        // With no current rectangle attached, mDragBegin keeps the previous gesture's value, or
        // stays empty.
        if (mCurrentRect != null) {
            mDragBegin.set(mCurrentRect);
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (listener != null) {
            // If no scale step ran during this gesture, mDragEnd still holds the previous
            // gesture's result, or an empty rect.
            listener.onScaleEnd(mDragEnd);
        }
    }

    public void setScaleGestureDetectorListener(IScaleGestureListener listener) {
        this.listener = listener;
    }
}
