/*
 * Runs a full-screen remote-desktop session view: it inflates the layout, checks that required
 * child views exist, and links the rendering surface, its mask layer and the desktop plugin
 * manager. It then adds a floating button and two centred pop-up panels whose buttons map to
 * numeric codes in two listener classes, each built with this activity. Display, frame and
 * connection callbacks arrive through DisplayListener and onStatusChanged. The lifecycle methods
 * switch image receiving, full screen and keep-screen-on on in onResume and off in onPause. Back
 * first closes an open panel and otherwise tears the session down, while onDestroy releases the
 * surface and plugin.
 */
package com.lanrolor.master.control.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lanrolor.master.control.R;
import com.lanrolor.master.control.base.BaseActivity;
import com.lanrolor.master.control.ui.view.CircleScroll;
import com.lanrolor.master.control.ui.view.Mouse;
import com.lanrolor.master.control.vo.SDCardEntity;
import com.brivatia.commonutils.utils.BuildConfig;
import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.manager.SoundPluginManager;
import com.brivatia.sunlogin.manager.opengl.GlSurfaceMaskLayer;
import com.brivatia.sunlogin.manager.opengl.MediaCodecUtils;
import com.brivatia.sunlogin.manager.widget.RemoteDesktopSurfaceView;
import com.brivatia.sunlogin.plugin.JavaPlugin;
import com.brivatia.sunlogin.plugin.remotesoundchat.IRemoteSoundChatListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import base.Constants;
import base.DesktopListenerAdapter;
import common.CommonUtils;
import databinding.ActivityRemoteBinding;
import event.RemoteEvent;
import app.remote.listener.FullscreenLayoutListener;
import app.remote.listener.RemoteActivityHolder;
import app.remote.listener.RemoteMenuClickListener;
import app.remote.listener.RemoteOrientationListener;
import app.remote.listener.RemoteSurfaceListener;
import app.remote.listener.RemoteToolbarClickListener;
import app.remote.listener.RemoteYuvRenderListener;
import support.ViewHelper;
import task.MessageTask;
import utils.DensityUtils;
import utils.StorageUtils;
import viewmodel.RemoteViewModel;
import widget.FloatingView;

public class RemoteActivity extends BaseActivity implements JavaPlugin.IConnectorListener {
    public static final int DEFAULT_STATE = 0;

    // 远程控制
    public String p2pAddress;
    // 语音聊天
    public String soundSession;
    /**
     * True only when both intent extras are non-empty; it decides whether the third row of the
     * control panel is shown and how tall that panel is.
     */
    public boolean hasSessionInfo = false;

    public ActivityRemoteBinding viewBinding;
    public RemoteViewModel viewModel;
    // 控制浮窗
    public FloatingView floatingButton;
    /**
     * Only when this is true does onBackPressed release the sound plugin; nothing in this class
     * sets it to true.
     */
    public boolean soundEnabled = false;

    public GlSurfaceMaskLayer maskLayer;
    public RemoteDesktopSurfaceView surfaceView;
    public DesktopPluginManager desktopPluginManager;
    public MediaCodecUtils mediaCodecUtils;

    /**
     * Removed from the sound plugin manager on back, and only when soundEnabled is true.
     */
    public SoundChatListener soundChatListener;
    public SoundPluginManager soundPluginManager;
    public DisplayListener displayListener;

    // 菜单
    public View controlPopView;

    public View voiceDownView; // 音量减
    public View voiceUpView; // 音量加
    public CheckBox voiceCheckBox;
    public TextView voiceLabel;

    public View endRemoteButton; // 结束
    public View screenshotView; // 截屏
    public ImageView recordingIcon;

    public View openRecordingView; // 录屏
    public View switchScreenView; // 切屏
    public ImageView switchScreenIcon;
    public TextView recordingLabel;
    public TextView switchScreenLabel;

    public View downView; // 下拉
    public View upView; // 上拉
    public View restartView; // 重启
    public View shutdownView; // 关机
    public View lockScreenView; // 锁屏
    public View menuView; // 菜单

    public View homeView; // 系统主页
    public View backView; // 系统返回
    public View voiceViewGroup;

    public View menuPopView;
    public View openRecordingPopView; // 录屏
    public View switchScreenPopView; // 切屏

