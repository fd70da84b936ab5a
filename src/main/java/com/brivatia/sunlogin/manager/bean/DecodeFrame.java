/*
 * Holds one frame's byte array with a separately given size.
 */
package com.brivatia.sunlogin.manager.bean;

import java.util.Arrays;

public class DecodeFrame {
    /**
     * Not derived from data.length; the constructor stores whatever value it is given.
     */
    private int dataSize;
    private byte[] data;

    @Override
    public String toString() {
        // Prints every byte, so large frames make very long strings.
        return "DecodeFrame{" +
                "dataSize=" + dataSize +
                ", data=" + Arrays.toString(data) +
                '}';
    }

    public DecodeFrame(int dataSize, byte[] data) {
        this.dataSize = dataSize;
        this.data = data;
    }

    /**
     * Returns the stored array itself, so changes by the caller show in this object.
     */
    public byte[] getData() {
        return data;
    }

    public int getDataSize() {
        return dataSize;
    }
}
