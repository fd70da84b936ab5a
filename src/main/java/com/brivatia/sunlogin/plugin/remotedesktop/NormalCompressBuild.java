/*
 * Chainable holder of a compression flag, format id and quality. Each setter returns this, so
 * CompressionBuild builds one in a single expression. FLAG_ENT (0) and FLAG_WORK (1) are the flag
 * values, and fields never set stay 0.
 */
package com.brivatia.sunlogin.plugin.remotedesktop;

public class NormalCompressBuild {
    public static final int FLAG_ENT=0;   //效果
    public static final int FLAG_WORK=1;   //办公

    private int flag;
    private int format;
    private int quality;

    public int getFlag() {
        return flag;
    }

    public int getFormat() {
        return format;
    }

    public int getQuality() {
        return quality;
    }

    public NormalCompressBuild setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    public NormalCompressBuild setFormat(int format) {
        this.format = format;
        return this;
    }

    public NormalCompressBuild setQuality(int quality) {
        this.quality = quality;
        return this;
    }
}
