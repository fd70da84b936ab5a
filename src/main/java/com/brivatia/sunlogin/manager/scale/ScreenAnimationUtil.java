/*
 * Moves a rectangle from a start position to an end position in MAX_STEP linear steps, posted on a
 * main-thread Handler, and reports each step through the listener. attachAdjustRect must be called
 * before start because it resets the step counter. start then cancels any pending step and
 * schedules the first one. The Handler is created once and reused, so a new start replaces a
 * running animation instead of running beside it.
 */
package com.brivatia.sunlogin.manager.scale;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivatia.sunlogin.manager.scale.listener.IAnimationListener;

public class ScreenAnimationUtil {
    private static final String TAG = ScreenAnimationUtil.class.getSimpleName();

    private static final int MAX_STEP = 10;

    private static final int MAG_DELAY_MILLIS = 10;
    private static final int MSG_LOOP_UPDATE_WHAT = 10;

    private int mSteps = 0;

    private Rect beginRect, endRect;
    private Handler handler;
    private IAnimationListener listener;

    /**
     * 绑定需要过度播放效果的矩形
     *
     * @param begin
     * @param target
     */
    public void attachAdjustRect(Rect begin, Rect target) {
        mSteps = 0;
        // Stores references, not copies, so each step reads the current values of both rectangles.
        beginRect = begin;
        endRect = target;
    }

    /**
     * 设置播放动画的监听
     *
     * @param listener
     */
    public void setAnimationListener(IAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * 开始动画
     */
    public void start() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == MSG_LOOP_UPDATE_WHAT) {
                        // Once the counter reaches MAX_STEP, further messages are ignored, so
                        // calling start without a new attachAdjustRect posts one message that does
                        // nothing.
                        if (mSteps < MAX_STEP) {
                            Rect temp = new Rect();
                            mSteps++;
                            // Integer arithmetic truncates toward zero. Going from left 0 to 25,
                            // step 1 gives 2, step 5 gives 12, and step 10 lands exactly on 25.
                            temp.left = beginRect.left + (mSteps * (endRect.left - beginRect.left) / MAX_STEP);
                            temp.top = beginRect.top + (mSteps * (endRect.top - beginRect.top) / MAX_STEP);
                            temp.right = beginRect.right + (mSteps * (endRect.right - beginRect.right) / MAX_STEP);
                            temp.bottom = beginRect.bottom + (mSteps * (endRect.bottom - beginRect.bottom) / MAX_STEP);

                            if (listener != null) {
                                listener.change(temp);
                            }
                            // Only the final step calls end, passing a rectangle equal to
                            // endRect's values; change is also called for that step.
                            if (mSteps < MAX_STEP) {
                                handler.sendEmptyMessageDelayed(MSG_LOOP_UPDATE_WHAT, MAG_DELAY_MILLIS);
                            } else {
                                if (listener != null) {
                                    listener.end(temp);
                                }
                            }
                        }
                    }
                }
            };
        }
        handler.removeMessages(MSG_LOOP_UPDATE_WHAT);
        handler.sendEmptyMessageDelayed(MSG_LOOP_UPDATE_WHAT, MAG_DELAY_MILLIS);
    }

    /**
     * 停止播放动画
     */
    public void stop() {
        if (handler != null) {
            // Drops the pending step, so no further change calls and no end call follow.
            handler.removeMessages(MSG_LOOP_UPDATE_WHAT);
        }
    }
}
