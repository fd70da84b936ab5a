/*
 * Reacts to decoder and surface events for the remote desktop view. Decoded frame sizes resize the
 * mask layer's desktop rectangle. Bitmap sizes drive the activity's requested screen orientation
 * and its rotate icons. Surface creation hands the new surface to the activity's MediaCodecUtils,
 * together with a fresh listener of this same class for later callbacks.
 */
package app.remote.listener;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

import com.lanrolor.master.control.R;
import com.lanrolor.master.control.ui.activity.RemoteActivity;
import com.brivatia.sunlogin.manager.encode.listener.IDecodeFrameSizeListener;
import com.brivatia.sunlogin.manager.encode.listener.OnSurfaceCreateListener;
import com.brivatia.sunlogin.manager.opengl.GlSurfaceMaskLayer;

import java.util.Objects;

public final class RemoteOrientationListener implements OnSurfaceCreateListener, GlSurfaceMaskLayer.OnGetBitmapSizeListener, IDecodeFrameSizeListener {
    public final RemoteActivity activity;

    public RemoteOrientationListener(RemoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void decodeFrameSize(int width, int height) {
        GlSurfaceMaskLayer maskLayer = this.activity.maskLayer;
        // Zero or negative sizes are ignored, as is a callback that arrives while the mask layer
        // is null.
        if (maskLayer != null && width > 0 && height > 0) {
            maskLayer.updateDesktopRect(width, height);
        }
    }

    @Override
    public final void onGetBitmapSize(float width, float height) {
        RemoteActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // Wider than tall: switch to landscape only when currently portrait. Square frames change
        // nothing.
        if (width > height) {
            // Any configuration other than portrait returns early. For example, a 1920x1080 frame
            // in portrait requests landscape, while the same frame in landscape changes nothing.
            if (activity.context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                return;
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The landscape branch sets the vertical image on both icons, and the portrait branch
            // below sets the horizontal one.
            activity.switchScreenIcon.setImageResource(R.mipmap.vertical_screen);
            activity.switchScreenPopIcon.setImageResource(R.mipmap.vertical_screen);
            activity.switchScreenLabel.setText(R.string.remote_android_screen_rotation);
            activity.switchScreenPopLabel.setText(R.string.remote_android_screen_rotation);
            return;
        }
        // Taller than wide while in landscape: switch to portrait. Both labels stay the same text;
        // only the icons differ.
        if ((height > width) && activity.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.switchScreenIcon.setImageResource(R.mipmap.horizontal_screen);
            activity.switchScreenPopIcon.setImageResource(R.mipmap.horizontal_screen);
            activity.switchScreenLabel.setText(R.string.remote_android_screen_rotation);
            activity.switchScreenPopLabel.setText(R.string.remote_android_screen_rotation);
        }
    }

    @Override
    public final void onSurfaceCreate(Surface surface) {
        RemoteActivity remoteActivity = this.activity;
        // A new listener wrapping the same activity is passed instead of this instance, so its
        // callbacks act on the same activity fields.
        remoteActivity.mediaCodecUtils.setSurfaceView(remoteActivity.surfaceView, surface, remoteActivity.desktopPluginManager, new RemoteOrientationListener(remoteActivity));
    }
}
