/*
 * Connects the Android clipboard to a remote desktop session, announcing local clipboard changes
 * to the native session and writing incoming text to the clipboard. setClipboardText records each
 * write with its time in a shared list. asyncClipboard checks that list, so text this class wrote
 * within the last five seconds is not announced back. Announcements run on one single-thread
 * executor, and the last announced text stays in a static field for getChangeText. A monitor
 * service is started or stopped alongside, and starting it depends on the notification listener.
 */
package com.brivatia.sunlogin.manager.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivatia.commonutils.utils.BuildConfig;
import com.brivatia.commonutils.utils.LogUtil;
import com.brivatia.sunlogin.manager.DesktopPluginManager;
import com.brivatia.sunlogin.manager.bean.desktop.ClipDataItemBean;
import com.brivatia.sunlogin.manager.interfaces.INotificationListener;
import com.brivatia.sunlogin.manager.service.ClipboardMonitorService;
import com.brivatia.sunlogin.plugin.remotedesktop.RemoteDesktopJni;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClipboardUtils {


    private static final String TAG = ClipboardUtils.class.getSimpleName();
    /**
     * Latest non-empty text queued for announcement; only asyncClipboard writes it, and
     * getChangeText reads it.
     */
    private static String mChangeText;
    private static final int CLIP_FORMAT_TEXT = 1;
    /**
     * Every text written through setClipboardText is appended here; entries older than the five
     * second echo window are dropped on each append.
     */
    private static final ArrayList<ClipDataItemBean> mItemBeanArrayList = new ArrayList<>();
    private static final ExecutorService mClipExecutor = Executors.newSingleThreadExecutor();

    /**
     * Starts the clipboard monitor service with the plugin index as an extra; any exception is
     * logged instead of thrown.
     */
    public static void startClipMonitorService(Context appContext, int index) {
        try {
            INotificationListener notificationImpl = DesktopPluginManager.getInstance().getNotificationImpl();
            // With no listener, or when changeUse reports false, no service is started.
            if (null == notificationImpl || !notificationImpl.changeUse(appContext)) {
                LogUtil.i(TAG, "channel cannot use");
                return;
            }
            Intent intent = new Intent(appContext, ClipboardMonitorService.class);
            intent.putExtra("REMOTE_DESKTOP_PLUGIN_INDEX", index);
            // From Oreo on the service is started as a foreground service; older versions use a
            // plain start.
            if (BuildConfig.hasOreo()) {
                appContext.startForegroundService(intent);
            } else {
                appContext.startService(intent);
            }
        } catch (Exception e) {
            LogUtil.i(LogUtil.TAG, "startServiceFail" + e.getMessage());
        }

    }

    public static void notifyClipChanged(RemoteDesktopJni mRemoteDesktopJni) {
        sendClipChanged(mRemoteDesktopJni);
    }

    /**
     * Prunes before appending. With entries at 1000 and 4000 and a new write at 6000, the first
     * entry is 5000 ms old and is removed, while the second (2000 ms) stays. Duplicate texts are
     * kept as separate entries.
     */
    private static void addClipDataItem(String txt, long time) {
        mItemBeanArrayList.removeIf(bean -> time - bean.getTime() >= 5 * 1000);
        mItemBeanArrayList.add(new ClipDataItemBean(txt, time));
    }

    public static void asyncClipboard(DesktopPluginManager mPluginManager, Context context) {
        if (null != mPluginManager) {
            RemoteDesktopJni mRemoteDesktopJni = mPluginManager.getDesktopPlugin();
            asyncClipboard(mRemoteDesktopJni, context);
        }
    }

    /**
     * Announces the current clipboard only when four conditions hold: a session object exists, the
     * text is not one this class wrote in the last five seconds, the session is connected, and the
     * text is non-empty. mChangeText is set before the task is queued, so it already holds the
     * text when the native call runs.
     */
    public static void asyncClipboard(RemoteDesktopJni jni, Context context) {
        if (null == jni) {
            return;
        }
        String text = getClipboardText(context);
        boolean isLast = isLastClipDataItem(text, System.currentTimeMillis());
        LogUtil.i(LogUtil.TAG, "changeText>>>" + text + "isLast>>>" + isLast + "isConnected" + jni.isConnected());
        if (!isLast) {
            if (jni.isConnected()) {
                if (!TextUtils.isEmpty(text)) {
                    mChangeText = text;
                    // Each change is handed to one shared single thread executor to run the native
                    // call off the caller's thread.
                    mClipExecutor.execute(() ->
                            sendClipChanged(jni));
                }
            }
        }

    }

    public static String getChangeText() {
        return mChangeText;
    }

    /**
     * Reads the last item of the primary clip as text. A missing clipboard service, a missing
     * clip, or any exception (such as an empty clip or an item whose getText is null) yields an
     * empty string, so callers never receive null.
     */
    public static String getClipboardText(Context context) {
        String text;
        try {
            ClipboardManager mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (mClipboardManager == null) {
                return "";
            }
            ClipData clip = mClipboardManager.getPrimaryClip();
            if (clip == null)
                return "";
            ClipData.Item item = clip.getItemAt(clip.getItemCount() - 1);
            if (item == null)
                return "";
            text = item.getText().toString();
            LogUtil.i(LogUtil.TAG, String.format("temp=%s", text));

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return text;
    }

    /**
     * True when a recorded write has equal text and lies within five seconds on either side of
     * time. For example, text written at 1000 and checked at 5999 gives 4999 and true, while a
     * check at 6000 gives false. Entries are only pruned on the next write, so the time test skips
     * stale ones, and a null text never matches.
     */
    public static boolean isLastClipDataItem(String text, long time) {
        boolean isLast = false;
        try {
            if (null != mItemBeanArrayList) {
                for (ClipDataItemBean bean : mItemBeanArrayList) {
                    if (bean.getText().equals(text)) {
                        if (Math.abs(time - bean.getTime()) < 5 * 1000) {
                            isLast = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLast;
    }


    /**
     * Signals a text-format change to the native session with an empty string as the second
     * argument; the text itself is kept in mChangeText.
     */
    private static void sendClipChanged(RemoteDesktopJni mRemoteDesktopJni) {
        mRemoteDesktopJni.clipChanged(CLIP_FORMAT_TEXT, "");
    }

    /**
     * The write is recorded before setPrimaryClip, so an asyncClipboard call for the same text
     * within five seconds treats it as this class's own write and does not send it.
     */
    public static void setClipboardText(Context context, String str) {
        try {
            ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (null == myClipboard) {
                return;
            }
            ClipData myClip = ClipData.newPlainText(null, str);
            if (myClip != null) {
                addClipDataItem(str, System.currentTimeMillis());
                myClipboard.setPrimaryClip(myClip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the monitor service whether or not it was started.
     */
    public static void stopClipMonitorService(Context context) {
        context.stopService(new Intent(context, ClipboardMonitorService.class));
    }
}
