/*
 * A lazily created singleton JavaPlugin for file transfer through the file_transfer library. The
 * public methods are thin wrappers over native calls: send, cancel, query attributes, and get or
 * set the save path. They work with the integer file IDs that nativeSendFile returns and
 * jniCallbackNewFile reports. Native new-file callbacks are posted to a main-looper handler and
 * then passed to every registered IFileTransferListener.
 */
package com.brivatia.sunlogin.plugin.filetransfer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brivatia.sunlogin.bean.FileTransferBean;
import com.brivatia.sunlogin.plugin.JavaPlugin;

import java.util.ArrayList;

/**
 * SDK 与 Native 通信接口，封装接口调用及回调
 */

public class FileTransferJni extends JavaPlugin {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile FileTransferJni instance;

    /**
     * Shares the value 1001 with the data-transfer message id, but each class posts only to its
     * own handler, so the two do not collide.
     */
    private static final int MSG_ID_ON_NEW_FILE = 1001;

    private ArrayList<IFileTransferListener> mPluginListeners;

    static {
        try {
            System.loadLibrary("file_transfer");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "loadLibrary exception, error message: " + e.getMessage());
        }
    }

    /**
     * Only MSG_ID_ON_NEW_FILE is handled. Other messages are dropped because dispatchMessage is
     * overridden.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == MSG_ID_ON_NEW_FILE) {
                onNewFileArrived(msg.arg1);
            }
        }

    };

    // 不允许直接实例化
    private FileTransferJni() {
        // Runs after the JavaPlugin constructor, so the list does not exist while the base
        // constructor runs.
        mPluginListeners = new ArrayList<IFileTransferListener>();
    }

    /**
     * 获取接口类实例，此类采用单例模式
     *
     * @return 接口类实例
     */
    public static FileTransferJni getInstance() {
        if (null == instance) {
            synchronized (FileTransferJni.class) {
                if (null == instance) {
                    instance = new FileTransferJni();
                }
            }
        }
        return instance;
    }

    /**
     * 添加监听器
     *
     * @param listener 要添加的监听器
     * @return 添加是否成功
     */
    public boolean addPluginListener(IPluginListener listener) {
        if (listener == null) {
            return false;
        }
        // Duplicates are accepted. A listener that is not an IFileTransferListener makes the cast
        // throw ClassCastException.
        return mPluginListeners.add((IFileTransferListener) listener);
    }

    /**
     * 取消文件接收/发送任务，需先调用 connectPlugin
     *
     * @param fileID 文件的ID
     * @return 是否成功
     */
    public boolean cancelFile(int fileID) {
        // Returns whatever nativeCancelFile reports for this ID.
        return nativeCancelFile(fileID);
    }

    /**
     * 获取文件属性，需先调用 connectPlugin
     *
     * @param fileID 文件的ID
     *
     * @return 获取到的文件属性
     */
    public FileTransferBean getFileAttribute(int fileID) {
        return nativeGetFileAttr(fileID);
    }

    /**
     * 获取文件要保存到的路径，需先调用 connectPlugin
     *
     * @return 文件保存路径
     */
    public String getSavePath() {
        return nativeGetSavePath();
    }

    @Override
    public long onCreateCxxObject() {
        return nativeCreateCxxObject();
    }

    /**
     * 移除监听器
     *
     * @param listener 要移除的监听器
     * @return 移除是否成功
     */
    public boolean removePluginListener(IPluginListener listener) {
        if (listener == null) {
            return false;
        }
        // Removes only the first occurrence of a listener registered more than once.
        return mPluginListeners.remove(listener);
    }

    /**
     * 发送文件，需先调用 connectPlugin
     *
     * @param filePath 要发送的文件的路径
     * @return 文件的 ID
     */
    public int sendFile(String filePath, boolean autoDelete) {
        // The ID returned here is the one cancelFile and getFileAttribute take. autoDelete is
        // passed to native code unchanged.
        return nativeSendFile(filePath, autoDelete);
    }

    /**
     * 设置文件要保存到的路径，需先调用 connectPlugin
     *
     * @param path 要设置的路径
     * @return 是否设置成功
     */
    public boolean setSavePath(String path) {
        return nativeSetSavePath(path);
    }

    /**
     * jni回调函数，有新文件到达时通过此方法回调
     *
     * @param fileID 收到文件的 ID
     */
    private void jniCallbackNewFile(int fileID) {
        // The file ID travels in arg1. arg2 is fixed at 0 and not read.
        Message.obtain(mMainHandler, MSG_ID_ON_NEW_FILE, fileID, 0).sendToTarget();
    }

    private Class<?> jniFindClassOfBean() {
        // This is the class of the object nativeGetFileAttr returns.
        return FileTransferBean.class;
    }

    private void onNewFileArrived(int fileID) {
        // A copy is iterated so listeners can register or unregister during the callback.
        for (IFileTransferListener listener : new ArrayList<IFileTransferListener>(mPluginListeners)) {
            listener.onNewFileArrived(fileID);
        }
    }

    private native boolean nativeCancelFile(int fileID);

    /**
     * getFileAttribute 的 Native 实现
     *
     * @param fileID 文件的ID
     * @return 文件属性
     */
    private native FileTransferBean nativeGetFileAttr(int fileID);

    private native String nativeGetSavePath();

    private native int nativeSendFile(String filePath, boolean autoDelete);

    private native boolean nativeSetSavePath(String path);

    private native long nativeCreateCxxObject();

}
