/*
 * Java front for the native port-forward library. It is a lazily created, process-wide singleton
 * whose channel calls pass straight to native methods, and onCreateCxxObject returns the handle
 * from nativeCreateCxxObject. Listeners are kept in a list that the add and remove methods
 * maintain.
 */
package com.brivatia.sunlogin.plugin.portforward;

import android.util.Log;

import com.brivatia.sunlogin.plugin.JavaPlugin;

import java.util.ArrayList;

public class PortForwardJni extends JavaPlugin {
    static {
        try {
            // Runs once when the class is initialised, before any native method is used; a thrown
            // Exception is logged and class loading continues.
            System.loadLibrary("portforward");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("AndroidSunlogin", "loadLibrary exception, error message: " + ex.getMessage());
        }
    }

    private native long nativeCreateCxxObject();
    private native String nativeNewChannel(String param);
	private native boolean nativeDeleteAllChannel();

    private static volatile PortForwardJni instance;
    private static ArrayList<IPortForwardListener> mPluginListeners;

    /**
     * Assigns the static list, so it is reset whenever an instance is built; getInstance builds
     * only one.
     */
    private PortForwardJni() {
        mPluginListeners = new ArrayList<IPortForwardListener>();
    }

    /**
     * Double-checked locking; instance is volatile, so no thread sees it half built.
     */
    public static PortForwardJni getInstance() {
        if (null == instance) {
            synchronized (PortForwardJni.class) {
                if (null == instance) {
                    instance = new PortForwardJni();
                }
            }
        }
        return instance;
    }

    public String newChannel(String param) {
		return nativeNewChannel(param);
	}
    
    public boolean deleteAllChannel() {
    	return nativeDeleteAllChannel();
	}

    public void deleteChannel(String serialno) {
        nativeDeleteChannel(serialno);
    }

    private native void nativeDeleteChannel(String serialno);
    
    public boolean addPluginListener(JavaPlugin.IPluginListener listener) {
        if (null == listener) {
            return false;
        }

        // The listener must implement IPortForwardListener or the cast throws ClassCastException;
        // the same listener added twice is stored twice.
        return mPluginListeners.add((IPortForwardListener) listener);
    }

    @Override
    public long onCreateCxxObject() {
        return nativeCreateCxxObject();
    }

    public boolean removePluginListener(JavaPlugin.IPluginListener Listener) {
        if (null == Listener) {
            return false;
        }

        if (mPluginListeners.contains(Listener)) {
            return mPluginListeners.remove(Listener);
        }

        // Removing a listener that is not registered still reports true; only a null argument
        // gives false.
        return true;
    }

}
