/*
 * Recognizes multi-finger gestures from a stream of MotionEvents and reports them to a
 * DoubleFingerSwipeListener: two-finger taps, a right tap, three-finger taps, and two-finger
 * vertical or horizontal swipes. onTouchEvent stores each finger's down and up position in two
 * SparseArrays keyed by pointer id and judges movement against the system touch slop. Taps are
 * reported late: the final ACTION_UP only sets mDoubleDown or mTripleDown, and a Runnable posted
 * on mHandler 200 ms after the deciding finger went down reports the tap if its flag is still set.
 * Movement, a right tap, a new gesture or cancellation remove pending tasks through removeTask.
 */
package com.brivatia.sunlogin.manager.widget;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.brivatia.sunlogin.manager.interfaces.DoubleFingerSwipeListener;

public class DoubleFingerSwipe {
    private static final String TAG                     =  "DoubleFingerSwipe";
    /**
     * A tap counts only if the last finger lifts before this delay ends. For example, with the
     * second finger down at t=0, an up at t=150 sets mDoubleDown before the task runs at t=200, so
     * the tap is reported; an up at t=250 comes after the task has already run with the flag
     * false, so nothing is reported.
     */
    private static final int TIMEOUT_MOUSE_DOWN         = 200;
    /**
     * mLongPress turns true this many milliseconds after the first finger touches, and a right tap
     * requires it.
     */
    private static final int TIMEOUT_MOUSE_LONG_PRESS   = 200;

    /**
     * Positions of pointer indices 0 and 1 when the second finger lands; the right-tap check also
     * uses them as the lifted finger's start.
     */
    private float firstX1;
    private float firstX2;
    private float firstY1;
    private float firstY2;
    /**
     * Positions at the last move event that did not report a swipe; each move step is measured
     * from here.
     */
    private float preMoveX1;
    private float preMoveX2;
    private float preMoveY1;
    private float preMoveY2;
    /**
     * Exclusive bands of plus or minus the slop around the initial finger offset. For example, x
     * values 300 and 200 with slop 8 give disX 100 and a band of 92 to 108.
     */
    private float minDisX;
    private float maxDisX;
    private float minDisY;
    private float maxDisY;
    /**
     * Midpoint at the second finger's landing; the swipe distances passed to the listener are
     * measured from it.
     */
    private float firstXAvg;
    private float firstYAvg;
    private DoubleFingerSwipeListener listener;
    /**
     * The down map is cleared at each first-finger down, so its size is the number of fingers that
     * touched during the current gesture.
     */
    private SparseArray<PointF> mPointDownMap = new SparseArray<PointF>();
    private SparseArray<PointF> mPointUpMap = new SparseArray<PointF>();

    /**
     * Set when a swipe is reported and cleared at the final up or on cancel; while it is set, no
     * tap is recognized.
     */
    private boolean isSwiping;
    private boolean mDoubleDown;
    private boolean mTripleDown;
    /**
     * Marks that this gesture already produced a right tap, so the final up does not also report a
     * two-finger tap.
     */
    private boolean mSendRightDown;
    private boolean mLongPress;
    private int mTouchSlop;
    private Handler mHandler;
    private TimerTaskDoubleClick mTask;
    private TimerTaskTripleDownClick mTripleTask;
    private TimerTaskLongPress mLongPressTask;
    /**
     * While true, onTouchEvent consumes events without updating any state.
     */
    private boolean intercept;

    public DoubleFingerSwipe(DoubleFingerSwipeListener listener, Context ctx) {
        this.listener = listener;
        // Uses the constructing thread's Looper, so the posted tasks run on that thread.
        mHandler = new Handler();
        mTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
    }

    /**
     * The first three points are starts and the last three are ends, paired in order. Any axis
     * difference of at least the slop counts as movement; with slop 8, 100 to 107 is still but 100
     * to 108 has moved.
     */
    private boolean isMove(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4, double x5, double y5, double x6, double y6) {
        return Math.abs(x4 - x1) >= mTouchSlop || Math.abs(y4 - y1) >= mTouchSlop
                || Math.abs(x5 - x2) >= mTouchSlop || Math.abs(y5 - y2) >= mTouchSlop
                || Math.abs(x6 - x3) >= mTouchSlop || Math.abs(y6 - y3) >= mTouchSlop;
    }

