/*
 * Mutable holder of a display's colour, height and width, set through plain setters.
 */
package com.brivatia.sunlogin.plugin.remotedesktop;

public class DSPSetting {
    private int mColor;
    private int mHeight;
    private int mWidth;

    public int getColor() {
        return mColor;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    /**
     * These private forwarders are not called by any code in this class, so they can only be
     * reached from outside through JNI or reflection; each just delegates to the public setter.
     */
    private void jniSetColor(int color)
    {
        setColor(color);
    }

    private void jniSetHeight(int height)
    {
        setHeight(height);
    }
    
    private void jniSetWidth(int width)
    {
        setWidth(width);
    }
}
