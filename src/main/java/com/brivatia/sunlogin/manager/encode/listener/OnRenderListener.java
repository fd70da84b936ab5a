package com.brivatia.sunlogin.manager.encode.listener;

public interface OnRenderListener {
    /**
     * Asks for one more frame to be drawn, e.g. after the decoder produced a new picture.
     */
    void onRender();
}
