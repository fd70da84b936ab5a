/*
 * Dispatches clicks from the remote activity's menu and control buttons using an action index
 * fixed at construction, with each index mapping to one branch of onClick. Most branches hide a
 * popup and then call into the activity: sending a function key name, toggling sound capture,
 * asking the remote side to restart, toggling screen recording or taking a screenshot. All state
 * read or changed lives on the shared RemoteActivity, so the same activity fields are also touched
 * by the other listeners.
 */
package app.remote.listener;

import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.lanrolor.master.control.R;
import com.lanrolor.master.control.ui.activity.RemoteActivity;
import com.brivatia.sunlogin.bean.PluginParam;

import logging.LogUtil;
import permission.PermissionUtil;

public final class RemoteMenuClickListener implements View.OnClickListener {
    // Selects which menu button this listener is bound to
    public final int action;
    public final RemoteActivity activity;

    public RemoteMenuClickListener(RemoteActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Stays false unless the sound branch starts capture. It becomes the checkbox's new state,
        // so the box ends up checked only when this click started capture.
        boolean checked = false;
        switch (this.action) {
            case 0: {
                RemoteActivity remoteActivity = this.activity;
                remoteActivity.controlPopView.setVisibility(View.INVISIBLE);
                remoteActivity.sendFunctionKey("F3");
                return;
            }
            case 1: {
                RemoteActivity remoteActivity = this.activity;
                remoteActivity.controlPopView.setVisibility(View.INVISIBLE);
                remoteActivity.sendFunctionKey("F2");
                return;
            }
            case 2: {
                RemoteActivity remoteActivity = this.activity;
                // Connects the sound plugin lazily: the connect step runs only while soundEnabled
                // is false and both address and session are non-null and non-empty. A connect that
                // returns false is attempted again on the next click.
                if (!remoteActivity.soundEnabled) {
                    if (remoteActivity.p2pAddress != null && remoteActivity.soundSession != null && !"".equals(remoteActivity.p2pAddress) && !"".equals(remoteActivity.soundSession)) {
                        RemoteActivity.SoundChatListener soundChatListener = new RemoteActivity.SoundChatListener();
                        // The previous listener is removed before the new one is added, so
                        // repeated connects do not leave earlier listeners registered alongside
                        // the new one.
                        remoteActivity.soundPluginManager.removePluginListener(remoteActivity.soundChatListener);
                        remoteActivity.soundChatListener = soundChatListener;
                        remoteActivity.soundPluginManager.addPluginListener(soundChatListener);
                        PluginParam pluginParam = new PluginParam();
                        pluginParam.setAppId("");
                        pluginParam.setAppKey("");
                        pluginParam.setAddress(remoteActivity.p2pAddress);
                        pluginParam.setSession(remoteActivity.soundSession);
                        pluginParam.setAllowKcp(false);
                        remoteActivity.soundEnabled = remoteActivity.soundPluginManager.connectPlugin(pluginParam);
                        LogUtil.log("bConnect: " + remoteActivity.soundEnabled + ",address : " + remoteActivity.p2pAddress + ",session : " + remoteActivity.soundSession);
                    }
                }
                // Capture is toggled from the checkbox state alone, even when no connection was
                // made. The label then names the opposite action; for example, after starting
                // capture it shows the close-sound text.
                if (remoteActivity.voiceCheckBox.isChecked()) {
                    remoteActivity.soundPluginManager.stopCapture();
                    ToastUtils.showShort(R.string.desktop_close_sound);
                    remoteActivity.voiceLabel.setText(R.string.desktop_open_sound);
                } else {
                    remoteActivity.soundPluginManager.startCapture();
                    ToastUtils.showShort(R.string.desktop_open_sound);
                    remoteActivity.voiceLabel.setText(R.string.desktop_close_sound);
                    checked = true;
                }
                remoteActivity.voiceCheckBox.setChecked(checked);
                return;
            }
            // Restart request: the activity is left through onBackPressed right after the request
            // and toast, without waiting for any reply.
            case 3: {
                RemoteActivity remoteActivity = this.activity;
                remoteActivity.controlPopView.setVisibility(View.INVISIBLE);
                remoteActivity.desktopPluginManager.restartRemote();
                ToastUtils.showShort(R.string.restart_sended);
                remoteActivity.onBackPressed();
                return;
            }
            // F7 is sent without hiding any popup, unlike the other key branches here.
            case 4: {
                RemoteActivity remoteActivity = this.activity;
                remoteActivity.sendFunctionKey("F7");
                return;
            }
            case 5: {
                RemoteActivity remoteActivity = this.activity;
                remoteActivity.controlPopView.setVisibility(View.INVISIBLE);
                remoteActivity.sendFunctionKey("F5");
                return;
            }
            // Recording needs write storage permission, checked against the clicked view's
            // context. Without it only a toast is shown and the popup stays open.
            case 6: {
                RemoteActivity remoteActivity = this.activity;
                if (PermissionUtil.hasPermission(view.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    remoteActivity.controlPopView.setVisibility(View.INVISIBLE);
                    // The mask layer's recording flag decides whether to start or stop, rather
                    // than a flag kept in this listener.
                    if (!remoteActivity.maskLayer.isSurfaceRecording()) {
                        remoteActivity.startRecording();
                        remoteActivity.recordingIcon.setImageDrawable(remoteActivity.context.getResources().getDrawable(R.mipmap.android_menu_stop_recording));
                        remoteActivity.recordingLabel.setText(remoteActivity.getString(R.string.remotedesktop_tools_stop_screen_recorder));
                        return;
                    }
                    remoteActivity.stopRecording();
                    remoteActivity.recordingIcon.setImageDrawable(remoteActivity.context.getResources().getDrawable(R.mipmap.android_menu_open_recording));
                    remoteActivity.recordingLabel.setText(remoteActivity.getString(R.string.recording));
                    ToastUtils.showShort("录影已停止");
                    return;
                }
                ToastUtils.showShort("没有外置SD卡读写权限");
                return;
            }
            case 7: {
                RemoteActivity remoteActivity = this.activity;
                // Hides the menu popup rather than the control popup before the screenshot.
                remoteActivity.menuPopView.setVisibility(View.INVISIBLE);
                remoteActivity.takeScreenshot();
                return;
            }
            // Any other action value, including negatives or values above 7, hides the menu and
            // leaves the activity.
            default: {
                RemoteActivity remoteActivity = this.activity;
                remoteActivity.menuPopView.setVisibility(View.INVISIBLE);
                remoteActivity.onBackPressed();
                return;
            }
        }
    }
}
