/*
 * Turns single-finger touch events into mouse actions for a listener. A short, still release
 * becomes a left click, a hold starts a drag after 200 ms and a right click after 800 ms, and
 * movement is forwarded with deltas. onTouchEvent drives everything by posting and removing
 * Runnables on one Handler, and those Runnables set shared flags (isRightDown, mLDownIsSend,
 * mLastTappedEvent) that later events read. A release within 200 ms of a recognised click is
 * handled as a second click. A touch landing within 25 px of a tap released less than 250 ms
 * earlier gets no drag or right-click timers.
 */
package com.brivatia.sunlogin.manager.widget;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.brivatia.sunlogin.manager.interfaces.IOnGestureListener;

/**
 * 光标手势识别,本地手势识别器
 *
 */
public class CursorGestureDetector {
    private static final String TAG = "CursorGestureDetector";
    private long mTouchDownTime;
    /**
     * Time of the down or of the last accepted move; isTouchDragTimeOut measures the pause since
     * this value.
     */
    private long mTouchMoveTime;
    private long TIMEOUT_TOUCHUP = 1000;
    /**
     * 按下后延迟该时间进入拖拽状态,也是左键单击状态的保持时间
     */
    private long TIMEOUT_MOUSE_DOWN = 200;

    /**
     * 长按时间,到时发送右键事件
     */
    private long TIMEOUT_MOUSE_DRAG = 800;
    private OnCursorGestureListener listener;
    /**
     * Copy of the current touch's down event, passed to onPressAndDrag and cleared on release.
     */
    private MotionEvent mLastMouseDownEvent;
    /**
     * Last release recognised as a tap; new touches within 25 px of it get no drag or right-click
     * timers.
     */
    private MotionEvent mLastTappedEvent;
    /**
     * Copy of the release that produced the last left click; a quick second click in place reports
     * this event again.
     */
    private MotionEvent mLastSingleEvent;
    /**
     * True for 200 ms after a left click is sent; a release inside that window is handled as the
     * second click.
     */
    private boolean mLDownIsSend = false;
    private PointF mTouchDownPoint = new PointF();
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * detector, and every timer task runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * True only between a down and its release; moves are ignored while it is false.
     */
    private boolean mMouseDown;
    /**
     * Position of the previous handled event, so onMouseMoving gets per-event deltas.
     */
    private PointF mLocalPointer = new PointF();
    /**
     * 上次单击的位置
     */
    private PointF mLastDownPoint = new PointF();
    /**
     * Set by the first recognised click; until then isClickMove reports no move.
     */
    private boolean mLastPointInit;
    /**
     * True from a down until its first move beyond the slop, and read on release to decide whether
     * the touch was a tap.
     */
    private boolean mLastOperationIsMouseDown;
    private int mTouchSlop;
    /**
     * Set when the right-click task fires; a later move, release or multi-finger event sends
     * cancel and clears it.
     */
    private boolean isRightDown;
    private TimerTaskRightClick timerTaskRightClick;
    /**
     * Set once onPressAndDrag has been sent for this touch, so the release reports the drag's end.
     */
    private boolean mHasSendPressAndDragEvent;
    private boolean intercept;
    private TimerTaskDragStatus mTimerTaskDragStatus;
    private TimerTaskClearTapEventForDrag mTimerTaskClearTapEventForDrag;

