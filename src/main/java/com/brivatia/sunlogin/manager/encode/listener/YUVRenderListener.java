package com.brivatia.sunlogin.manager.encode.listener;

/**
 * Decoder callbacks from the native plugin; they arrive on the native thread.
 */
public interface YUVRenderListener {
    /**
     * Passes one compressed frame of dataSize bytes to the hardware decoder.
     */
    void decodeFrame(int dataSize, byte[] frame);

    /**
     * Reports the visible size of the decoded frames.
     */
    void decodeFrameSize(int width, int height);

    /**
     * Asks for a hardware decoder of the given size and media type; csd0 and csd1 are the codec
     * specific data (SPS and PPS for H.264).
     */
    void initMediaCodec(int videoWidth, int videoHeight, byte[] csd0, byte[] csd1, String mediaType);

    /**
     * Delivers one software-decoded I420 frame: Y is width*height bytes, U and V are
     * (width/2)*(height/2) bytes each.
     */
    void onRenderYUV(int width, int height, byte[] yData, byte[] uData, byte[] vData, boolean nativeRender);

    /**
     * Reports the decoder's aligned (padded) frame size.
     */
    void outputFormatChange(int alignmentWidth, int alignmentHeight);

    /**
     * Tells whether frames are drawn as they are (true) or through the color inversion filter.
     */
    void useNativeRenderFilter(boolean useNative);
}
