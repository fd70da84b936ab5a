/*
 * Turns touches into relative mouse actions for an OnCursorGestureListener. A down records the
 * start point, reports onRelativeActionDown and posts TimerTaskLeftClick for 150 ms. If the finger
 * has not moved past the slop by then, the task sends a mouse-button down, so a hold followed by a
 * drag acts as a press and drag. Moving past the slop cancels the task and reports deltas from the
 * previous event. On lift, a touch that neither moved nor fired the task becomes a click, while a
 * fired task is closed with a matching up.
 */
package com.brivatia.sunlogin.manager.widget;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class RelativeModeGestureDetector {

    private static final String TAG = "RelativeModeGestureDetector";

    /**
     * Milliseconds between the finger going down and the delayed mouse-button down.
     */
    private static final long TIMEOUT_MOUSE_DOWN = 150;

    /**
     * Reused across touches but set to null once a move is detected, so the next down builds a
     * fresh one.
     */
    private TimerTaskLeftClick timerTaskLeftClick;

    private OnCursorGestureListener listener;
    /**
     * Position of the latest down; isPointMove measures the slop from here, not from the last
     * event.
     */
    private PointF mTouchDownPoint = new PointF();
    /**
     * Last position seen, the origin for move deltas; updated on every event type.
     */
    private PointF mLocalPointer = new PointF();
    /**
     * Created on the constructing thread, so the delayed task runs on that thread's looper.
     */
    private Handler mHandler = new Handler();


    private boolean mMouseDown;  // 屏幕有另外一个手指处于按下状态

    private int mTouchSlop;
    /**
     * 相对位置模式下鼠标是否移动
     */
    private boolean isActionMove;

    /**
     * 相对位置模式下是否发送了action_down事件
     */
    private boolean isActionDownSend = false;

    public RelativeModeGestureDetector(OnCursorGestureListener listener, Context context) {
        this.listener = listener;
        this.mMouseDown = false;
        this.isActionMove = false;
        this.isActionDownSend = false;
        // Twice the scaled system slop gives the dead zone around the down point that isPointMove
        // uses.
        mTouchSlop = 2 * ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // 单指按下或抬起时重置按下状态
        if (event.getPointerCount() == 1 && ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP
                || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
                || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)) {
            mMouseDown = false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                //手指按下
                isActionDownSend = false;
                isActionMove = false;
                mTouchDownPoint.set(event.getX(), event.getY());
                if (timerTaskLeftClick == null) {
                    timerTaskLeftClick = new TimerTaskLeftClick();
                }
                // Copies the down event, and the task later sends that copy.
                timerTaskLeftClick.obtainEvent(event);
                mHandler.postDelayed(timerTaskLeftClick, TIMEOUT_MOUSE_DOWN);
                listener.onRelativeActionDown(event);
                mLocalPointer.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                //手指抬起
                if (isActionDownSend) {
                    listener.onRelativeSendActionUp(event);
                }
                if (timerTaskLeftClick != null) {
                    mHandler.removeCallbacks(timerTaskLeftClick);
                }
                // Neither the timer nor a move happened, so the tap is sent as a down and an up,
                // both carrying the up event.
                if (!isActionDownSend && !isActionMove)// 单击
                {
                    listener.onRelativeSendActionDown(event);
                    listener.onRelativeSendActionUp(event);
                }
                isActionMove = false;
                listener.onRelativeActionUp();
                mLocalPointer.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so once the finger leaves the dead zone every
                // later move is forwarded.
                if (isPointMove(new PointF(event.getX(), event.getY()))) {
                    isActionMove = true;
                    // Delta from the previous event, not from the down point: previous x 120 and
                    // current x 140 give deltaX 20.
                    float distanceX = (event.getX() - mLocalPointer.x) ;
                    float distanceY = event.getY() - mLocalPointer.y ;
                    listener.onRelativeMouseMoving(event.getX(), event.getY(), distanceX, distanceY);
                    if (timerTaskLeftClick != null) {
                        mHandler.removeCallbacks(timerTaskLeftClick);
                    }
                    // Dropping the reference makes the next down create a new task.
                    timerTaskLeftClick = null;
                }
                // Updated even within the slop, so the first reported delta covers only the last
                // step and the cursor does not jump by the whole slop.
                mLocalPointer.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch sends no mouse down, so the remote button is not left pressed.
                if (timerTaskLeftClick != null) {
                    mHandler.removeCallbacks(timerTaskLeftClick);
                }
                mLocalPointer.set(event.getX(), event.getY());
                break;
            default:
                mLocalPointer.set(event.getX(), event.getY());
                break;
        }
        return true;
    }

    /*
    判断用户触摸点是否移动
     */
    private boolean isPointMove(PointF point) {
        // Strict bounds: with down x 100 and slop 32, x 132 is not below 132 and counts as moved.
        boolean isXSame = point.x < mTouchDownPoint.x + mTouchSlop && point.x > mTouchDownPoint.x - mTouchSlop;
        boolean isYSame = point.y < mTouchDownPoint.y + mTouchSlop && point.y > mTouchDownPoint.y - mTouchSlop;
        return !isXSame || !isYSame;

    }

    /**
     * 约150毫秒后发送鼠标按下事件（action_down）
     */
    public class TimerTaskLeftClick implements Runnable {
        /**
         * A copy made with MotionEvent.obtain, so the down coordinates are still available when
         * the delayed task runs.
         */
        public MotionEvent mEvent;


        public void obtainEvent(MotionEvent event) {
            mEvent = MotionEvent.obtain(event);
        }

        @Override
        public void run() {
            // Marks the press as sent so that ACTION_UP sends the matching up and skips the click.
            isActionDownSend = true;
            if (listener != null) {
                // A move detected before the delay ends means the gesture is a cursor move, so no
                // button press is sent.
                if (!isActionMove) {//不move的情况下才发送鼠标按下
                    listener.onRelativeSendActionDown(mEvent);
                }

            }
        }
    }

    public interface OnCursorGestureListener {

        /**
         * 在屏幕中按下一点后
         */
        public void onRelativeActionDown(MotionEvent event);

        /**
         * 该相对位置上的鼠标移动事件
         *
         * @param absX   当前触摸点坐标
         * @param absY
         * @param deltaX 相对位置上的鼠标移动距离
         * @param deltaY
         */
        public void onRelativeMouseMoving(float absX, float absY, float deltaX, float deltaY);

        /**
         * 手指离开屏幕
         */
        public void onRelativeActionUp();

        /**
         * 相对位置上手指按下发送鼠标左键点击事件
         */
        public void onRelativeSendActionDown(MotionEvent event);

        /**
         * 相对位置上手指离开屏幕发送鼠标左键事件
         */
        public void onRelativeSendActionUp(MotionEvent event);

    }
}
