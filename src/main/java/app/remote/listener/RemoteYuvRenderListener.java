/*
 * Bridges decoder callbacks to the remote activity's rendering. Hardware-decoded frames go to
 * MediaCodecUtils, raw YUV planes go straight to the surface view, and size callbacks update the
 * mask layer. The renderer's render type is set to 2 when a codec is initialized and to 1 when YUV
 * data arrives. The YUV path also releases any codec first, so each path replaces the other.
 */
package app.remote.listener;

import com.lanrolor.master.control.ui.activity.RemoteActivity;
import com.brivatia.sunlogin.manager.encode.listener.YUVRenderListener;
import com.brivatia.sunlogin.manager.opengl.GlSurfaceMaskLayer;
import com.brivatia.sunlogin.manager.opengl.MediaCodecUtils;

import java.util.Objects;

public final class RemoteYuvRenderListener implements YUVRenderListener {
    public final RemoteActivity activity;

    public RemoteYuvRenderListener(RemoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void decodeFrame(int lastDecodeIndex, byte[] newFrame) {
        Objects.requireNonNull(this.activity);
        this.activity.mediaCodecUtils.decodeFrameAsync(lastDecodeIndex, newFrame);
    }

    @Override
    public final void decodeFrameSize(int width, int height) {
        Objects.requireNonNull(this.activity);
        GlSurfaceMaskLayer maskLayer = this.activity.maskLayer;
        if (maskLayer != null && width > 0 && height > 0) {
            maskLayer.updateDesktopRect(width, height);
        }
    }

    @Override
    public final void initMediaCodec(int videoWidth, int videoHeight, byte[] csd0, byte[] csd1, String mediaType) {
        Objects.requireNonNull(this.activity);
        this.activity.surfaceView.getSunloginRender().setRenderType(2);
        this.activity.mediaCodecUtils.initMediaCodec(videoWidth, videoHeight, mediaType);
    }

    @Override
    public final void onRenderYUV(int width, int height, byte[] dst_y, byte[] dst_u, byte[] dst_v, boolean waitRender) {
        Objects.requireNonNull(this.activity);
        this.activity.surfaceView.getSunloginRender().setRenderType(1);
        MediaCodecUtils mediaCodecUtils = this.activity.mediaCodecUtils;
        // The null check lets YUV frames reach the surface view even when no MediaCodecUtils is
        // present.
        if (mediaCodecUtils != null) {
            mediaCodecUtils.releaseMediaCodec();
        }
        this.activity.surfaceView.setYUVData(width, height, dst_y, dst_u, dst_v, waitRender);
    }

    @Override
    public final void outputFormatChange(int alignmentWidth, int alignmentHeight) {
        Objects.requireNonNull(this.activity);
        // Unlike decodeFrameSize, no null or size check guards this call, so the mask layer must
        // exist by the time the codec reports its output format.
        this.activity.maskLayer.updateAlignmentSize(alignmentWidth, alignmentHeight);
    }

    @Override
    public final void useNativeRenderFilter(boolean useNative) {
        Objects.requireNonNull(this.activity);
        this.activity.surfaceView.setUseNativeRender(useNative);
    }
}
