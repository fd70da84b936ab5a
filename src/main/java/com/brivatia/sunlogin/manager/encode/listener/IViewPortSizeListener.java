package com.brivatia.sunlogin.manager.encode.listener;

public interface IViewPortSizeListener {
    /**
     * Reports GL_MAX_VIEWPORT_DIMS, the largest viewport the GL implementation can draw.
     */
    void updateMaxGlViewPortSize(int width, int height);
}
