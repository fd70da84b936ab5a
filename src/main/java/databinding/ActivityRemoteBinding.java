/*
 * Holds the remote screen's layout views as final fields, so the screen reaches them without
 * looking them up. The constructor only stores what it is given and checks nothing.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brivatia.sunlogin.manager.opengl.GlSurfaceMaskLayer;
import com.brivatia.sunlogin.manager.widget.RemoteDesktopSurfaceView;
import com.lanrolor.master.control.ui.view.CircleScroll;
import com.lanrolor.master.control.ui.view.Mouse;

/**
 * The views of activity_remote that the remote screen works with.
 */
public final class ActivityRemoteBinding {
    public final FrameLayout rootView;
    /**
     * The circle scroller view, which draws nothing.
     */
    public final CircleScroll remoteDesktopCircle;
    /**
     * The virtual mouse ball, driven by its own gesture detector and MouseHandler.
     */
    public final Mouse remoteDesktopMouse;
    public final LinearLayout remoteDesktopPopViewgroup;
    public final GlSurfaceMaskLayer remoteDesktopView;
    public final RemoteDesktopSurfaceView surface;

    public ActivityRemoteBinding(FrameLayout rootView, CircleScroll remoteDesktopCircle, Mouse remoteDesktopMouse,
                                 LinearLayout remoteDesktopPopViewgroup, GlSurfaceMaskLayer remoteDesktopView,
                                 RemoteDesktopSurfaceView surface) {
        this.rootView = rootView;
        this.remoteDesktopCircle = remoteDesktopCircle;
        this.remoteDesktopMouse = remoteDesktopMouse;
        this.remoteDesktopPopViewgroup = remoteDesktopPopViewgroup;
        this.remoteDesktopView = remoteDesktopView;
        this.surface = surface;
    }
}