    /**
     * 手势检测器构造方法
     *
     * @param listener 本地指针手势监听器
     * @param context  安卓系统上下文
     */
    public CursorGestureDetector(OnCursorGestureListener listener, Context context) {
        this.listener = listener;
        mMouseDown = false;
        mLastPointInit = false;
        mLastOperationIsMouseDown = false;
        mHasSendPressAndDragEvent = false;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 检查点相对上次单击位置是否移动
     *
     * @param p 当前屏幕位置
     * @return 是否移动
     */
    private boolean isClickMove(PointF p) {
        // The comparison is strict, so an offset of exactly mTouchSlop counts as moved; with no
        // recorded click the result is false.
        boolean sameX = (p.x < (mLastDownPoint.x + mTouchSlop) && (p.x > mLastDownPoint.x - mTouchSlop));
        boolean sameY = (p.y < (mLastDownPoint.y + mTouchSlop) && (p.y > mLastDownPoint.y - mTouchSlop));
        return (!sameX || !sameY) && mLastPointInit;
    }

    /**
     * 两个Event是否相对不远
     *
     * @param event1 触屏事件1
     * @param event2 触屏事件2
     * @return 是否相对不远
     */
    private boolean isEventsCloseEachOther(MotionEvent event1, MotionEvent event2) {
        // A missing event, such as no recent tap, counts as far apart, so the caller then
        // schedules the drag and right-click timers.
        if ((null == event1) || (null == event2)) {
            return false;
        }

        // A fixed 25 px box, independent of touch slop: (124,90) is close to (100,100), but
        // (125,100) is not.
        boolean sameX = event1.getX() < (event2.getX() + 25.0f) && (event1.getX() > event2.getX() - 25.0f);
        boolean sameY = event1.getY() < (event2.getY() + 25.0f) && (event1.getY() > event2.getY() - 25.0f);
        return sameX && sameY;
    }

    /**
     * 检测点是否移动
     *
     * @param p 本地点
     * @return true移动，false不移动或移动很小
     */
    private boolean isPointMove(PointF p) {
        // Measured from the down position, not the previous event, so small steps add up: with
        // slop 16, a finger drifting 20 px in tiny steps counts as moved.
        boolean sameX = (p.x < (mTouchDownPoint.x + mTouchSlop) && (p.x > mTouchDownPoint.x - mTouchSlop));
        boolean sameY = (p.y < (mTouchDownPoint.y + mTouchSlop) && (p.y > mTouchDownPoint.y - mTouchSlop));
        return !sameX || !sameY;
    }

    /**
     * 距上次移动的时间是否处于拖拽时间窗口内
     *
     * @return true处于窗口内，false不在窗口内
     */
    private boolean isTouchDragTimeOut() {
        // True only when the pause lies in [200, 800) ms. Example: down at 0 and a first move
        // beyond the slop at 300 gives 300, so press-and-drag starts; a move 50 ms after the
        // previous one gives 50 and is plain movement.
        return (System.currentTimeMillis() - mTouchMoveTime < TIMEOUT_MOUSE_DRAG)
                && (System.currentTimeMillis() - mTouchMoveTime >= TIMEOUT_MOUSE_DOWN);
    }

    /**
     * 判断触屏按下是否超时
     *
     * @return true超时，false未超时
     */
    private boolean isTouchUpTimeout() {
        return System.currentTimeMillis() - mTouchDownTime >= TIMEOUT_MOUSE_DRAG;
    }

    /**
     * 记录本次点击,并在250ms后清除该记录
     *
     * @param e 触屏事件
     */
    private void tappedOnce(MotionEvent e) {
        // Copied because the framework may recycle the event it passed in.
        mLastTappedEvent = MotionEvent.obtain(e);
        if (mTimerTaskClearTapEventForDrag == null) {
            mTimerTaskClearTapEventForDrag = new TimerTaskClearTapEventForDrag();
        }
        // A down removes this callback, so a touch that starts inside the 250 ms keeps the tap
        // until that touch's own release.
        mHandler.postDelayed(mTimerTaskClearTapEventForDrag, 250);
    }
    /**
     * 触屏事件处理中心
     *
     * @param event 触屏事件
     * @return true/false
     */
    public boolean onTouchEvent(MotionEvent event) {
        /*
         * 仅在未拦截且为单指时处理手势
         */
        if (!intercept && event.getPointerCount() == 1) {
            if (event.getPointerCount() == 1) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP:
                        mMouseDown = false;
                        break;
                }
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    isRightDown = false;
                    mLastOperationIsMouseDown = true;
                    mMouseDown = true;
                    mTouchDownPoint.set(event.getX(), event.getY());
                    // The move time starts at the down time, so the pause before the first move is
                    // measured from the down.
                    mTouchMoveTime = mTouchDownTime = System.currentTimeMillis();
                    mLastMouseDownEvent = MotionEvent.obtain(event);
                    if (listener != null) {
                        listener.onActionDown(event);
                    }
                    if (timerTaskRightClick == null) {
                        timerTaskRightClick = new TimerTaskRightClick();
                    }
                    // The right-click task keeps a copy of this event and reports it when it fires.
                    timerTaskRightClick.obtainEvent(event);
                    if (this.mTimerTaskDragStatus == null) {
                        this.mTimerTaskDragStatus = new TimerTaskDragStatus();
                    }
                    // A down near a recent tap is taken as part of a double tap, so neither
                    // startDrag at 200 ms nor the right click at 800 ms is scheduled.
                    if (!isEventsCloseEachOther(mLastMouseDownEvent, mLastTappedEvent)) {
                        mHandler.postDelayed(this.mTimerTaskDragStatus, TIMEOUT_MOUSE_DOWN);
                        mHandler.postDelayed(timerTaskRightClick, TIMEOUT_MOUSE_DRAG);

                    }
                    // Keeps the tap alive through this touch, which also keeps press-and-drag off
                    // during its moves.
                    mHandler.removeCallbacks(mTimerTaskClearTapEventForDrag);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves within the slop of the down point send nothing.
                    if (mMouseDown && isPointMove(new PointF(event.getX(), event.getY()))) {
                        mLastOperationIsMouseDown = false;
                        if (timerTaskRightClick != null) {
                            // A real move ends the long press: the pending right click is dropped,
                            // and one that already fired is cancelled.
                            mHandler.removeCallbacks(timerTaskRightClick);
                            if (isRightDown) {
                                listener.cancel();
                                isRightDown = false;
                            }
                        }
                        // Press-and-drag needs a pause of 200 to 800 ms before this move and no
                        // nearby recent tap; otherwise the pending startDrag task is removed, so a
                        // finger that moves quickly never starts a drag.
                        if (!isEventsCloseEachOther(mLastMouseDownEvent, mLastTappedEvent) && isTouchDragTimeOut()) {
                            listener.onPressAndDrag(mLastMouseDownEvent, event, 0, 0);
                            mHasSendPressAndDragEvent = true;
                        } else {
                            if (this.mTimerTaskDragStatus != null) {
                                mHandler.removeCallbacks(this.mTimerTaskDragStatus);
                            }
                        }
                        mTouchMoveTime = System.currentTimeMillis();
                        // Deltas are taken from the previous event, not from the down point.
                        float distanceX = event.getX() - mLocalPointer.x;
                        float distanceY = event.getY() - mLocalPointer.y;
                        listener.onMouseMoving(event.getX(), event.getY(), distanceX, distanceY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    mLastMouseDownEvent = null;
                    // Only a release with no accepted move in between is recorded as a tap; any
                    // other release clears the last tap.
                    if (mLastOperationIsMouseDown) {
                        tappedOnce(event);
                    } else {
                        mLastTappedEvent = null;
                    }
                    if (this.mTimerTaskDragStatus != null) {
                        mHandler.removeCallbacks(this.mTimerTaskDragStatus);
                    }
                    // Reports the drag's end with the release event and drops the tap, so the next
                    // touch schedules its timers again.
                    if (this.mHasSendPressAndDragEvent) {
                        this.listener.onPressAndDrag(mLastMouseDownEvent, event, 0, 0);
                        mLastTappedEvent = null;
                        this.mHasSendPressAndDragEvent = false;
                    }
                    listener.onActionUp();
                    mMouseDown = false;
                    if (null != timerTaskRightClick) {
                        mHandler.removeCallbacks(timerTaskRightClick);
                    }
                    // Once a right click has fired, the release sends cancel instead of any left
                    // click.
                    if (isRightDown) {
                        /*
                         * 右键已按下时取消
                         */
                        listener.cancel();
                        isRightDown = false;
                    } else {
                        if (mLDownIsSend) {
                            mLDownIsSend = false;
                            PointF pointF = new PointF(event.getX(), event.getY());
                            boolean isPointMove = isPointMove(pointF);
                            // A release that moved from its own down sends no click. A still
                            // release away from the previous click sends a fresh click here, and a
                            // still release within the slop of it repeats the previous event.
                            // Example with slop 16 and a first click at (100,100): a release at
                            // (108,104) reports (100,100), while one at (150,100) reports
                            // (150,100).
                            if (isPointMove || isClickMove(pointF)) {
                                if (!isPointMove) {
                                    listener.onLeftClick(event);
                                }
                            } else {
                                listener.onLeftClick(null == mLastSingleEvent ? event : mLastSingleEvent);
                            }
                            mLastSingleEvent = MotionEvent.obtain(event);
                            mLastDownPoint.set(event.getX(), event.getY());
                        } else {
                            // Only a release within the slop of its own down point counts as a
                            // click, so a dragged finger sends no click.
                            if (!isPointMove(new PointF(event.getX(), event.getY()))) {
                                mLDownIsSend = true;
                                mLastPointInit = true;
                                /*
                                 * 此处单击的信息记录
                                 */
                                mLastSingleEvent = MotionEvent.obtain(event);
                                mLastDownPoint.set(event.getX(), event.getY());
                                listener.onLeftClick(event);
                                // Opens the 200 ms second-click window; any pending reset is
                                // removed first, so the window restarts from this click.
                                if (timerTaskLeftClick == null) {
                                    timerTaskLeftClick = new TimerTaskLeftClick();
                                }
                                mHandler.removeCallbacks(timerTaskLeftClick);
                                mHandler.postDelayed(timerTaskLeftClick, TIMEOUT_MOUSE_DOWN);
                            }

                        }
                    }
                    break;
            }
            // Updated on every handled event, including downs and releases, so the next move's
            // deltas start from here.
            mLocalPointer.set(event.getX(), event.getY());

        } else {
            /*
             * 多指或被拦截时取消待执行的拖拽和右键任务
             */
            if (this.mTimerTaskDragStatus != null) {
                mHandler.removeCallbacks(this.mTimerTaskDragStatus);
            }
            if (null != timerTaskRightClick) {
                mHandler.removeCallbacks(timerTaskRightClick);
                // A right click that already fired is cancelled, not just the pending task.
                if (isRightDown) {
                    listener.cancel();
                    isRightDown = false;
                }
            }
        }
        // Every event is reported as consumed, including ignored ones.
        return true;
    }

    private TimerTaskLeftClick timerTaskLeftClick;

    /**
     * Calls startDrag 200 ms after a down unless a fast move, a release or a second finger removes
     * it first.
     */
    public class TimerTaskDragStatus implements Runnable {
        private TimerTaskDragStatus() {
        }

        @Override
        public void run() {
            listener.startDrag();
        }
    }

    /**
     * 右键点击任务
     */
    public class TimerTaskRightClick implements Runnable {
        /**
         * Copy of the down event that scheduled this task, reported as the right-click position.
         */
        public MotionEvent mEvent;


        /**
         * 设置MotionEvent事件
         *
         * @param e 触屏事件
         */
        public void obtainEvent(MotionEvent e) {
            this.mEvent = MotionEvent.obtain(e);
        }

        @Override
        public void run() {
            // Marks the right button as held, so a later move, release or second finger sends
            // cancel.
            isRightDown = true;
            listener.onRightClick(mEvent);
        }
    }

    /**
     * 左键点击任务
     */
    public class TimerTaskLeftClick implements Runnable {

        @Override
        public void run() {
            // Closes the second-click window opened by the last click.
            mLDownIsSend = false;
        }

    }

    /**
     * 清除上次点击记录的任务
     */
    public class TimerTaskClearTapEventForDrag implements Runnable {
        @Override
        public void run() {
            // Ends the 250 ms window in which a down near the tap skips the drag and right-click
            // timers.
            mLastTappedEvent = null;
        }
    }

    /**
     * 鼠标手势识别监听
     */
    public interface OnCursorGestureListener extends IOnGestureListener {
        /**
         * Undoes a right click already reported through onRightClick.
         */
        void cancel();

        void onLeftClick(MotionEvent e);

        void onActionUp();

        void onActionDown(MotionEvent e);

        void onMouseMoving(float x, float y, float dx, float dy);

        void onRightClick(MotionEvent e);

        void startDrag();

        /**
         * Called once a drag begins and again on release; this class passes 0 for both dx and dy.
         */
        void onPressAndDrag(MotionEvent downE, MotionEvent upE, float dx, float dy);


    }

    /**
     * Takes effect from the next event; while true, each event only cancels pending drag and
     * right-click tasks.
     */
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
}
