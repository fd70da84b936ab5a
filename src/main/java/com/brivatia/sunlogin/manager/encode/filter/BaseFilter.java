package com.brivatia.sunlogin.manager.encode.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL plumbing shared by the filters: one shader program drawn over a full-screen quad, and an
 * optional framebuffer with a texture as its color target.
 * <p>
 * Textures written by the filters keep the image's top row at t = 0, like the uploaded YUV
 * planes; the display pass flips it back for the bottom-up window.
 */
abstract class BaseFilter {
    private static final String TAG = "BaseFilter";
    /**
     * Volatile because setClearRender may run on any thread while the GL thread reads it.
     */
    private volatile boolean clearRender;

    /**
     * Fragment shader header: high precision where available, so texture coordinates stay exact
     * on large frames.
     */
    static final String PRECISION = "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
            + "precision highp float;\n"
            + "#else\n"
            + "precision mediump float;\n"
            + "#endif\n";

    static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";

    static final String TEXTURE_SHADER = PRECISION
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    /**
     * Quad corners in triangle strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private final String vertexShader;
    private final String fragmentShader;
    /**
     * Direct buffers in native byte order, since glVertexAttribPointer reads this client memory
     * directly.
     */
    private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    /**
     * Eight floats: one (s, t) pair per corner, in the order of VERTICES.
     */
    private final FloatBuffer texCoordBuffer = floatBuffer(new float[8]);
    /**
     * There is one slot only, so each bind must be followed by its unbind before the same filter
     * binds again.
     */
    private final int[] previousFrameBuffer = new int[1];

    int program;
    private int positionHandle;
    private int texCoordHandle;

    private int frameBuffer;
    private int frameTexture;
    private int frameWidth;
    private int frameHeight;

    volatile int videoWidth;
    volatile int videoHeight;
    volatile int viewWidth;
    volatile int viewHeight;

    BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        // By default the whole texture is mapped: the bottom-left corner samples (0, 0) and the
        // top-right samples (1, 1).
        setTexRect(0f, 0f, 1f, 1f);
    }

    /**
     * Builds the shader program; must run on the GL thread with a current context.
     */
    public void initOpenGl(Context context) {
        program = createProgram(vertexShader, fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
    }

    /**
     * Stores the video and view sizes; may be called from any thread.
     */
    public void updateScreen(int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * Deletes the program and the framebuffer; only effective on the GL thread.
     */
    public void release() {
        deleteFrameBuffer();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * (Re)creates the framebuffer and its RGBA texture when the size changed.
     */
    void updateFBO(int width, int height) {
        // An equal size keeps the old target. Sizes start at 0, so a 0 x 0 request makes nothing
        // and frameBuffer stays 0, which binds the window.
        if (width == frameWidth && height == frameHeight) {
            return;
        }
        deleteFrameBuffer();
        // createTexture leaves the new texture bound, and glTexImage2D writes to that binding.
        frameTexture = createTexture(GLES20.GL_TEXTURE_2D);
        // Null data allocates storage only; the contents stay undefined until drawn over.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        frameWidth = width;
        frameHeight = height;
        bindFrameBuffer();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameTexture, 0);
        unbindFrameBuffer();
    }

    /**
     * Binds this filter's framebuffer with a full viewport, remembering the one bound before
     * (the screen, or the renderer's screenshot framebuffer).
     */
    void bindFrameBuffer() {
        // Reading the live binding lets filters chain. A binds, then B binds; B unbinds back to A,
        // and A unbinds back to the screen.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        // unbindFrameBuffer does not restore the viewport; whoever draws next sets its own.
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
    }

    /**
     * Rebinds the framebuffer bound before bindFrameBuffer and returns this filter's texture.
     */
    int unbindFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0]);
        return frameTexture;
    }

    /**
     * Sets the texture coordinates given to the quad's bottom-left and top-right corners.
     */
    void setTexRect(float left, float bottom, float right, float top) {
        // The order matches VERTICES. Example: setTexRect(0, 1, 1, 0) gives the bottom corners t =
        // 1 and the top ones t = 0, flipping the image vertically.
        texCoordBuffer.put(new float[]{left, bottom, right, bottom, left, top, right, top});
        // Rewinds so GL reads from the first coordinate.
        texCoordBuffer.position(0);
    }

    /**
     * Draws the quad with the program in use and the textures already bound.
     */
    void drawQuad() {
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled again so a later draw with another program does not read these arrays.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    /**
     * Draws the quad sampling one texture on unit 0, the default of every sampler uniform.
     */
    void drawTexture(int target, int texture) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        drawQuad();
    }

    /**
     * When true, the next draw clears to black instead of showing the frame drawn before.
     */
    public void setClearRender(boolean clearRender) {
        this.clearRender = clearRender;
    }

    /**
     * Answers a pending clear request: clears the bound framebuffer to black and tells whether the
     * draw ends there, as it does until a frame arrives after the request.
     */
    boolean clearedInstead(boolean newFrame) {
        // Example: with a request pending and no new frame, the target is left black and true is
        // returned. With a new frame it is cleared, false comes back, and the frame is drawn over
        // the black. The request is spent either way.
        if (!clearRender) {
            return false;
        }
        clearRender = false;
        clearBlack();
        return !newFrame;
    }

    /**
     * Clears the bound framebuffer to opaque black.
     */
    static void clearBlack() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Creates a texture with linear filtering and edge clamping, left bound to target.
     */
    static int createTexture(int target) {
        // GLES 2.0 samples non-power-of-two textures only with clamp-to-edge wrapping and no
        // mipmaps, and these settings give both.
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    private void deleteFrameBuffer() {
        // The texture is made and deleted together with the framebuffer.
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{frameTexture}, 0);
        }
        // Zero sizes make the next updateFBO rebuild for any size other than 0 x 0.
        frameBuffer = 0;
        frameTexture = 0;
        frameWidth = 0;
        frameHeight = 0;
    }

    /**
     * Compiles and links a program; failures are logged and give program 0, which draws nothing.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // The program keeps the shaders it needs; flagging them here frees them with it.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed shader is still returned; the link then fails and createProgram gives 0.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, in native order as GL reads it.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
