package com.brivatia.sunlogin.jni;

/**
 * Marker of the listeners that a plugin reports its own events to.
 */
public interface IPluginListener {
}