    public ImageView recordingPopIcon;
    public TextView recordingPopLabel;
    public ImageView switchScreenPopIcon;
    public TextView switchScreenPopLabel;
    public View screenshotPopView; // 截屏
    public Button endRemotePopButton; // 结束

    /**
     * Starts at 1 rather than DEFAULT_STATE, and this class never writes it again; the local
     * String named state in takeScreenshot is a separate variable.
     */
    public int state = 1;

    /**
     * Prompt events are posted to the UI thread as a MessageTask and ToastMessage events show a
     * short toast; Idle and any other event type are ignored.
     */
    public Observer<RemoteEvent> viewModelObserver = event -> {
        if (event instanceof RemoteEvent.Prompt) {
            runOnUiThread(new MessageTask(this, event.message));
        } else if (event instanceof RemoteEvent.ToastMessage) {
            ToastUtils.showShort(event.message);
        } else if (event instanceof RemoteEvent.Idle) {
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent so it can be checked and bound before it becomes the content
        // view.
        View rootView = getLayoutInflater().inflate(R.layout.activity_remote, null, false);
        // Every id is checked before the binding is built, so a layout missing a view fails here
        // with an exception naming the resource instead of passing null into the binding.
        requireChildViews(rootView, R.id.desktop_keyboard_base_viewstub, R.id.desktop_keyboard_ctrl_viewstub,
                R.id.desktop_keyboard_fun_viewstub, R.id.desktop_menu_control);
        // The control menu is checked by its own children, which are looked up inside it rather
        // than in the root.
        View menuControlView = ViewHelper.findChildViewById(rootView, R.id.desktop_menu_control);
        requireChildViews(menuControlView, R.id.desktop_menu, R.id.desktop_menu_exit_checkbox,
                R.id.desktop_menu_exit_viewgroup, R.id.desktop_menu_more_checkbox,
                R.id.desktop_menu_more_viewgroup, R.id.desktop_menu_record_checkbox,
                R.id.desktop_menu_record_viewgroup, R.id.desktop_menu_switchscreen_checkbox,
                R.id.desktop_menu_switchscreen_viewgroup, R.id.desktop_menu_voice_checkbox,
                R.id.desktop_menu_voice_viewgroup, R.id.tv_desktop_menu_exit, R.id.tv_desktop_menu_more,
                R.id.tv_desktop_menu_record, R.id.tv_desktop_menu_switchscreen, R.id.tv_desktop_menu_voice);
        // The watch menu is checked by itself first, so the lookup on the next line finds a view
        // before its children are checked.
        requireChildViews(rootView, R.id.desktop_menu_watch);
        View menuWatchView = ViewHelper.findChildViewById(rootView, R.id.desktop_menu_watch);
        requireChildViews(menuWatchView, R.id.desktop_menu, R.id.desktop_menu_exit_checkbox,
                R.id.desktop_menu_exit_viewgroup, R.id.desktop_menu_switchscreen_checkbox,
                R.id.desktop_menu_switchscreen_viewgroup, R.id.desktop_menu_voice_checkbox,
                R.id.desktop_menu_voice_viewgroup, R.id.desktop_option_screen_lock,
                R.id.rl_destop_option_screen_viewgroup, R.id.tv_desktop_menu_exit,
                R.id.tv_desktop_menu_lockscreen, R.id.tv_desktop_menu_switchscreen, R.id.tv_desktop_menu_voice);
        requireChildViews(rootView, R.id.remote_desktop_circle, R.id.remote_desktop_mouse,
                R.id.remote_desktop_pop_viewgroup, R.id.remote_desktop_toolbar_header,
                R.id.remote_desktop_toolbar_keyboard, R.id.remote_desktop_view, R.id.surface, R.id.tips);
        // Each cast must match the view type declared in the layout, or a ClassCastException is
        // thrown here.
        viewBinding = new ActivityRemoteBinding((FrameLayout) rootView,
                (CircleScroll) ViewHelper.findChildViewById(rootView, R.id.remote_desktop_circle),
                (Mouse) ViewHelper.findChildViewById(rootView, R.id.remote_desktop_mouse),
                (LinearLayout) ViewHelper.findChildViewById(rootView, R.id.remote_desktop_pop_viewgroup),
                (GlSurfaceMaskLayer) ViewHelper.findChildViewById(rootView, R.id.remote_desktop_view),
                (RemoteDesktopSurfaceView) ViewHelper.findChildViewById(rootView, R.id.surface));
        setContentView(viewBinding.rootView);

        CommonUtils.log("RemoteActivity 创建");
        // Either extra may be null when the intent lacks it; TextUtils.isEmpty treats null and
        // empty the same.
        p2pAddress = getIntent().getStringExtra("DESKTOP_P2P_ADDRESS");
        soundSession = getIntent().getStringExtra("DESKTOP_SOUND_SESSION");
        CommonUtils.log("RemoteActivity address=" + p2pAddress + ",session=" + soundSession);
        // For example, an address with no sound session gives false, which hides the third row and
        // uses the shorter panel height.
        hasSessionInfo = !TextUtils.isEmpty(p2pAddress) && !TextUtils.isEmpty(soundSession);
        displayListener = new DisplayListener();
        desktopPluginManager = DesktopPluginManager.getInstance();
        mediaCodecUtils = new MediaCodecUtils();

        soundPluginManager = new SoundPluginManager();
        maskLayer = this.viewBinding.remoteDesktopView;
        surfaceView = viewBinding.surface;
        // The mask layer is given the surface it overlays before any renderer listeners are
        // attached.
        maskLayer.setGlSurfaceView(surfaceView);

        surfaceView.getSunloginRender().setOnSurfaceCreateListener(new RemoteSurfaceListener(this));
        surfaceView.getSunloginRender().setOnSurfaceCreateListener(new RemoteOrientationListener(this));

        /**
         *  视频解析渲染监听
         */
        desktopPluginManager.setOnYUVRenderListener(new RemoteYuvRenderListener(this));
        // The mask layer needs the manager, Android mode and control mode set before the first
        // desktop rect is applied.
        maskLayer.setDesktopPluginManager(desktopPluginManager);
        maskLayer.setAndroidMode(true);
        maskLayer.setControl(true);
        // The initial rect comes from the manager's current display size; later sizes arrive
        // through DisplayListener.onDisplayChanged.
        Point point = desktopPluginManager.getDisplaySize();
        maskLayer.updateDesktopRect(point.x, point.y);
        // The pop view group, virtual mouse and circle scroller start hidden.
        viewBinding.remoteDesktopPopViewgroup.setVisibility(View.GONE);
        viewBinding.remoteDesktopMouse.setVisibility(View.GONE);
        viewBinding.remoteDesktopCircle.setVisibility(View.GONE);
        viewBinding.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new FullscreenLayoutListener(this));

        /**
         *  浮窗
         */
        RemoteActivityHolder holder = new RemoteActivityHolder(this);
        // The holder passes this activity to the floating button.
        floatingButton = new FloatingView(this, holder);
        // This listener is registered here and removed again in onBackPressed.
        maskLayer.setOnGetBitmapSizeListener(new RemoteOrientationListener(this));
        int size = DensityUtils.dp2px(43, context);
        // The button is 43dp wide and 88dp tall, which is two 43dp cells plus 2dp.
        int floatHeight = DensityUtils.dp2px(43, context) * 2 + DensityUtils.dp2px(2, context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size, floatHeight);
        floatingButton.setLayoutParams(layoutParams);
        viewBinding.rootView.addView(floatingButton);
        // Places the button 200dp below its top position.
        floatingButton.setTranslationY(DensityUtils.dp2px(100 * 2, context));

        menuPopView = View.inflate(this, R.layout.android_view_pop, null);
        openRecordingPopView = menuPopView.findViewById(R.id.fl_android_menu_open_recording_view);
        screenshotPopView = menuPopView.findViewById(R.id.fl_android_menu_screenshot_view);
        switchScreenPopView = menuPopView.findViewById(R.id.fl_android_menu_switch_screen_view);

        endRemotePopButton = menuPopView.findViewById(R.id.btn_android_menu_btn_end_remote_view);
        recordingPopIcon = menuPopView.findViewById(R.id.iv_android_menu_recording_view);
        recordingPopLabel = menuPopView.findViewById(R.id.tv_android_recording_view);
        switchScreenPopIcon = menuPopView.findViewById(R.id.iv_switch_screen_view);
        switchScreenPopLabel = menuPopView.findViewById(R.id.tv_switch_screen_view);

        // A code means something only together with its listener class, so toolbar code 8 here and
        // menu code 8 on the end button are different actions.
        openRecordingPopView.setOnClickListener(new RemoteToolbarClickListener(this, 8));
        screenshotPopView.setOnClickListener(new RemoteMenuClickListener(this, 7));
        switchScreenPopView.setOnClickListener(new RemoteToolbarClickListener(this, 9));
        endRemotePopButton.setOnClickListener(new RemoteMenuClickListener(this, 8));

        // The menu panel is 276dp by 202dp and centred.
        size = DensityUtils.dp2px(276, context);
        int h = DensityUtils.dp2px(202, context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, h);
        params.gravity = Gravity.CENTER;
        menuPopView.setLayoutParams(params);
        viewBinding.rootView.addView(menuPopView);
        // It is added hidden; onBackPressed uses isShown to decide whether back should just close
        // it.
        menuPopView.setVisibility(View.INVISIBLE);

        controlPopView = View.inflate(this, R.layout.android_control_pop, null);
        downView = controlPopView.findViewById(R.id.fl_android_menu_down); // 下拉
        upView = controlPopView.findViewById(R.id.fl_android_menu_up); // 上拉
        restartView = controlPopView.findViewById(R.id.fl_android_menu_restart); // 重启
        shutdownView = controlPopView.findViewById(R.id.fl_android_menu_shutdown); // 关机

        voiceDownView = controlPopView.findViewById(R.id.fl_android_menu_btn_voice_down); // 声音-
        voiceUpView = controlPopView.findViewById(R.id.fl_android_menu_btn_voice_up); // 声音+
        lockScreenView = controlPopView.findViewById(R.id.fl_android_menu_lock_screen); // 锁屏
        openRecordingView = controlPopView.findViewById(R.id.fl_android_menu_open_recording); // 录屏
        switchScreenView = controlPopView.findViewById(R.id.fl_android_menu_switch_screen); // 切屏
        screenshotView = controlPopView.findViewById(R.id.fl_android_menu_screenshot); // 截屏
        menuView = controlPopView.findViewById(R.id.fl_android_menu_mune); // 菜单
        //控制小键盘
        controlPopView.findViewById(R.id.fl_android_menu_keyboard).setEnabled(false);
        homeView = controlPopView.findViewById(R.id.fl_android_menu_home); // 虚拟按键-Home
        backView = controlPopView.findViewById(R.id.fl_android_menu_back); // 虚拟按键-返回
        voiceViewGroup = controlPopView.findViewById(R.id.fl_android_menu_voice_viewgroup);
        View linearLayout = controlPopView.findViewById(R.id.ll_android_menu_third);
        // The third row is shown only when both the address and the sound session were supplied.
        linearLayout.setVisibility(hasSessionInfo ? View.VISIBLE : View.GONE);

        voiceCheckBox = controlPopView.findViewById(R.id.android_menu_voice_checkbox);
        voiceLabel = controlPopView.findViewById(R.id.tv_android_menu_voice);
        endRemoteButton = controlPopView.findViewById(R.id.btn_android_menu_btn_end_remote);
        recordingIcon = controlPopView.findViewById(R.id.iv_android_menu_recording);
        switchScreenIcon = controlPopView.findViewById(R.id.iv_switch_screen);
        recordingLabel = controlPopView.findViewById(R.id.tv_android_recording_control);
        switchScreenLabel = controlPopView.findViewById(R.id.tv_switch_screen);

        // Across onCreate, each toolbar code from 0 to 9 and each menu code from 0 to 8 is given
        // to exactly one view, so a new button needs a code that is not yet used in its class.
        downView.setOnClickListener(new RemoteToolbarClickListener(this, 0));
        upView.setOnClickListener(new RemoteToolbarClickListener(this, 3));
        restartView.setOnClickListener(new RemoteMenuClickListener(this, 3));
        shutdownView.setOnClickListener(new RemoteToolbarClickListener(this, 4));
        voiceDownView.setOnClickListener(new RemoteMenuClickListener(this, 4));
        voiceUpView.setOnClickListener(new RemoteToolbarClickListener(this, 5));
        lockScreenView.setOnClickListener(new RemoteMenuClickListener(this, 5));
        switchScreenView.setOnClickListener(new RemoteToolbarClickListener(this, 6));
        openRecordingView.setOnClickListener(new RemoteMenuClickListener(this, 6));
        screenshotView.setOnClickListener(new RemoteToolbarClickListener(this, 7));
        menuView.setOnClickListener(new RemoteMenuClickListener(this, 0));
        homeView.setOnClickListener(new RemoteToolbarClickListener(this, 1));
        backView.setOnClickListener(new RemoteMenuClickListener(this, 1));
        endRemoteButton.setOnClickListener(new RemoteToolbarClickListener(this, 2));
        voiceViewGroup.setOnClickListener(new RemoteMenuClickListener(this, 2));

        size = DensityUtils.dp2px(330, context);
        // With session info the panel is 330dp by 448dp, and otherwise 330dp by 356dp (178 times
        // 2), because the third row is gone.
        int height = hasSessionInfo ? DensityUtils.dp2px(448, context) : DensityUtils.dp2px(178 * 2, context);
        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(size, height);
        linearLayoutParams.gravity = Gravity.CENTER;
        controlPopView.setLayoutParams(linearLayoutParams);
        viewBinding.rootView.addView(controlPopView);
        // It is added hidden, like the menu panel, and is shown only by the listeners.
        controlPopView.setVisibility(View.INVISIBLE);

        // The view model is scoped to this activity, and the observer stops receiving events when
        // the lifecycle ends.
        viewModel = new ViewModelProvider(this).get(RemoteViewModel.class);
        viewModel.event.observe(this, viewModelObserver);

        // Control mode, the diagnosis reset and the listeners are set up last, after every view
        // they touch exists.
        desktopPluginManager.setControlMode();
        desktopPluginManager.resetNetworkDiagnosis();
        desktopPluginManager.addListener(displayListener);
        desktopPluginManager.addConnectorListener(this);
    }

