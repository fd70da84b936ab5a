/*
 * Immutable min, default and max CRF values. The constructor takes them in min, default, max
 * order, and @IntRange only lets lint flag values outside 22 to 40; nothing is checked at run
 * time.
 */
package com.brivatia.sunlogin.plugin.remotedesktop;

import android.support.annotation.IntRange;

public class CrfConfig {
    private final int minCrf;
    private final int maxCrf;
    private final int defaultCrf;

    public CrfConfig(@IntRange(from = 22, to = 40) int minCrf, @IntRange(from = 22, to = 40) int defaultCrf, @IntRange(from = 22, to = 40) int maxCrf) {
        this.minCrf = minCrf;
        this.defaultCrf = defaultCrf;
        this.maxCrf = maxCrf;
    }

    public int getDefaultCrf() {
        return defaultCrf;
    }

    public int getMaxCrf() {
        return maxCrf;
    }

    public int getMinCrf() {
        return minCrf;
    }
}
