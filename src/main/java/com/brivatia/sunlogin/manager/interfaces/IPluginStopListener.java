/*
 * A single callback, with no arguments, invoked when a plugin stops.
 */
package com.brivatia.sunlogin.manager.interfaces;

public interface IPluginStopListener {

    void onPluginStop();
}
