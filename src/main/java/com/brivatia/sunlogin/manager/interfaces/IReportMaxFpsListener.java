/*
 * A single callback that receives a maximum frames-per-second value as an int.
 */
package com.brivatia.sunlogin.manager.interfaces;

public interface IReportMaxFpsListener {
    void onReportMaxFps(int maxFps);
}
