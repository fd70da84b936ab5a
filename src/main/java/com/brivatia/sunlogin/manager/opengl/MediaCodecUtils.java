/*
 * Decodes compressed video frames with an asynchronous MediaCodec that renders straight to a
 * Surface. setSurfaceView must run first to supply the surface, the view and the native plugin;
 * initMediaCodec then builds and starts the codec. Frames from decodeFrameAsync go into one queue
 * and input-buffer indices from the codec callback go into another. decodeInputBuffer pairs them
 * whenever either queue grows. Output buffers are released with rendering on. A codec error asks
 * the native side to reset its compression mode once. resetMediaCodec stops and releases the codec
 * and drops anything still queued.
 */
package com.brivatia.sunlogin.manager.opengl;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Surface;

import com.brivatia.commonutils.utils.LogUtil;
import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.manager.bean.DecodeFrame;
import com.brivatia.sunlogin.manager.encode.listener.IDecodeFrameSizeListener;
import com.brivatia.sunlogin.manager.widget.RemoteDesktopSurfaceView;
import com.brivatia.sunlogin.plugin.remotedesktop.CompressionBuild;
import com.brivatia.sunlogin.plugin.remotedesktop.RemoteDesktopJni;

import java.nio.ByteBuffer;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Description:纹理 MediaCodec硬解
 */


public class MediaCodecUtils {
    private static final String TAG = LogUtil.TAG;
    private static final boolean DEBUG = false;
    private RemoteDesktopSurfaceView surfaceView;
    private Surface mSurface;
    private MediaCodec mediaCodec;
    /**
     * Frames that are waiting for a free input buffer. The engine's thread adds them while the
     * codec's callbacks, on another thread, take them, so both queues are concurrent.
     */
    private volatile ConcurrentLinkedDeque<DecodeFrame> mDecodeFrame;
    /**
     * Free input buffer indices reported by onInputBufferAvailable; the queue is created lazily
     * there.
     */
    private volatile Deque<Integer> mInputIndexQueue;
    private boolean isInitSuccess = false;
    private int width;
    private int height;
    /**
     * Set when building or starting the codec threw, and cleared by a successful build.
     */
    private boolean initDecodeFail = false;
    private RemoteDesktopJni mJNI;
    /**
     * Limits error handling to one resetMode call per codec initialisation; initMediaCodec clears
     * it.
     */
    private boolean isDecodeExcep = false;
    private String mime;
    private IDecodeFrameSizeListener mDecodeFrameSizeListener;
    public static final boolean NATIVE_DECODE = false;

    /**
     * Releases an output buffer with render set to true, which draws it to the configured surface.
     * This is skipped after a reset, so a late callback does not touch a released codec.
     */
    private void decodeFrame(int index) {
        if (isInitSuccess) {
            try {
                mediaCodec.releaseOutputBuffer(index, true);
            } catch (Exception e) {
                LogUtil.e(TAG, "[MediaCodecUtils] releaseOutputBuffer excep" + e.getMessage());
            }
        }
    }

