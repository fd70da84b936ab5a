/*
 * A lazily created singleton JavaPlugin that exchanges strings through the data_transfer library.
 * Native code delivers received strings to jniCallbackRecvData. That method posts them to a
 * main-looper handler, which passes each string to every registered IDataTransferListener.
 * sendData passes outgoing strings to native code.
 */
package com.brivatia.sunlogin.plugin.datatransfer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brivatia.sunlogin.plugin.JavaPlugin;

import java.util.ArrayList;

/**
 * SDK 与 Native 通信接口，封装接口调用及回调
 */

public class DataTransferJni extends JavaPlugin {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile DataTransferJni instance;

    private static final int MSG_ID_ON_RECV_DATA = 1001;

    private ArrayList<IDataTransferListener> mPluginListeners;

    static {
        try {
            System.loadLibrary("data_transfer");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "loadLibrary exception, error message: " + e.getMessage());
        }
    }

    /**
     * dispatchMessage is overridden, so only MSG_ID_ON_RECV_DATA is acted on and every other
     * message is dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == MSG_ID_ON_RECV_DATA) {
                onRecvicedData((String) msg.obj);
            }
        }

    };

    // 不允许直接实例化
    private DataTransferJni() {
        // The list is created after the JavaPlugin constructor has already run.
        mPluginListeners = new ArrayList<IDataTransferListener>();
    }

    /**
     * 获取接口类实例，此类采用单例模式
     *
     * @return 接口类实例
     */
    public static DataTransferJni getInstance() {
        if (null == instance) {
            synchronized (DataTransferJni.class) {
                if (null == instance) {
                    instance = new DataTransferJni();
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
        // Duplicates are accepted. A listener that is not an IDataTransferListener makes the cast
        // throw ClassCastException.
        return mPluginListeners.add((IDataTransferListener) listener);
    }

    @Override
    public long onCreateCxxObject() {
        return nativeCreateCxxObject();
    }

    /**
     * jni回调函数，Native层收到数据后通过此方法回调
     *
     * @param data 收到的数据
     */
    private void jniCallbackRecvData(String data) {
        // The string rides in msg.obj so listeners run on the main thread whatever thread calls
        // this.
        Message.obtain(mMainHandler, MSG_ID_ON_RECV_DATA, data).sendToTarget();
    }

    /**
     * 内部方法，调用各个监听器的onRecvicedData方法返回数据
     *
     * @param data 收到的数据
     */
    private void onRecvicedData(String data) {
        // Iterating over a copy lets listeners add or remove listeners during the callback.
        for (IDataTransferListener listener : new ArrayList<IDataTransferListener>(mPluginListeners)) {
            listener.onRecvicedData(data);
        }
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
        // Removes only the first occurrence, so a listener added twice stays registered once.
        return mPluginListeners.remove(listener);
    }

    /**
     * 发送字符串，需先调用 connectPlugin
     *
     * @param data 发送的字符串
     * @return 是否发送成功
     */
    public boolean sendData(String data) {
        // An empty string returns false without reaching native code. data must be non-null.
        if (data.isEmpty()) {
            return false;
        }
        return nativeSendData(data);
    }

    private native long nativeCreateCxxObject();

    private native boolean nativeSendData(String data);

}
