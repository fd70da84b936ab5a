/*
 * Base class for native plugin bridges. It loads the plugin_interface library, opens a connection
 * through native code and keeps an atomic connected flag. Native connection events are handed to
 * the main thread with postMainThread. onDispatchMessage passes them to onConnectorOnEvent, which
 * updates the flag and notifies the connector listeners. connectPlugin may replace the session
 * with a signed string before connecting.
 */
package com.brivatia.sunlogin.plugin;

import android.os.Message;
import android.text.TextUtils;

import com.brivatia.sunlogin.bean.PluginParam;
import com.brivatia.sunlogin.jni.JavaCxxManager;
import com.brivatia.sunlogin.utils.MD5;
import com.brivatia.sunlogin.utils.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class JavaPlugin extends JavaCxxManager {
	public static final String TAG = "AndroidSunlogin";

	/**
	 * Message id that jniCallOnConnectorOnEvent posts and onDispatchMessage recognises.
	 */
	private static final int MSG_ID_CONNECTEVENT = 1000;

	/**
	 * Created lazily by getConnectorListeners. onConnectorOnEvent reads the field directly and
	 * treats null as an empty list.
	 */
	private ArrayList<IConnectorListener> mConnectorListeners;
	/**
	 * Set true by status 3 and false by status 4 or by CancelPlugin.
	 */
	private AtomicBoolean isConnected = new AtomicBoolean(false);

	static {
		System.loadLibrary("plugin_interface");
	}

	public JavaPlugin() {
		// This runs inside the superclass constructor, so subclass field initializers and
		// constructor bodies have not run yet.
		onWeakCxxRef();
	}

	private static Class<?> jniGetPluginUtil() {
		return PluginUtil.class;
	}

	public native String nativeDecryptDES(String data, String remoteSN);

	private native String nativeEncryptDES(String data, String remoteSN);

	public native int nativeConnectPlugin(String address, String sn, String remoteDevice, String service, String sid, boolean allow_kcp);

	public native int nativeDisconnectPlugin();

	public static interface IConnectorListener extends com.brivatia.sunlogin.jni.IConnectorListener {
	}

	public static interface IPluginListener extends com.brivatia.sunlogin.jni.IPluginListener {
	}

	public void supportSSL(boolean on) {
		nativeSupportSSL(on);
	}

	private native void nativeSupportSSL(boolean on);

	public boolean isConnected() {
		return isConnected.get();
	}

	public void onConnected() {
		isConnected.set(true);
	}

	public void onDisconnected() {
		isConnected.set(false);
	}

	/**
	 * Null and already-registered listeners return false, so each listener is held at most once.
	 */
	public boolean addConnectorListener(IConnectorListener connectorListener) {
		if (connectorListener == null) {
			return false;
		}
		if (getConnectorListeners().contains(connectorListener)) {
			return false;
		}
		return getConnectorListeners().add(connectorListener);
	}

	public boolean removeConnectorListener(IConnectorListener connectorListener) {
		if (connectorListener == null) {
			return false;
		}
		if (!getConnectorListeners().contains(connectorListener)) {
			return false;
		}
		return getConnectorListeners().remove(connectorListener);
	}

	public void removeAllConnectorListener() {
		getConnectorListeners().clear();
	}

	private ArrayList<IConnectorListener> getConnectorListeners() {
		if (mConnectorListeners == null) {
			mConnectorListeners = new ArrayList<IConnectorListener>();
		}
		return mConnectorListeners;
	}

	/**
	 * The flag is cleared before the native call, so isConnected reads false even if
	 * nativeDisconnectPlugin returns non-zero.
	 */
	public boolean CancelPlugin() {
		isConnected.set(false);
		return nativeDisconnectPlugin() == 0;
	}

	public boolean connectPlugin(PluginParam param) {
		// SSL is switched off before every connect.
		supportSSL(false);

		String appId = param.getAppId();
		String appKey = param.getAppKey();
		String sessionId = param.getSession();
		// If appId or appKey is empty, the session from param is passed through unchanged.
		// Otherwise it becomes "session:[OPENID]:appId:rand:md5", for example "S:[OPENID]:A:r:"
		// followed by the MD5 of the encrypted key plus r.
		if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
			String randomStr = StringUtil.randStr(8);
			StringBuilder sb = new StringBuilder();
			sb.append(sessionId);
			sb.append(":[OPENID]:");
			sb.append(appId);
			sb.append(":");
			sb.append(randomStr);
			sb.append(":");
			String key = appId + "*slsdk*" + appKey;
			// The key is passed to the native DES call with appId in the remoteSN argument.
			String encryptedKey = nativeEncryptDES(key, appId);
			String sign = encryptedKey + randomStr;
			sb.append(MD5.string2Md5(sign));
			sessionId = sb.toString();
		}
		// The built or original session goes into the sn argument. A native result of 0 counts as
		// success.
		return nativeConnectPlugin(param.getAddress(), sessionId, param.getRemoteIp(), param.getP2pService(), param.getP2pSid(), param.isAllowKcp()) == 0;
	}

	/**
	 * jni回调方法。参数status、error在主线程中作为 {@link #onConnectorOnEvent(int,
	 * int)} 方法的入参
	 */

	public void jniCallOnConnectorOnEvent(int status, int error) {
		// status and error travel as arg1 and arg2. onDispatchMessage reads them back in the same
		// order.
		this.postMainThread(MSG_ID_CONNECTEVENT, status, error, null);
	}

	@Override
	public boolean onDispatchMessage(Message msg) {
		if (MSG_ID_CONNECTEVENT == msg.what) {
			onConnectorOnEvent(msg.arg1, msg.arg2);
			return true;
		}
		// Message ids other than MSG_ID_CONNECTEVENT are left to the superclass.
		return super.onDispatchMessage(msg);
	}

	/**
	 * 状态回调，通知所有连接监听器
	 */

	public int onConnectorOnEvent(int status, int error) {
		// Only status 3 and status 4 change the connected flag. Every status, including those two,
		// is still forwarded to the listeners.
		if (3 == status) {
			onConnected();
		}
		if (4 == status) {
			onDisconnected();
		}
		int size = mConnectorListeners == null ? 0 : mConnectorListeners.size();
		// Listeners are called from last to first, so a listener that removes itself shifts only
		// indexes that were already visited.
		for (int i = size - 1; i >= 0; i--) {
			mConnectorListeners.get(i).onStatusChanged(status, error);
		}
		return 0;
	}
}