    /**
     * Throws, as a view binding does, when one of the given child views is missing.
     */
    private static void requireChildViews(View parent, int... ids) {
        for (int id : ids) {
            // The first missing id stops the loop, and getResourceName puts its full resource name
            // into the message.
            if (ViewHelper.findChildViewById(parent, id) == null) {
                throw new NullPointerException("Missing required view with ID: "
                        .concat(parent.getResources().getResourceName(id)));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Repeated fast clicks on the same id return early.
        if (ViewHelper.isFastClick(view.getId())) return;
        view.getId();
    }

    @Override
    public final void onBackPressed() {
        // Back closes the control panel first, then the menu panel, and leaves only when neither
        // is shown; isShown is false when the view or any ancestor is hidden.
        if (controlPopView != null && controlPopView.isShown()) {
            controlPopView.setVisibility(View.INVISIBLE);
            return;
        }
        if (menuPopView != null && menuPopView.isShown()) {
            menuPopView.setVisibility(View.INVISIBLE);
            return;
        }

        super.onBackPressed();
        // maskLayer is not null-checked because onCreate always assigns it.
        maskLayer.removeOnGetBitmapSizeListener();
        if (desktopPluginManager != null) {
            desktopPluginManager.removeAllListener();
            desktopPluginManager.removeConnectorListener(this);
            desktopPluginManager.cancelPlugin();
        }

        // The sound plugin is released only when sound was enabled and its manager exists.
        if (soundEnabled && soundPluginManager != null) {
            soundPluginManager.removePluginListener(soundChatListener);
            soundPluginManager.removeConnectorListener(this);
            soundPluginManager.stopCapture();
            soundPluginManager.cancelPlugin();
        }

        // stopRecording stops the recorder only if one is running, so it can be called either way.
        stopRecording();
        // Forces portrait and restores normal system UI as the session is left.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public final void onDestroy() {
        // The listeners, the surface and the current desktop plugin are released on every destroy,
        // not only when leaving with back.
        super.onDestroy();
        if (desktopPluginManager != null) {
            desktopPluginManager.removeAllListener();
            desktopPluginManager.removeConnectorListener(this);
            // Unlike back, destroy shuts the surface down and removes the current plugin instead
            // of cancelling it.
            desktopPluginManager.shutDownSurface();
            desktopPluginManager.removeCurrentDesktopPlugin();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pause reverses onResume: it clears full screen and keep-screen-on and stops receiving
        // image data.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (desktopPluginManager != null) {
            desktopPluginManager.receiveImageData(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // While the session is visible, the user's rotation setting decides the orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Focus goes to the mask layer on every resume.
        maskLayer.requestFocus();
        if (desktopPluginManager != null) {
            desktopPluginManager.receiveImageData(true);
        }
    }

    @Override
    public final void onStatusChanged(int status, int error) {
        // The message is computed outside the lambda so the UI-thread task only shows it.
        String message = CommonUtils.getStatusMessage(status, error);
        CommonUtils.log("onStatusChanged str=" + message + ",nStatus=" + status + ",nError=" + error);
        // Only status 4 ends the session; runOnUiThread runs the toast and finish on the main
        // thread, right away if already on it.
        if (status == 4) {
            runOnUiThread(() -> {
                ToastUtils.showShort(message);
                RemoteActivity.this.finish();
            });
        }
    }

    public final void startRecording() {
        String savePath;
        // When hasQ is true the app's own Downloads directory is used, and otherwise the external
        // storage root; both then get the record subdirectory.
        if (BuildConfig.hasQ()) {
            savePath = String.valueOf(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        } else {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        savePath = savePath + File.separator + Constants.RECORD_DIR;
        // The name is the current date, an underscore and hour_minute_second, with an .mp4
        // extension, so two recordings started in the same second get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.CHINA);
        String fileName = sdf.format(new Date()) + ".mp4";
        File file = new File(savePath, fileName);
        // A fresh file name normally does not exist, so this creates the record directory and its
        // parents before the recorder opens the path.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        maskLayer.startRecorder(file.getAbsolutePath());
        ToastUtils.showShort("正在开启录像");
    }

    public final void stopRecording() {
        if (maskLayer.isSurfaceRecording()) {
            maskLayer.stopRecorder();
        }
    }

    public final void sendFunctionKey(String key) {
        // A press followed by a release with the same key and second argument 0 sends one full
        // keystroke.
        desktopPluginManager.sendKeyUpDown(key, 0, true);
        desktopPluginManager.sendKeyUpDown(key, 0, false);
    }

    public static final class SoundChatListener implements IRemoteSoundChatListener {
        /**
         * Sound chat status changes are received but ignored.
         */
        @Override
        public final void onStatusChanged(int status, int errorCode) {
        }
    }

    /**
     * 显示监听
     */
    public final class DisplayListener extends DesktopListenerAdapter {
        @Override
        public final int onDisplayChanged(int width, int height, int screen) {
            // Updates with zero or negative values, or with a screen number of 0 or less, are
            // ignored so the last valid rect is kept.
            if (width > 0 && height > 0 && screen > 0) {
                // The new size replaces the rect set in onCreate, and a layout pass is requested
                // so the view matches.
                maskLayer.updateDesktopRect(width, height);
                maskLayer.requestLayout();
            }
            // Returns 0 whether or not the update was applied.
            return 0;
        }

        @Override
        public final void onSwitchHostEvent(int switchID, int screenNumber) {

        }

        @Override
        public final void onNewFrame(int frameType) {
            // A layout pass is requested on each new frame, whatever its type.
            maskLayer.requestLayout();
        }

        @Override
        public final void onFirstFrame() {
            if (maskLayer != null) {
                // The first frame is drawn once and then laid out.
                maskLayer.drawFirstFrame(true);
            }
            if (maskLayer != null) {
                maskLayer.requestLayout();
            }
        }
    }

    public final void takeScreenshot() {
        // From Android R on without all-files access, only the settings page for this package is
        // opened and no screenshot is taken; the user must trigger it again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } else {
            SDCardEntity sdCardEntity = new SDCardEntity();
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            ArrayList<String> pathList = new ArrayList<String>();
            String state = Environment.getExternalStorageState();
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            // The primary storage root is a candidate only when the state string ends with
            // unmounted and the root is an existing writable directory.
            if (state.endsWith("unmounted")) {
                if (externalStorageDirectory.exists() && externalStorageDirectory.isDirectory() && externalStorageDirectory.canWrite()) {
                    String path = externalStorageDirectory.getAbsolutePath();
                    pathList.add(path);
                }
            }

            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                // Each line of the mount output that names fat, fuse or storage and none of the
                // excluded words is split on single spaces, and its second field is taken as the
                // mount point.
                inputStream = Runtime.getRuntime().exec("mount")
                        .getInputStream();
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.contains("fat") || line.contains("fuse")
                            || line.contains("storage")) {
                        if (!line.contains("secure") && !line.contains("asec")
                                && !line.contains("firmware")
                                && !line.contains("shell")
                                && !line.contains("obb")
                                && !line.contains("legacy")
                                && !line.contains("data")) {
                            // Splitting on one space means two spaces in a row give an empty
                            // second field, which then fails the slash test.
                            String columns[] = line.split(" ");
                            if (columns != null && 1 < columns.length) {
                                String path = columns[1];
                                // For example, a line whose second field is /storage/sdcard1
                                // passes if that path is a writable directory other than the
                                // primary root.
                                if (path.contains("/") && !path.contains("data")
                                        && !path.contains("Data")) {
                                    File sdFile = new File(path);
                                    if (sdFile.exists()
                                            && sdFile.isDirectory()
                                            && sdFile.canWrite()
                                            && !path.equals(externalStorageDirectory.getAbsolutePath())) {
                                        pathList.add(path);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CommonUtils.closeQuietly(inputStream);
                CommonUtils.closeQuietly(inputStreamReader);
                CommonUtils.closeQuietly(bufferedReader);
            }
            // The first candidate whose path contains sd in any case wins, so /storage/sdcard1
            // would be chosen; if none match, sdPath stays the primary root.
            if (pathList.size() > 0) {
                String match = "sd";
                for (String path : pathList) {
                    if (path.toUpperCase().contains(match.toUpperCase())) {
                        sdPath = path;
                        break;
                    }
                }
            } else {
                // With no candidates, the entries of /storage are listed, and the last entry not
                // containing emulated or self becomes /storage/ plus that name.
                InputStream storageStream = null;
                InputStreamReader storageStreamReader = null;
                BufferedReader storageReader = null;
                String sdStoragePath = "";
                String sdRoute = "";
                try {
                    storageStream = Runtime.getRuntime()
                            .exec("ls /storage").getInputStream();
                    storageStreamReader = new InputStreamReader(storageStream);
                    storageReader = new BufferedReader(storageStreamReader);
                    String entry;
                    while ((entry = storageReader.readLine()) != null) {
                        sdRoute = entry + ",";
                        if (!TextUtils.isEmpty(entry)
                                && !entry.toUpperCase().contains("emulated".toUpperCase())
                                && !entry.toUpperCase().contains("self".toUpperCase())) {
                            sdStoragePath = "/storage/" + entry;
                        }
                    }
                    Log.i("storage", sdRoute);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CommonUtils.closeAll(storageStream, storageStreamReader, storageReader);
                }
                // The listed path is used only from Android M on and only when one was found.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !TextUtils.isEmpty(sdStoragePath)) {
                    sdPath = sdStoragePath;
                }
            }

            // 内置sd卡目录
            String outSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // A path other than the primary root is kept only if StorageUtils reports it
            // available, and otherwise falls back to the root.
            if (!sdPath.equals(outSDPath)) {
                sdCardEntity.isOutSD = true;
                boolean pathIsPermit = StorageUtils.isPathAvailable(sdPath);
                if (!pathIsPermit) {
                    sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    sdCardEntity.isOutSD = false;
                }
            } else {
                sdCardEntity.isOutSD = false;
            }
            sdCardEntity.sdPath = sdPath;

            // The outer card gets a write probe: a temp subdirectory is created, or deleted if it
            // already exists, and a false result falls back to the primary root.
            if (sdCardEntity.isOutSD) {
                boolean result = false;
                File directory = null;
                try {
                    directory = new File(sdPath, "/oray/temp/");
                    if (!directory.exists()) {
                        result = directory.mkdirs();
                    } else {
                        result = directory.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!result) {
                    sdCardEntity.sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    sdCardEntity.isOutSD = false;
                }
            }
            // Whatever path was chosen above, the entity's path is replaced here by the public
            // Downloads directory, so the log and the check below both use Downloads.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            sdCardEntity.sdPath = path;
            CommonUtils.log("sdCardPath.sdPath=" + sdCardEntity.sdPath);

            // The screenshot is taken only when that directory is available and the surface
            // exists; if it is unavailable, a long toast with the screenshot info text is shown.
            if (StorageUtils.isPathAvailable(sdCardEntity.sdPath)) {
                if (surfaceView != null) {
                    surfaceView.screenShot();
                }
            } else {
                ToastUtils.showLong(StringUtils.getString(R.string.screenshot_infos, context));
            }
        }
    }
}
