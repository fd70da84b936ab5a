package com.brivatia.sunlogin.manager.encode.filter;

import android.opengl.GLES20;

/**
 * Inverts the colors of a texture (1 - rgb) into a texture of its own.
 */
public class InvertColorFilter extends BaseFilter {
    private static final String INVERT_SHADER = PRECISION
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    gl_FragColor = vec4(1.0 - color.rgb, color.a);\n"
            + "}\n";

    public InvertColorFilter() {
        super(VERTEX_SHADER, INVERT_SHADER);
    }

    /**
     * Draws the inverted input texture into the framebuffer texture and returns it.
     */
    public int onDrawTexture(int texture) {
        // Call updateFBO first. With no framebuffer, this draws into the default framebuffer and
        // returns texture 0.
        bindFrameBuffer();
        drawTexture(GLES20.GL_TEXTURE_2D, texture);
        return unbindFrameBuffer();
    }

    /**
     * Overridden only to make the method public outside the package.
     */
    @Override
    public void updateFBO(int width, int height) {
        super.updateFBO(width, height);
    }
}
