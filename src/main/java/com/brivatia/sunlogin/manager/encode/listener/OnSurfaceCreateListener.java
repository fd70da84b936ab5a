package com.brivatia.sunlogin.manager.encode.listener;

import android.view.Surface;

public interface OnSurfaceCreateListener {
    /**
     * Hands over the Surface that the hardware decoder renders into; called on the GL thread.
     */
    void onSurfaceCreate(Surface surface);
}
