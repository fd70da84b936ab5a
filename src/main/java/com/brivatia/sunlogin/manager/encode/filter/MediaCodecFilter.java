package com.brivatia.sunlogin.manager.encode.filter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.brivatia.sunlogin.manager.encode.listener.OnRenderListener;
import com.brivatia.sunlogin.manager.encode.listener.OnSurfaceCreateListener;

/**
 * Receives hardware-decoded frames through a SurfaceTexture and copies them into a 2D texture of
 * video size.
 */
public class MediaCodecFilter extends BaseFilter {
    /**
     * aTexCoord is fed two floats per vertex, and GL fills z = 0 and w = 1, so the matrix's
     * translation still applies.
     */
    private static final String OES_VERTEX_SHADER = "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";

    /**
     * The #extension line must precede all shader code, so it comes before PRECISION.
     */
    private static final String OES_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + PRECISION
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    private final float[] texMatrix = new float[16];
    private int texMatrixHandle;
    private int oesTexture;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private OnRenderListener onRenderListener;
    private OnSurfaceCreateListener onSurfaceCreateListener;
    /**
     * Volatile because the frame listener may run on a thread other than the GL thread.
     */
    private volatile boolean frameAvailable;

    public MediaCodecFilter() {
        super(OES_VERTEX_SHADER, OES_SHADER);
        // The transform matrix puts the image's bottom row at t = 0, so the quad is flipped to
        // keep the top row at t = 0 in the output.
        setTexRect(0f, 1f, 1f, 0f);
    }

    /**
     * Also creates the external texture and its Surface, and hands the Surface to the listener
     * so the decoder can render into it.
     */
    @Override
    public void initOpenGl(Context context) {
        super.initOpenGl(context);
        texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
        oesTexture = createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setOnFrameAvailableListener(texture -> {
            // Set before calling onRender so a draw it triggers sees the frame.
            frameAvailable = true;
            if (onRenderListener != null) {
                onRenderListener.onRender();
            }
        });
        surface = new Surface(surfaceTexture);
        // The listener must be set before initOpenGl, or the decoder never gets the Surface.
        if (onSurfaceCreateListener != null) {
            onSurfaceCreateListener.onSurfaceCreate(surface);
        }
    }

    /**
     * Latches the newest decoded frame and draws it into the framebuffer texture.
     */
    public int onDrawTexture() {
        // Read and reset before latching; a frame that arrives later raises the flag again for the
        // next draw.
        boolean newFrame = frameAvailable;
        frameAvailable = false;
        // Latches even when the draw ends in a clear, so queued frames are still consumed. This
        // must run on the GL thread whose context owns oesTexture.
        surfaceTexture.updateTexImage();
        // Read after every latch, since the matrix can change from frame to frame.
        surfaceTexture.getTransformMatrix(texMatrix);
        bindFrameBuffer();
        if (clearedInstead(newFrame)) {
            return unbindFrameBuffer();
        }
        // glUniform writes to the program in use, so the program is made current first.
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);
        drawTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        return unbindFrameBuffer();
    }

    @Override
    public void release() {
        super.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
    }

    public void setOnRenderListener(OnRenderListener onRenderListener) {
        this.onRenderListener = onRenderListener;
    }

    public void setOnSurfaceCreateListener(OnSurfaceCreateListener onSurfaceCreateListener) {
        this.onSurfaceCreateListener = onSurfaceCreateListener;
    }

    /**
     * Nothing to crop here: the SurfaceTexture transform matrix already limits sampling to the
     * decoder's crop rectangle, so the padding of the aligned size is never shown.
     */
    public void updateAlignmentSize(int width, int height) {
    }

    /**
     * Overridden only to make it public.
     */
    @Override
    public void updateFBO(int width, int height) {
        super.updateFBO(width, height);
    }
}
