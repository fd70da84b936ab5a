/*
 * Handles clicks on the remote activity's toolbar and popup tool buttons, choosing the branch by
 * an action index fixed at construction. Branches send function key names, ask the remote side to
 * shut down or rotate its screen, take a screenshot or toggle recording. Most of them hide the
 * control or menu popup first, and all state changes go through the shared RemoteActivity.
 */
package app.remote.listener;

import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.lanrolor.master.control.R;
import com.lanrolor.master.control.ui.activity.RemoteActivity;

import java.util.Objects;

import permission.PermissionUtil;

public final class RemoteToolbarClickListener implements View.OnClickListener {
    // Selects which tool button this listener is bound to
    public final int action;
    public final RemoteActivity activity;

    public RemoteToolbarClickListener(RemoteActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                RemoteActivity remoteActivity = this.activity;
                // The popup keeps its layout space while hidden.
                remoteActivity.controlPopView.setVisibility(View.INVISIBLE);
                remoteActivity.sendFunctionKey("F8");
                return;
            }
            case 1: {
                RemoteActivity remoteActivity = this.activity;
                remoteActivity.controlPopView.setVisibility(View.INVISIBLE);
                remoteActivity.sendFunctionKey("F1");
                return;
            }
            case 2: {
                RemoteActivity remoteActivity = this.activity;
                remoteActivity.controlPopView.setVisibility(View.INVISIBLE);
                // Only closes the activity; nothing is sent to the remote side.
                remoteActivity.onBackPressed();
                return;
            }
            case 3: {
                RemoteActivity remoteActivity = this.activity;
                remoteActivity.controlPopView.setVisibility(View.INVISIBLE);
                remoteActivity.sendFunctionKey("F9");
                return;
            }
            case 4: {
                RemoteActivity remoteActivity = this.activity;
                remoteActivity.controlPopView.setVisibility(View.INVISIBLE);
                // Shutdown request: as with restart in the menu listener, the activity is left
                // right after the request without waiting for a reply.
                remoteActivity.desktopPluginManager.shutdownRemote();
                ToastUtils.showShort(R.string.shutdown_sended);
                remoteActivity.onBackPressed();
                return;
            }
            case 5: {
                RemoteActivity remoteActivity = this.activity;
                // F6 is sent without hiding any popup.
                remoteActivity.sendFunctionKey("F6");
                return;
            }
            case 6: {
                RemoteActivity remoteActivity = this.activity;
                remoteActivity.controlPopView.setVisibility(View.INVISIBLE);
                // Case 6 and the default branch both rotate the client screen with the same toast.
                // They differ only in which popup they hide: the control popup here, and the menu
                // popup in the default branch.
                remoteActivity.desktopPluginManager.rotateClientScreen();
                ToastUtils.showShort(R.string.screen_switching);
                return;
            }
            case 7: {
                RemoteActivity remoteActivity = this.activity;
                remoteActivity.controlPopView.setVisibility(View.INVISIBLE);
                remoteActivity.takeScreenshot();
                return;
            }
            case 8: {
                RemoteActivity remoteActivity = this.activity;
                Objects.requireNonNull(remoteActivity);
                // Without write storage permission only a toast appears. With it, the mask layer's
                // recording flag picks start or stop.
                if (PermissionUtil.hasPermission(view.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    remoteActivity.menuPopView.setVisibility(View.INVISIBLE);
                    if (!remoteActivity.maskLayer.isSurfaceRecording()) {
                        remoteActivity.startRecording();
                        // Updates the popup copies of the icon and label (recordingPopIcon,
                        // recordingPopLabel), whereas the menu listener sets the non-popup ones.
                        remoteActivity.recordingPopIcon.setImageDrawable(remoteActivity.context.getResources().getDrawable(R.mipmap.android_menu_stop_recording));
                        remoteActivity.recordingPopLabel.setText(remoteActivity.getString(R.string.remotedesktop_tools_stop_screen_recorder));
                        return;
                    }
                    remoteActivity.stopRecording();
                    remoteActivity.recordingPopIcon.setImageDrawable(remoteActivity.context.getResources().getDrawable(R.mipmap.android_menu_open_recording));
                    remoteActivity.recordingPopLabel.setText(remoteActivity.context.getResources().getString(R.string.recording));
                    ToastUtils.showShort("录影已停止");
                    return;
                }
                ToastUtils.showShort("没有外置SD卡读写权限");
                return;
            }
            // Any action value outside 0 to 8 lands here, hiding the menu popup and requesting a
            // rotation.
            default: {
                RemoteActivity remoteActivity = this.activity;
                remoteActivity.menuPopView.setVisibility(View.INVISIBLE);
                remoteActivity.desktopPluginManager.rotateClientScreen();
                ToastUtils.showShort(R.string.screen_switching);
                return;
            }
        }
    }
}
