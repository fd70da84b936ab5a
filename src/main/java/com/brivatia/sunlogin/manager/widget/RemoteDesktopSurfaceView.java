/*
 * Shows a remote desktop in an OpenGL ES 2.0 view by wrapping a GlSurfaceViewRender and passing
 * calls to it. Incoming frames, as separate Y, U and V planes or as a desktop rectangle, go to the
 * renderer, and then one redraw is requested, because the view draws only on demand. Recording,
 * screenshots, clearing, alignment sizes and viewport-size callbacks are also handed to the
 * renderer. The renderer reports back through a RemoteSurfaceListener built around this view.
 */
package com.brivatia.sunlogin.manager.widget;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.brivatia.sunlogin.manager.encode.listener.IViewPortSizeListener;
import com.brivatia.sunlogin.manager.encode.render.GlSurfaceViewRender;

import app.remote.listener.RemoteSurfaceListener;

public class RemoteDesktopSurfaceView extends GLSurfaceView {
    private static final String TAG = RemoteDesktopSurfaceView.class.getSimpleName();

    /**
     * Assigned once from a constructor call, so it is never null after construction and the null
     * checks below always pass.
     */
    private final GlSurfaceViewRender mRender;

    public RemoteDesktopSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //选择OpenGL ES的版本 2.0、1.0、3.0
        setEGLContextClientVersion(2);

        // The GL version has to be set before setRenderer, and setRenderMode works only after
        // setRenderer has started the GL thread.
        mRender = new GlSurfaceViewRender(context);
        setRenderer(mRender);

        //设置渲染模式。Rendermode设置RENDERMODE_WHEN_DIRTY一次渲染(含请求)；RENDERMODE_CONTINUOUSLY表示连续渲染
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        mRender.setOnRenderListener(new RemoteSurfaceListener(this));

    }

    public void startRecord(String path) {
        if (null != mRender) {
            // Skips the call while a recording is running, so a second start cannot replace the
            // current one.
            if (!isRecord()) {
                mRender.startRecord(path);
            }
        }
    }

    public void setUseNativeRender(boolean useNativeRender) {
        if (null != mRender) {
            mRender.setNativeRender(useNativeRender);
        }
    }

    public boolean isRecord() {
        return null != mRender && mRender.isRecord();
    }

    public void stopRecord() {
        if (null != mRender) {
            mRender.stopRecord();
        }
    }

    public void updateGLSurfaceView(Rect frame) {
        if (null != mRender) {
            mRender.updateDesktopRect(frame);
            // With RENDERMODE_WHEN_DIRTY, nothing is drawn until this request, so leaving it out
            // would keep the old frame on screen.
            requestRender();
        }
    }

    public void setYUVData(int width, int height, byte[] y, byte[] u, byte[] v, boolean isFullScreen) {
        if (null != mRender) {
            mRender.setYUVRenderData(width, height, y, u, v, isFullScreen);
            requestRender();
        }
    }

    public void setClearColor() {
        if (null != mRender) {
            mRender.setClearColor();
        }
    }

    public void updateAlignmentSize(int verticalWidth, int horizontalHeight) {
        if (null != mRender) {
            mRender.updateAlignmentSize(verticalWidth, horizontalHeight);
        }
    }

    public void screenShot() {
        if (null != mRender) {
            mRender.screenShot();
        }
    }

    public GlSurfaceViewRender getSunloginRender() {
        return mRender;
    }

    public void destroySurfaceView() {
        if (null != mRender) {
            mRender.onSurfaceDestroyed();
        }
    }

    public void setOnViewPortSizeListener(IViewPortSizeListener listener) {
        if (null != mRender) {
            mRender.setViewPortSizeChangeListener(listener);
        }
    }

    /**
     * Redraws the current data without passing in a new frame.
     */
    public void requestInvalidate() {
        requestRender();
    }


    /**
     * Unlike setYUVData, this requests no render, so the new sizes appear only when the next frame
     * is drawn.
     */
    public void updateVideoInfo(int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
        mRender.updateViewInfo(videoWidth, videoHeight, viewWidth, viewHeight);
    }
}
