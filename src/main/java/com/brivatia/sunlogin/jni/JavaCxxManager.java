package com.brivatia.sunlogin.jni;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base of every Java class that fronts a native (C++) plugin object. The native side keeps the
 * object created by onCreateCxxObject and calls back on its own threads; postMainThread moves
 * those callbacks to the main looper, where onDispatchMessage handles them.
 */
public abstract class JavaCxxManager {

    /**
     * Stays 0 until onWeakCxxRef runs, so getCxxObject returns 0 before then.
     */
    private long mCxxObject;

    /**
     * Tied to the main looper, so onDispatchMessage runs on the main thread whichever thread
     * posted.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onDispatchMessage(msg);
        }
    };

    /**
     * Creates the native peer and keeps its handle.
     */
    protected void onWeakCxxRef() {
        mCxxObject = onCreateCxxObject();
    }

    public abstract long onCreateCxxObject();

    protected long getCxxObject() {
        return mCxxObject;
    }

    public void postMainThread(int what, int arg1, int arg2, Object obj) {
        // Takes a pooled Message and queues it; it is handled later on the main thread, never
        // within this call.
        mMainHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    /**
     * Returns whether the message was handled; subclasses handle their own ids and defer the rest.
     */
    public boolean onDispatchMessage(Message msg) {
        return false;
    }
}
