package com.lanrolor.master.control.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Virtual mouse ball. Touches go to a TouchGestureDetector; MouseHandler shows (1) and hides (2)
 * it. The layout is a 156 dp square: collapsed it is a 34 dp ball, expanded it also has a close
 * mark in the top-right 20 dp.
 */
public class Mouse extends View {
    /**
     * Receives the ball's show, hide, ball-tap and close events.
     */
    public interface Callback {
        void onShow();
        void onHide();
        void onBallClick();
        void onClose();
    }

    /**
     * Gesture target handed to the detector; it leads taps back to its mouse.
     */
    public static final class GestureCallback
            implements TouchGestureDetector.GestureTarget, TouchGestureDetector.GestureListener {
        public final Mouse mouse;

        public GestureCallback(Mouse mouse) {
            this.mouse = mouse;
        }

        // The mouse has no action for these gestures; the detector handles taps itself.
        @Override
        public void onLongPress() {
        }

        @Override
        public void onDoubleTap(MotionEvent e) {
        }

        @Override
        public void onGestureEnd() {
        }
    }

    public Callback callback;
    /**
     * Starts collapsed, so the first draw shows only the ball.
     */
    public boolean collapsed = true;
    /** Centre of the ball on both axes, in px. */
    public final float ballCenter;
    public final Context context;
    public final MouseHandler mouseHandler;
    private final TouchGestureDetector detector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Mouse(Context context) {
        this(context, null);
    }

    public Mouse(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Half of the 156 dp square, so the ball sits centred; at density 2 this is 156 px.
        ballCenter = dpToPx(78.0F, context);
        // Bound to the main looper, so messages sent from any thread are handled on the UI thread.
        mouseHandler = new MouseHandler(this, Looper.getMainLooper());
        detector = new TouchGestureDetector(context, new GestureCallback(this));
        // The paint keeps its default fill style: the stroke width shapes only the cross lines,
        // and the circle is filled.
        paint.setStrokeWidth(dpToPx(2.0F, context));
    }

    /**
     * Converts dp to px with the context's display density.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Makes the view visible and expanded.
     */
    public void prepareShow() {
        collapsed = false;
        // Only showing changes visibility. Neither this nor prepareHide redraws, so callers follow
        // with refreshLayout.
        setVisibility(VISIBLE);
    }

    /**
     * Collapses the view to the ball.
     */
    public void prepareHide() {
        collapsed = true;
    }

    /**
     * Lays out and draws the view again after a state change.
     */
    public void refreshLayout() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 0xAA alpha leaves the ball see-through.
        paint.setColor(0xAA333333);
        // A 17 dp radius gives the 34 dp ball.
        canvas.drawCircle(ballCenter, ballCenter, dpToPx(17.0F, context), paint);
        if (!collapsed) {
            // A cross in the top-right 20 dp, where a tap closes the mouse.
            float left = dpToPx(140.0F, context);
            float right = dpToPx(152.0F, context);
            float top = dpToPx(4.0F, context);
            float bottom = dpToPx(16.0F, context);
            canvas.drawLine(left, top, right, bottom, paint);
            canvas.drawLine(left, bottom, right, top, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector never consumes; returning true keeps the rest of the gesture coming here.
        detector.onTouchEvent(event);
        return true;
    }
}
