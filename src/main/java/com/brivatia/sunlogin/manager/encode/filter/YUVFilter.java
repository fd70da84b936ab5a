package com.brivatia.sunlogin.manager.encode.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Converts I420 frames into an RGB texture of video size: the Y, U and V planes are uploaded as
 * three GL_LUMINANCE textures and combined with BT.601 (video range) in the shader.
 */
public class YUVFilter extends BaseFilter {
    /**
     * Video range: 0.0627 is about 16/255, 0.502 about 128/255, and 1.164 about 255/219. Example:
     * Y = 235 gives 1.164 * (0.922 - 0.063), about 1.0, which is full white.
     */
    private static final String YUV_SHADER = PRECISION
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTextureY;\n"
            + "uniform sampler2D uTextureU;\n"
            + "uniform sampler2D uTextureV;\n"
            + "void main() {\n"
            + "    float y = 1.164 * (texture2D(uTextureY, vTexCoord).r - 0.0627);\n"
            + "    float u = texture2D(uTextureU, vTexCoord).r - 0.502;\n"
            + "    float v = texture2D(uTextureV, vTexCoord).r - 0.502;\n"
            + "    gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
            + "}\n";

    /**
     * Guards planes, dataWidth, dataHeight and dataChanged between the caller's thread and the GL
     * thread.
     */
    private final Object lock = new Object();
    private final byte[][] planes = new byte[3][];
    private final int[] planeTextures = new int[3];
    private int dataWidth;
    private int dataHeight;
    private boolean dataChanged;
    private int textureWidth;
    private int textureHeight;

    private volatile boolean renderYuv;
    private volatile int alignedWidth;
    private volatile int alignedHeight;

    public YUVFilter() {
        super(VERTEX_SHADER, YUV_SHADER);
    }

    @Override
    public void initOpenGl(Context context) {
        super.initOpenGl(context);
        GLES20.glUseProgram(program);
        // Units 0, 1 and 2 match GL_TEXTURE0 + i in onDrawTexture; the program keeps these values.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTextureY"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTextureU"), 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTextureV"), 2);
        for (int i = 0; i < planeTextures.length; i++) {
            planeTextures[i] = createTexture(GLES20.GL_TEXTURE_2D);
        }
    }

    /**
     * True once a frame has been set, so there is something to draw.
     */
    public boolean isRenderYuv() {
        return renderYuv;
    }

    /**
     * Keeps a copy of the planes for the next draw; may be called from any thread. A frame whose
     * planes are shorter than its size needs is dropped.
     */
    public void setYUVRenderData(int width, int height, byte[] yData, byte[] uData, byte[] vData) {
        // Integer halves. Example: 1280 x 720 gives 640 * 360 = 230400 bytes per chroma plane, and
        // an odd width of 101 gives chroma rows of 50.
        int chromaSize = (width / 2) * (height / 2);
        if (yData.length < width * height || uData == null || uData.length < chromaSize
                || vData == null || vData.length < chromaSize) {
            return;
        }
        synchronized (lock) {
            // Copied so the caller may reuse its arrays; a buffer of the same length is reused.
            planes[0] = copy(planes[0], yData, width * height);
            planes[1] = copy(planes[1], uData, chromaSize);
            planes[2] = copy(planes[2], vData, chromaSize);
            dataWidth = width;
            dataHeight = height;
            dataChanged = true;
        }
        // Never set back to false in this class.
        renderYuv = true;
    }

    /**
     * Uploads the latest frame, if new, and converts it into the framebuffer texture.
     */
    public int onDrawTexture() {
        // Bound first so a pending clear lands in this filter's texture.
        bindFrameBuffer();
        // Uploads before the clear check, so a frame set meanwhile is consumed even by a clearing
        // draw.
        boolean newFrame = uploadPlanes();
        if (clearedInstead(newFrame)) {
            return unbindFrameBuffer();
        }
        GLES20.glUseProgram(program);
        for (int i = 0; i < planeTextures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planeTextures[i]);
        }
        // Only the video part of an aligned (padded) frame is drawn.
        setTexRect(0f, 0f, crop(videoWidth, alignedWidth), crop(videoHeight, alignedHeight));
        drawQuad();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        return unbindFrameBuffer();
    }

    @Override
    public void release() {
        super.release();
        GLES20.glDeleteTextures(planeTextures.length, planeTextures, 0);
    }

    /**
     * Records the aligned frame size; the part beyond the video size is cropped away.
     */
    public void updateAlignmentSize(int width, int height) {
        alignedWidth = width;
        alignedHeight = height;
    }

    @Override
    public void updateFBO(int width, int height) {
        super.updateFBO(width, height);
    }

    /**
     * Uploads the frame set since the last draw, if any, and tells whether there was one.
     */
    private boolean uploadPlanes() {
        synchronized (lock) {
            if (!dataChanged) {
                return false;
            }
            dataChanged = false;
            // A new size reallocates with glTexImage2D; the same size overwrites in place with
            // glTexSubImage2D.
            boolean resize = dataWidth != textureWidth || dataHeight != textureHeight;
            textureWidth = dataWidth;
            textureHeight = dataHeight;
            // Chroma rows are width/2 bytes, which need not be a multiple of four.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            for (int i = 0; i < planeTextures.length; i++) {
                int width = i == 0 ? textureWidth : textureWidth / 2;
                int height = i == 0 ? textureHeight : textureHeight / 2;
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planeTextures[i]);
                ByteBuffer data = ByteBuffer.wrap(planes[i]);
                if (resize) {
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                            GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
                } else {
                    GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                            GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
                }
            }
            return true;
        }
    }

    private static byte[] copy(byte[] target, byte[] source, int length) {
        byte[] result = target != null && target.length == length ? target : new byte[length];
        System.arraycopy(source, 0, result, 0, length);
        return result;
    }

    private static float crop(int size, int alignedSize) {
        // Gives 1 when there is no padding or a size is still 0. Example: 1080 video rows in 1088
        // aligned rows give 1080/1088, about 0.993, which drops the bottom padding because t = 0
        // is the top row.
        return alignedSize > size && size > 0 ? (float) size / alignedSize : 1f;
    }
}
