package com.brivatia.sunlogin.manager.encode.listener;

public interface IDecodeFrameSizeListener {
    /**
     * Reports the visible (cropped) size of the decoded frames.
     */
    void decodeFrameSize(int width, int height);
}
