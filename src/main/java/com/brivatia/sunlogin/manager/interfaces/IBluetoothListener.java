/*
 * A single query asking whether a Bluetooth keyboard is currently connected.
 */
package com.brivatia.sunlogin.manager.interfaces;

public interface IBluetoothListener {

    boolean isConnectedBluetoothKeyboard();

}