    private boolean isMove(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        return Math.abs(x3 - x1) >= mTouchSlop || Math.abs(y3 - y1) >= mTouchSlop
                || Math.abs(x4 - x2) >= mTouchSlop || Math.abs(y4 - y2) >= mTouchSlop;
    }

    private boolean isMove(double x1, double y1, double x2, double y2) {
        return Math.abs(x2 - x1) >= mTouchSlop || Math.abs(y2 - y1) >= mTouchSlop;
    }

    public class TimerTaskLongPress implements Runnable {
        private TimerTaskLongPress() {}

        @Override
        public void run() {
            mLongPress = true;
        }
    }

    public class TimerTaskDoubleClick implements Runnable {
        private PointF pointF;
        public TimerTaskDoubleClick(PointF pointF) {
            this.pointF = pointF;
        }
        @Override
        public void run() {
            if (mDoubleDown && listener != null) {
                listener.onDoubleFingerTap(pointF);
            }
            mDoubleDown = false;
        }
    }

    public class TimerTaskTripleDownClick implements Runnable {
        private TimerTaskTripleDownClick() {}

        @Override
        public void run() {
            if (mTripleDown && listener != null) {
                listener.onTripleFingerTap();
            }
            mTripleDown = false;
        }
    }

    /**
     * Any removal also clears mDoubleDown, so removing the triple-tap or long-press task also
     * drops a pending two-finger tap. A null task, as before the first gesture, does nothing.
     */
    private void removeTask(Runnable task) {
        if (task != null && mHandler != null) {
            mHandler.removeCallbacks(task);
            mDoubleDown = false;
        }
    }

