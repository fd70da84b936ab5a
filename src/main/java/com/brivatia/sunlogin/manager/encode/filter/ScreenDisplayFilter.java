package com.brivatia.sunlogin.manager.encode.filter;

import android.graphics.Rect;
import android.opengl.GLES20;

/**
 * Draws the final texture onto the bound framebuffer (normally the window) inside the desktop
 * rectangle, clearing the rest to black.
 */
public class ScreenDisplayFilter extends BaseFilter {
    private final Rect desktopRect = new Rect();

    public ScreenDisplayFilter() {
        super(VERTEX_SHADER, TEXTURE_SHADER);
        // Input textures hold the top row at t = 0, while the window's y axis points up.
        setTexRect(0f, 1f, 1f, 0f);
    }

    /**
     * Clears the bound framebuffer and draws the texture into the desktop rectangle.
     */
    public void onDrawTexture(int texture) {
        int left;
        int bottom;
        int width;
        int height;
        // Copied under the lock so all four values come from one updateDesktopRect call.
        synchronized (desktopRect) {
            left = desktopRect.left;
            // GL's y axis points up. Example: viewHeight 1000 and a rect bottom of 900 give a GL
            // bottom of 100.
            bottom = viewHeight - desktopRect.bottom;
            width = desktopRect.width();
            height = desktopRect.height();
        }
        // glClear ignores the viewport, so the whole target goes black before the desktop is
        // drawn.
        clearBlack();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The viewport stays set to the desktop rectangle after this draw.
        GLES20.glViewport(left, bottom, width, height);
        drawTexture(GLES20.GL_TEXTURE_2D, texture);
    }

    /**
     * Intentionally empty: the inversion for non-native rendering is done by InvertColorFilter
     * before this pass, so drawing is the same either way.
     */
    public void setNativeRender(boolean nativeRender) {
    }

    /**
     * Sets where the desktop is drawn, in view pixels with y pointing down; may be called from
     * any thread.
     */
    public void updateDesktopRect(Rect rect) {
        synchronized (desktopRect) {
            desktopRect.set(rect);
        }
    }
}