    @RequiresApi(api = 21)
    private void decodeInputBuffer() {
        DecodeFrame frame = null;
        Integer index = null;
        try {
            // One frame and one index are consumed per call, and each added frame or index
            // triggers one call.
            if (mDecodeFrame != null && mDecodeFrame.size() > 0 && mInputIndexQueue != null && mInputIndexQueue.size() > 0 && isInitSuccess && mediaCodec != null) {
                frame = mDecodeFrame.removeFirst();
                index = mInputIndexQueue.removeFirst();
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(index);
                inputBuffer.clear();
                inputBuffer.put(frame.getData());
                // The whole data array is copied while dataSize is the length the codec reads,
                // with presentation time 0 and no flags. If the array does not fit, put throws and
                // the catch restores both queues.
                mediaCodec.queueInputBuffer(index, 0, frame.getDataSize(), 0, 0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "[MediaCodecUtils] decode input buffer excep " + e.getMessage() + " mime " + mime + "");
            if (mDecodeFrame != null && frame != null) {
                // On failure the frame goes back to the head of the queue so frame order is kept,
                // and the index already taken goes back to its own queue.
                mDecodeFrame.addFirst(frame);
            }
            if (mInputIndexQueue != null && index != null) {
                mInputIndexQueue.addFirst(index);
            }
        }
    }

    @RequiresApi(api = 21)
    public void initMediaCodec(int width, int height, String mime) {
        resetMediaCodec();
        if (isInitSuccess) {
            return;
        }
        this.width = width;
        this.height = height;
        this.mime = mime;
        isDecodeExcep = false;
        // With no surface from setSurfaceView, or no mime type, no codec is created.
        if (mSurface == null || TextUtils.isEmpty(mime)) {
            isInitSuccess = false;
            LogUtil.e(TAG, "[MediaCodecUtils] Surface MediaCodec is NULL");
            return;
        }

        try {
            surfaceView.getSunloginRender().setRenderType(2);
            MediaFormat mediaformat = MediaFormat.createVideoFormat(mime, width, height);
            mediaCodec = MediaCodec.createDecoderByType(mime);
            // The callback has to be set before configure for MediaCodec to run in asynchronous
            // mode.
            mediaCodec.setCallback(new MediaCodec.Callback() {

                @Override
                public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
                    if (mInputIndexQueue == null) {
                        mInputIndexQueue = new ConcurrentLinkedDeque<>();
                    }
                    mInputIndexQueue.add(index);
                    decodeInputBuffer();
                }

                @Override
                public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
                    decodeFrame(index);
                }

                @Override
                public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
                    handleDecodeExcep();
                }

                @Override
                public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
                    int width = format.getInteger(MediaFormat.KEY_WIDTH);
                    int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    //处理相关数据信息
                    if (format.containsKey("crop-top") && format.containsKey("crop-right") && format.containsKey("crop-bottom") && format.containsKey("crop-left")) {
                        int top = format.getInteger("crop-top");
                        int bottom = format.getInteger("crop-bottom");
                        int left = format.getInteger("crop-left");
                        int right = format.getInteger("crop-right");
                        int decodeWidth = right - left + 1;
                        int decodeHeight = bottom - top + 1;
                        if (mDecodeFrameSizeListener != null) {
                            mDecodeFrameSizeListener.decodeFrameSize(decodeWidth, decodeHeight);
                        }
                    }
                    if (surfaceView != null) {
                        surfaceView.updateAlignmentSize(width, height);
                    }
                }
            });
            mediaCodec.configure(mediaformat, mSurface, null, 0);
            mediaCodec.start();
            initDecodeFail = false;
            isInitSuccess = true;
        } catch (Exception e) {
            // A failed build releases any codec it created and leaves isInitSuccess false, so
            // decodeInputBuffer never feeds that codec.
            initDecodeFail = true;
            isInitSuccess = false;
            if (mediaCodec != null) {
                mediaCodec.release();
            }
            LogUtil.e(TAG, " [MediaCodecUtils] init MediaCodec fail" + e.getMessage());
        }
    }

    public void resetMediaCodec() {
        // Does nothing unless a codec is running.
        if (!isInitSuccess) {
            return;
        }
        try {
            LogUtil.i(TAG, "[MediaCodecUtils] releaseMediaCodec>>>>");
            // Pending frames and indices are dropped because the indices belong to the old codec.
            if (mDecodeFrame != null) {
                mDecodeFrame.clear();
            }
            if (mInputIndexQueue != null) {
                mInputIndexQueue.clear();
            }
            // stop is called before release, and release runs even when stop throws; after this
            // the codec object is not reused, and initMediaCodec creates a new one.
            if (mediaCodec != null && isInitSuccess) {
                try {
                    mediaCodec.stop();
                } finally {
                    mediaCodec.release();
                }
            }
            isInitSuccess = false;
            LogUtil.i(TAG, "[MediaCodecUtils] releaseMediaCodec>>>> end");
        } catch (Exception e) {
            isInitSuccess = false;
            LogUtil.e(TAG, "[MediaCodecUtils] resetMediaCodec>>>> end" + e.getMessage());
        }
    }

    private void handleDecodeExcep() {
        LogUtil.e(TAG, "[MediaCodecUtils] handleDecodeExcep");
        if (isDecodeExcep) {
            return;
        }
        isDecodeExcep = true;
        CompressionBuild.resetMode(mJNI);
    }

    @RequiresApi(api = 21)
    public void decodeFrameAsync(int dataSize, byte[] data) {
        // After a failed init, each incoming frame triggers another attempt with the last stored
        // size and mime type.
        if (initDecodeFail) {
            initMediaCodec(width, height, mime);
        }
        if (mDecodeFrame == null) {
            mDecodeFrame = new ConcurrentLinkedDeque<>();
        }
        // The frame is queued even when no codec is running, and it waits there until an input
        // index arrives or a reset clears it.
        mDecodeFrame.add(new DecodeFrame(dataSize, data));
        decodeInputBuffer();
    }

    public void releaseMediaCodec() {
        resetMediaCodec();
    }

    /**
     * Must run before initMediaCodec, which needs the surface and calls the view's renderer.
     * desktopPluginManager must not be null. The surface is also handed to the native plugin.
     */
    public void setSurfaceView(RemoteDesktopSurfaceView surfaceView, Surface surface, DesktopPluginManager desktopPluginManager, IDecodeFrameSizeListener decodeFrameSizeListener) {
        this.surfaceView = surfaceView;
        this.mSurface = surface;
        this.mJNI = desktopPluginManager.getDesktopPlugin();
        this.mDecodeFrameSizeListener = decodeFrameSizeListener;
        if (surfaceView != null) {
            surfaceView.getSunloginRender().setRenderType(2);
        }
        if (mJNI != null) {
            mJNI.setSurface(mSurface);
        }

    }
}
