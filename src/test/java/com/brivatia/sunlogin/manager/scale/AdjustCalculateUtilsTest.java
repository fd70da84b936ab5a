package com.brivatia.sunlogin.manager.scale;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The settle step after a pinch, which needs the three bounding rects of the view.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustCalculateUtilsTest {
    @Test
    public void fewerThanThreeBoundingRectsLeaveTheRectAlone() {
        Rect global = new Rect(0, 265, 480, 535);
        // Two rects are one short of the three the settle step needs, so the global rect must come
        // out unchanged.
        new AdjustCalculateUtils().updateRectEnd(global, new Rect[]{new Rect(global), new Rect(global)},
                new Rect(), 480, 800);
        assertEquals("[0,265][480,535]", global.toShortString());
    }
}
