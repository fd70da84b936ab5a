/*
 * Serves as surface-creation, frame-size and render listener, casting its untyped host to whatever
 * type the invoked callback needs. The frame-size and surface callbacks treat the host as
 * RemoteActivity, while onRender treats it as RemoteDesktopSurfaceView. Each instance must
 * therefore be built with a host matching the callbacks it will receive, or the cast throws
 * ClassCastException.
 */
package app.remote.listener;

import android.view.Surface;

import com.lanrolor.master.control.ui.activity.RemoteActivity;
import com.brivatia.sunlogin.manager.encode.listener.IDecodeFrameSizeListener;
import com.brivatia.sunlogin.manager.encode.listener.OnRenderListener;
import com.brivatia.sunlogin.manager.encode.listener.OnSurfaceCreateListener;
import com.brivatia.sunlogin.manager.opengl.GlSurfaceMaskLayer;
import com.brivatia.sunlogin.manager.widget.RemoteDesktopSurfaceView;

public final class RemoteSurfaceListener implements OnSurfaceCreateListener, IDecodeFrameSizeListener, OnRenderListener {
    // A RemoteActivity, or a RemoteDesktopSurfaceView when used as a render listener
    public final Object host;

    public RemoteSurfaceListener(Object host) {
        this.host = host;
    }

    @Override
    public final void decodeFrameSize(int width, int height) {
        GlSurfaceMaskLayer maskLayer = ((RemoteActivity) this.host).maskLayer;
        if (maskLayer != null && width > 0 && height > 0) {
            maskLayer.updateDesktopRect(width, height);
        }
    }

    @Override
    public final void onRender() {
        ((RemoteDesktopSurfaceView) this.host).requestRender();
    }

    @Override
    public final void onSurfaceCreate(Surface surface) {
        RemoteActivity remoteActivity = (RemoteActivity) this.host;
        // The new listener holds the activity, which matches the RemoteActivity cast its own
        // frame-size and surface callbacks perform.
        remoteActivity.mediaCodecUtils.setSurfaceView(remoteActivity.surfaceView, surface, remoteActivity.desktopPluginManager, new RemoteSurfaceListener(remoteActivity));
    }
}