    public boolean isSwiping() {
        return isSwiping;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (intercept) {
            return true;
        }
        boolean doMove, doVMove, doLMove;
        float curX1, curX2, curY1, curY2;
        float avgMoveY, diffMoveX, avgMoveX, diffMoveY;
        // Masking removes the pointer-index bits, so pointer down and up events match for any
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mPointUpMap.clear();
            mPointDownMap.clear();
            mLongPress = false;
            removeTask(mLongPressTask);
            mLongPressTask = new TimerTaskLongPress();
            mHandler.postDelayed(mLongPressTask, TIMEOUT_MOUSE_LONG_PRESS);
            int pointerIndex = event.getActionIndex();
            int pointerId = event.getPointerId(pointerIndex);
            mPointDownMap.append(pointerId, new PointF(event.getX(pointerIndex), event.getY(pointerIndex)));
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            if (listener != null) {
                // Fires for every additional finger, the third included.
                listener.onDoubleFingerDown();
            }
            pointerIndex = event.getActionIndex();
            pointerId = event.getPointerId(pointerIndex);
            mPointDownMap.append(pointerId, new PointF(event.getX(pointerIndex), event.getY(pointerIndex)));
            // The count includes the finger now landing, so this setup runs only when the second
            // finger arrives.
            if (event.getPointerCount() == 2) {
                firstX1 = event.getX(0);
                firstX2 = event.getX(1);
                firstY1 = event.getY(0);
                firstY2 = event.getY(1);
                float disX = firstX1 - firstX2;
                minDisX = disX - mTouchSlop;
                maxDisX = disX + mTouchSlop;
                firstYAvg = (firstY1 + firstY2) / 2;
                float disY = firstY1 - firstY2;
                minDisY = disY - mTouchSlop;
                maxDisY = disY + mTouchSlop;

                firstXAvg = (firstX1 + firstX2) / 2;

                preMoveX1 = firstX1;
                preMoveX2 = firstX2;
                preMoveY1 = firstY1;
                preMoveY2 = firstY2;
                PointF downPoint = new PointF();
                downPoint.x = (firstX1 + firstX2) / 2;
                downPoint.y = (firstY1 + firstY2) / 2;
                mTask = new TimerTaskDoubleClick(downPoint);
                mHandler.postDelayed(mTask, TIMEOUT_MOUSE_DOWN);
            }
            // A third finger replaces the pending two-finger tap with a three-finger tap task,
            // timed from this moment.
            if (mPointDownMap.size() == 3) {
                removeTask(mTask);
                mTripleTask = new TimerTaskTripleDownClick();
                mHandler.postDelayed(mTripleTask, TIMEOUT_MOUSE_DOWN);
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            pointerIndex = event.getActionIndex();
            pointerId = event.getPointerId(pointerIndex);
            mPointUpMap.append(pointerId, new PointF(event.getX(pointerIndex), event.getY(pointerIndex)));
            // The count still includes the lifting finger, so 2 means one of two fingers is
            // lifting.
            if (mPointDownMap != null && event.getPointerCount() == 2 && mPointDownMap.size() == 2) {
                float upX = event.getX(pointerIndex);
                float upY = event.getY(pointerIndex);
                mSendRightDown = false;
                // This assumes the lifting finger keeps the pointer index it had when the second
                // finger landed.
                float downX = pointerIndex == 0 ? firstX1 : firstX2;
                float downY = pointerIndex == 0 ? firstY1 : firstY2;
                // one of two fingers lifted in place after the long-press delay: right tap
                if (!isMove(downX, downY, upX, upY) && mLongPress && listener != null) {
                    mSendRightDown = true;
                    removeTask(mTask);
                    listener.onRightFingerTap(new PointF(downX, downY));
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() == 2) {
                if (mPointDownMap != null && mPointUpMap != null && mPointDownMap.size() == 2) {
                    curX1 = event.getX(0);
                    curX2 = event.getX(1);
                    curY1 = event.getY(0);
                    curY2 = event.getY(1);
                    doMove = isMove(preMoveX1, preMoveY1, preMoveX2, preMoveY2, curX1, curY1, curX2, curY2);
                    if (doMove) {
                        removeTask(mTask);
                    }

                    // A positive value means the midpoint moved up the screen. For example, a
                    // midpoint y of 500 at the start and 440 now gives 60.
                    avgMoveY =  firstYAvg - (event.getY(0) + event.getY(1)) / 2;
                    diffMoveX = event.getX(0) - event.getX(1);
                    avgMoveX = firstXAvg - (event.getX(0) + event.getX(1)) / 2;
                    diffMoveY = event.getY(0) - event.getY(1);
                    // 滑动指头按压的特征：大约平行＋两个手指连线基本不变，同时最近一次的移动方向也要一致
                    doVMove = diffMoveX > minDisX && diffMoveX < maxDisX
                            && Math.abs((curY1 - preMoveY1) - (curY2 - preMoveY2)) < mTouchSlop
                            && (curY1 - preMoveY1) * (curY2 - preMoveY2) > 0;
                    // This is the horizontal counterpart. A zero step on either finger makes the
                    // product zero, so that event never counts as a swipe.
                    doLMove = diffMoveY > minDisY && diffMoveY < maxDisY
                            && Math.abs((curX1 - preMoveX1) - (curX2 - preMoveX2)) < mTouchSlop
                            && (curX1 - preMoveX1) * (curX2 - preMoveX2) > 0;

                    // Vertical is tested first, so it wins when both directions qualify. The
                    // 30-pixel tests compare the total midpoint travel on each axis.
                    if (doMove && doVMove && (Math.abs(avgMoveY) > 30 || Math.abs(avgMoveX) < 30)) {
                        if (listener != null) {
                            // The cast applies to the sum before halving, so the midpoint uses
                            // integer division: a sum of 301.6 becomes 301 and then 150.
                            listener.onDoubleFingerSwipeVertical(avgMoveY, (int) (event.getX(0) + event.getX(1)) / 2, (int) (event.getY(0) + event.getY(1)) / 2);
                        }
                        isSwiping = true;
                        // Returning here skips the preMove update, so later steps are still
                        // measured from the position before swiping began.
                        return true;
                    }

                    if (doMove && doLMove && (Math.abs(avgMoveY) < 30 || Math.abs(avgMoveX) > 30)) {
                        if (listener != null) {
                            listener.onDoubleFingerSwipeLand(avgMoveX, (int) (event.getX(0) + event.getX(1)) / 2, (int) (event.getY(0) + event.getY(1)) / 2);
                        }
                        isSwiping = true;
                        return true;
                    }

                    preMoveX1 = curX1;
                    preMoveY1 = curY1;
                    preMoveX2 = curX2;
                    preMoveY2 = curY2;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            pointerIndex = event.getActionIndex();
            pointerId = event.getPointerId(pointerIndex);
            mPointUpMap.append(pointerId, new PointF(event.getX(pointerIndex), event.getY(pointerIndex)));
            // Three-finger tap only if no finger moved past the slop and no swipe occurred;
            // setting mTripleDown lets the pending 200 ms task report it.
            if (mPointDownMap != null && mPointUpMap != null && mPointDownMap.size() == 3) {
                // 三指
                boolean moved = true;
                int downId0 = mPointDownMap.keyAt(0);
                PointF downPoint0 = mPointDownMap.get(downId0);
                PointF upPoint0 = mPointUpMap.get(downId0);
                int downId1 = mPointDownMap.keyAt(1);
                PointF downPoint1 = mPointDownMap.get(downId1);
                PointF upPoint1 = mPointUpMap.get(downId1);
                int downId2 = mPointDownMap.keyAt(2);
                PointF downPoint2 = mPointDownMap.get(downId2);
                PointF upPoint2 = mPointUpMap.get(downId2);
                // If any up position is missing, moved stays true and no three-finger tap is
                // recognized.
                if (downPoint0 != null && downPoint1 != null && downPoint2 != null && upPoint0 != null && upPoint1 != null && upPoint2 !=null) {
                    moved = isMove(downPoint0.x, downPoint0.y, downPoint1.x, downPoint1.y,
                            downPoint2.x, downPoint2.y, upPoint0.x, upPoint0.y, upPoint1.x, upPoint1.y,
                            upPoint2.x, upPoint2.y);
                }
                if (!moved && !isSwiping) {
                    mTripleDown = true;
                    // This early return skips the cleanup and onDoubleFingerUp below; the pending
                    // triple task reports the tap and clears the flag.
                    return true;
                }
                removeTask(mTripleTask);
            } else {
                // Both fingers need a recorded down and a recorded up position.
                if (mPointDownMap != null && mPointUpMap != null && mPointDownMap.size() == 2 && mPointUpMap.size() == 2) {
                    boolean moved = true;
                    int downId0 = mPointDownMap.keyAt(0);
                    PointF downPoint0 = mPointDownMap.get(downId0);
                    PointF upPoint0 = mPointUpMap.get(downId0);
                    int downId1 = mPointDownMap.keyAt(1);
                    PointF downPoint1 = mPointDownMap.get(downId1);
                    PointF upPoint1 = mPointUpMap.get(downId1);
                    if (downPoint0 != null && downPoint1 != null && upPoint0 != null && upPoint1 != null) {
                        moved = isMove(downPoint0.x, downPoint0.y, downPoint1.x, downPoint1.y, upPoint0.x, upPoint0.y, upPoint1.x, upPoint1.y);
                    }
                    // A right tap earlier in this gesture rules out a two-finger tap.
                    if (!moved && !isSwiping && !mSendRightDown) {
                        mDoubleDown = true;
                        return true;
                    }
                }
                removeTask(mTask);
            }
            // Reached when no tap was recognized: all state for the gesture is reset and the
            // listener is told that the fingers are up.
            removeTask(mLongPressTask);
            isSwiping = false;
            mLongPress = false;
            if (listener != null) {
                listener.onDoubleFingerUp();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // On cancel every pending task is dropped, so no tap or long press from this gesture
            // is reported.
            removeTask(mTask);
            removeTask(mTripleTask);
            removeTask(mLongPressTask);
            isSwiping = false;
            mLongPress = false;
            if (listener != null) {
                listener.onDoubleFingerUp();
            }
            break;
        }
        return true;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
}
