/*
 * Draws video frames on the GL thread. Each onDrawFrame takes a source texture from the YUV filter
 * (renderType 1) or the MediaCodec filter, passes it through the color-inversion filter when
 * native rendering is off, draws it with the display filter and hands the same texture to the
 * recorder. onSurfaceCreated builds every filter and the recorder on the current EGL context.
 * updateViewInfo must then supply positive sizes, because drawing and recording do nothing before
 * that. A screenshot request sets a flag; the next completed frame reads its pixels back, and a
 * single-thread pool turns them into a Bitmap for the screenshot listener.
 */
package com.brivatia.sunlogin.manager.encode.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.brivatia.commonutils.utils.LogUtil;
import com.brivatia.commonutils.utils.ThreadPoolManage;
import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.manager.encode.filter.InvertColorFilter;
import com.brivatia.sunlogin.manager.encode.filter.MediaCodecFilter;
import com.brivatia.sunlogin.manager.encode.filter.ScreenDisplayFilter;
import com.brivatia.sunlogin.manager.encode.filter.YUVFilter;
import com.brivatia.sunlogin.manager.encode.listener.IViewPortSizeListener;
import com.brivatia.sunlogin.manager.encode.listener.OnRenderListener;
import com.brivatia.sunlogin.manager.encode.listener.OnSurfaceCreateListener;
import com.brivatia.sunlogin.manager.encode.video.MediaRecorder;
import com.brivatia.sunlogin.manager.interfaces.IScreenShotListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlSurfaceViewRender implements GLSurfaceView.Renderer {

    private static final String TAG = "GlSurfaceViewRender";
    private final Context context;

    /**
     * The video size is passed to the filters' FBOs on every frame and used as the recording size.
     * The view size sets the size of the capture texture and of the pixel readback.
     */
    private int videoWidth;
    private int videoHeight;
    private int viewWidth;
    private int viewHeight;
    // 默认使用原生渲染
    private boolean useNative;

    /**
     * Set once updateViewInfo receives four positive sizes and never cleared here. It gates both
     * onDrawFrame and startRecord.
     */
    private boolean updateSize;

    private YUVFilter yuvFilter;
    private MediaCodecFilter mediaCodecFilter;
    private InvertColorFilter invertColorFilter;
    private ScreenDisplayFilter displayFilter;

    private IViewPortSizeListener portSizeListener;
    private OnSurfaceCreateListener onSurfaceCreateListener;
    private OnRenderListener onRenderListener;
    /**
     * 1 selects the YUV path in onDrawFrame; any other value selects the MediaCodec filter.
     */
    private int renderType = 1;

    private MediaRecorder mRecorder;
    private boolean isRecord;

    /**
     * Screenshot request flag. screenShot sets it, and savePicture clears it only after a frame
     * has actually been drawn.
     */
    private boolean savePixels;
    /**
     * One-element arrays into which GL writes the generated framebuffer and texture names. They
     * are created by bindFBO and deleted by unbindFbo within the same frame.
     */
    private int[] fFrame = new int[1];
    private int[] fTexture = new int[1];
    private IScreenShotListener screenShotListener;

    public GlSurfaceViewRender(Context context) {
        this.context = context;
        // Native rendering is on by default, so the inversion filter is skipped until
        // setNativeRender(false) is called.
        useNative = true;
    }

    /**
     * Static entry point run on the pool thread so the Bitmap work stays off the GL thread.
     */
    public static void runSavePixels(GlSurfaceViewRender glSurfaceViewRender, ByteBuffer pixelBuffer,
                                     int width, int height) {
        glSurfaceViewRender.saveBitmap(pixelBuffer, width, height);
    }

    /**
     * Creates a framebuffer whose color attachment is a viewWidth x viewHeight RGBA texture, and
     * leaves that framebuffer bound. An incomplete status is only logged; the frame still goes
     * ahead.
     */
    private void bindFBO() {
        GLES20.glGenFramebuffers(1, fFrame, 0);
        GLES20.glGenTextures(1, fTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fTexture[0]);
        // 定义纹理的格式 glTexImage2D (target, level, internalformat, width, height, border, format, type, pixels)
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, viewWidth, viewHeight,
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // 设置纹理的环绕方式
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // The framebuffer must be bound first, because glFramebufferTexture2D attaches to
        // whichever framebuffer is currently bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fFrame[0]);
        // 将纹理对象附加到当前绑定的帧缓冲对象
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, fTexture[0], 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            LogUtil.i(TAG, "status:" + status + ", hex:" + Integer.toHexString(status));
        }
    }

    /**
     * Must run on the GL thread with a current context: each filter sets up its GL state here, and
     * the recorder receives that EGL context. The render and surface listeners reach
     * mediaCodecFilter only at this point, so they must be set before the surface is created.
     */
    private void initRender() {
        screenShotListener = DesktopPluginManager.getInstance().getScreenShotImpl();
        mediaCodecFilter = new MediaCodecFilter();
        mediaCodecFilter.setOnRenderListener(onRenderListener);
        mediaCodecFilter.setOnSurfaceCreateListener(onSurfaceCreateListener);
        mediaCodecFilter.initOpenGl(context);
        yuvFilter = new YUVFilter();
        yuvFilter.initOpenGl(context);
        invertColorFilter = new InvertColorFilter();
        invertColorFilter.initOpenGl(context);
        displayFilter = new ScreenDisplayFilter();
        displayFilter.initOpenGl(context);
        mRecorder = new MediaRecorder(context, EGL14.eglGetCurrentContext());
    }

    private void saveBitmap(ByteBuffer buffer, int width, int height) {
        Matrix matrix = new Matrix();
        // glReadPixels returns rows bottom-up, so a vertical flip through this matrix turns the
        // image upright in the new Bitmap.
        matrix.postScale(1, -1);
        // Uses the size the pixels were read with, so a view size change since then cannot
        // mismatch the buffer.
        Bitmap savedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Expects width*height*4 bytes starting at position 0. savePixels rewinds the buffer to
        // guarantee that.
        savedBitmap.copyPixelsFromBuffer(buffer);
        Bitmap screenBitmap = Bitmap.createBitmap(savedBitmap, 0, 0, savedBitmap.getWidth(),
                savedBitmap.getHeight(), matrix, true);
        if (screenShotListener != null) {
            screenShotListener.screenShot(context, screenBitmap);
        }
    }

    private void savePicture() {
        // The flag is cleared before the read, so one request produces exactly one capture.
        if (savePixels) {
            savePixels = false;
            savePixels();
        }
    }

    private void savePixels() {
        // The view size is copied into locals so the background task gets the same dimensions used
        // for the read. For example, a 1080x1920 view needs 1080*1920*4 = 8,294,400 bytes.
        int width = viewWidth;
        int height = viewHeight;
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0,
                width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // Resets the position to 0 so copyPixelsFromBuffer starts at the first pixel.
        buffer.rewind();
        ThreadPoolManage.getSinglePool().execute(() -> runSavePixels(GlSurfaceViewRender.this, buffer, width, height));
    }

    private void unbindFbo() {
        // Restores the default framebuffer before deleting the objects made by bindFBO.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteTextures(1, fTexture, 0);
        GLES20.glDeleteFramebuffers(1, fFrame, 0);
    }

    /**
     * Only the three source and inversion filters get video-sized FBOs; the display filter is not
     * included.
     */
    private void updateFBO(int width, int height) {
        yuvFilter.updateFBO(width, height);
        mediaCodecFilter.updateFBO(width, height);
        invertColorFilter.updateFBO(width, height);
    }

    public boolean isRecord() {
        return isRecord;
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        if (!updateSize) {
            return;
        }
        // Local copy of the flag. savePicture clears the field partway through the frame, and
        // screenShot may set it at any time, so the local keeps unbindFbo paired with a bindFBO
        // from this same frame.
        boolean savePixels = this.savePixels;
        if (savePixels) {
            bindFBO();
        }
        updateFBO(videoWidth, videoHeight);
        int texture;
        boolean isYUV = renderType == 1;
        if (isYUV) {
            // YUV 数据未就绪时跳过本帧
            if (!yuvFilter.isRenderYuv()) {
                // Releases the capture FBO but leaves the field set, so the screenshot is retried
                // on the next frame that has YUV data.
                if (savePixels) {
                    unbindFbo();
                }
                return;
            }
            texture = yuvFilter.onDrawTexture();
        } else {
            texture = mediaCodecFilter.onDrawTexture();
        }
        // Inversion runs only when native rendering is off. Its output replaces the texture that
        // is displayed and recorded.
        if (!useNative) {
            texture = invertColorFilter.onDrawTexture(texture);
        }
        displayFilter.onDrawTexture(texture);
        // 硬编处理
        mRecorder.fireFrame(texture);
        savePicture();
        if (savePixels) {
            unbindFbo();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // Only logs the size. Sizes reach the filters through updateViewInfo instead.
        LogUtil.d(TAG, "onSurfaceChanged " + width + "x" + height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // Runs on every surface creation, so the filters and recorder are rebuilt for each new GL
        // context.
        initRender();
        updateViewportSize();
    }

    /**
     * Releases the YUV, MediaCodec and inversion filters, and stops a recording if one is active.
     */
    public void onSurfaceDestroyed() {
        if (yuvFilter != null) {
            yuvFilter.release();
        }
        if (mediaCodecFilter != null) {
            mediaCodecFilter.release();
        }
        if (invertColorFilter != null) {
            invertColorFilter.release();
        }
        if (isRecord()) {
            stopRecord();
        }
    }

    public void screenShot() {
        // The capture happens on the next frame that finishes drawing. The listener is asked to
        // render so that such a frame occurs.
        savePixels = true;
        if (onRenderListener != null) {
            onRenderListener.onRender();
        }
    }

    public void setClearColor() {
        // Null checks are needed because the filters exist only after onSurfaceCreated.
        if (yuvFilter != null) {
            yuvFilter.setClearRender(true);
        }
        if (mediaCodecFilter != null) {
            mediaCodecFilter.setClearRender(true);
        }
    }

    /**
     * 设置是否原生渲染
     *
     * @param nativeRender 是否原生渲染，false 表示需要做反色处理
     */
    public void setNativeRender(boolean nativeRender) {
        // The stored value controls the inversion step in onDrawFrame; the display filter receives
        // the same setting.
        this.useNative = nativeRender;
        if (displayFilter != null) {
            displayFilter.setNativeRender(nativeRender);
        }
    }

    public void setOnRenderListener(OnRenderListener onRenderListener) {
        this.onRenderListener = onRenderListener;
    }

    public void setOnSurfaceCreateListener(OnSurfaceCreateListener onSurfaceCreateListener) {
        this.onSurfaceCreateListener = onSurfaceCreateListener;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public void setViewPortSizeChangeListener(IViewPortSizeListener portSizeListener) {
        this.portSizeListener = portSizeListener;
    }

    /**
     * 设置视图绘制的数据 YUV
     *
     * @param width 数据宽
     * @param height 数据高
     * @param yData 渲染时的 Y 通道数据
     * @param uData 渲染时的 U 通道数据
     * @param vData 渲染时的 V 通道数据
     * @param nativeRender 是否原生渲染
     */
    public void setYUVRenderData(int width, int height, byte[] yData, byte[] uData, byte[] vData,
                                 boolean nativeRender) {
        // A frame with a non-positive size or empty Y data is ignored completely, including its
        // nativeRender value.
        if (width > 0 && height > 0 && yData != null && yData.length > 0) {
            updateAlignmentSize(width, height);
            if (yuvFilter != null) {
                yuvFilter.setYUVRenderData(width, height, yData, uData, vData);
            }
            setNativeRender(nativeRender);
        }
    }

    public void startRecord(String path) {
        // Does nothing until updateViewInfo has supplied sizes. The video size is used for both
        // the source and output dimensions.
        if (!updateSize) {
            return;
        }
        try {
            if (mRecorder != null) {
                // Set before buildConfig and cleared again if buildConfig or start throws. It
                // stays false when there is no recorder.
                isRecord = true;
                mRecorder.buildConfig(path, useNative, videoWidth, videoHeight, videoWidth, videoHeight);
                mRecorder.start();
            }
        } catch (Exception e) {
            isRecord = false;
            e.printStackTrace();
        }
    }

    public void stopRecord() {
        if (isRecord) {
            if (mRecorder != null) {
                mRecorder.stop();
            }
        }
        // Cleared on every call, even when nothing was recording.
        isRecord = false;
    }

    public void updateAlignmentSize(int width, int height) {
        if (yuvFilter != null) {
            yuvFilter.updateAlignmentSize(width, height);
        }
        if (mediaCodecFilter != null) {
            mediaCodecFilter.updateAlignmentSize(width, height);
        }
    }

    public void updateDesktopRect(Rect desktopRect) {
        if (displayFilter != null) {
            displayFilter.updateDesktopRect(desktopRect);
        }
    }

    /**
     * videoWidth、videoHeight 是视频画面的宽高
     * viewWidth、viewHeight 是视图的宽高
     */
    public void updateViewInfo(int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
        // If any size is non-positive, the whole call is ignored and the previous sizes remain.
        if (videoWidth > 0 && videoHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            updateSize = true;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            if (yuvFilter != null) {
                yuvFilter.updateScreen(videoWidth, videoHeight, viewWidth, viewHeight);
            }
            if (displayFilter != null) {
                displayFilter.updateScreen(videoWidth, videoHeight, viewWidth, viewHeight);
            }
            if (mediaCodecFilter != null) {
                mediaCodecFilter.updateScreen(videoWidth, videoHeight, viewWidth, viewHeight);
            }
            if (invertColorFilter != null) {
                invertColorFilter.updateScreen(videoWidth, videoHeight, viewWidth, viewHeight);
            }
        }
    }

    public void updateViewportSize() {
        // GL_MAX_VIEWPORT_DIMS returns two values, the maximum width and height, so this must run
        // with a current GL context. The listener is notified only if it is set and both values
        // are positive. Because onSurfaceCreated calls this, the listener must be registered
        // before that.
        IntBuffer intBuffer = IntBuffer.wrap(new int[2]);
        GLES20.glGetIntegerv(GLES20.GL_MAX_VIEWPORT_DIMS, intBuffer);
        int maxWidth = intBuffer.get(0);
        int maxHeight = intBuffer.get(1);

        if (portSizeListener != null && maxWidth > 0 && maxHeight > 0) {
            portSizeListener.updateMaxGlViewPortSize(maxWidth, maxHeight);
        }
    }

}
