package com.brivatia.sunlogin.jni;

/**
 * Connection status of a plugin: 3 connected, 4 disconnected; error is the engine's code.
 */
public interface IConnectorListener {
    /**
     * Compare status with 3 and 4 directly; no named constants exist for them.
     */
    void onStatusChanged(int status, int error);
}
