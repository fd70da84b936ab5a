package com.lanrolor.master.control.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Placeholder view for the circle scroller in the remote layout; it draws nothing.
 */
public class CircleScroll extends View {
    public CircleScroll(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor, so the XML use depends on it.
     */
    public CircleScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
