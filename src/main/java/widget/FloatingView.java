package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import callback.RemoteCallbacks;

/**
 * Floating button of two cells split by a 2 dp gap: a tap on the top cell opens the control
 * panel, a tap on the bottom cell opens the menu.
 */
public class FloatingView extends View {
    private static final int CONTROL_COLOR = 0xFF1E88E5;
    private static final int MENU_COLOR = 0xFF43A047;

    private final RemoteCallbacks.RemoteActivityCallback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    private final float gap;
    private final float radius;

    public FloatingView(Context context, RemoteCallbacks.RemoteActivityCallback callback) {
        super(context);
        this.callback = callback;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sizes are read once here from the display metrics.
        gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
        // Given in sp, so the labels follow the user's font size setting.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Height of one cell: half of what the gap leaves.
     */
    private float cellHeight() {
        // For example, a 100 px view with a 4 px gap gives 48 px cells, and the bottom cell starts
        // at 52 px.
        return (getHeight() - gap) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = cellHeight();
        drawCell(canvas, 0, h, CONTROL_COLOR, "控制");
        drawCell(canvas, h + gap, getHeight(), MENU_COLOR, "菜单");
    }

    private void drawCell(Canvas canvas, float top, float bottom, int color, String label) {
        cell.set(0, top, getWidth(), bottom);
        paint.setColor(color);
        canvas.drawRoundRect(cell, radius, radius, paint);
        // The same paint draws the text, so its colour is reset to white after the cell.
        paint.setColor(0xFFFFFFFF);
        // The baseline is moved down by half the text height so the word is centred vertically.
        float y = cell.centerY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(label, cell.centerX(), y, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            // ACTION_UP also arrives after the finger has left the view; such releases open
            // nothing.
            if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
                // Reports the click for accessibility before choosing a cell.
                performClick();
                // A release in the gap opens nothing.
                if (y < cellHeight()) {
                    callback.showControlPanel();
                } else if (y >= cellHeight() + gap) {
                    callback.showMenu();
                }
            }
        }
        // Consuming every event, ACTION_DOWN included, keeps ACTION_UP coming to this view.
        return true;
    }
}
