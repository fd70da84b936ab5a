/*
 * Builds the codec parameter strings that CompressionBuild passes to setCompressionParam. Each
 * factory fills layer, encoding and format, the last two as enum ordinals, and generateParam
 * formats them. E.g. generateSpeed gives "layer=1;encoding=1;format=0;" and generateNewHD gives
 * "layer=1;encoding=2;format=1;".
 */
package com.brivatia.sunlogin.plugin.remotedesktop;

import java.util.Locale;

public class CompressionModeParam {
    private int layer;
    private int encoding;
    private int format;

    private CompressionModeParam(int layer, int encoding, int format) {
        this.layer = layer;
        this.encoding = encoding;
        this.format = format;
    }

    public static String generateSpeed() {
        return new CompressionModeParam(1, EncodeType.VP8.ordinal(), Format.FMT_I400.ordinal()).generateParam();
    }

    public static String generateVP9Speed() {
        return new CompressionModeParam(1, EncodeType.VP9.ordinal(), Format.FMT_I400.ordinal()).generateParam();
    }


    public static String generateBalance() {
        return new CompressionModeParam(1, EncodeType.VP8.ordinal(), Format.FMT_I420.ordinal()).generateParam();
    }

    public static String generateEntertainment() {
        return new CompressionModeParam(1, EncodeType.H264.ordinal(), Format.FMT_I420.ordinal()).generateParam();
    }

    public static String generateH265Entertainment() {
        return new CompressionModeParam(1, EncodeType.VPX_H265.ordinal(), Format.FMT_I420.ordinal()).generateParam();
    }

    /**
     * The only preset with layer 3, giving "layer=3;encoding=1;format=1;".
     */
    public static String generateHD() {
        return new CompressionModeParam(3, EncodeType.VP8.ordinal(), Format.FMT_I420.ordinal()).generateParam();
    }

    public static String generateNewHD() {
        return new CompressionModeParam(1, EncodeType.VP9.ordinal(), Format.FMT_I420.ordinal()).generateParam();
    }

    private String generateParam() {
        // Locale.US keeps the numbers in ASCII digits whatever the device locale.
        return String.format(Locale.US, "layer=%d;encoding=%d;format=%d;", layer, encoding, format);
    }

    /**
     * Ordinals are what gets sent, so inserting or reordering constants changes the strings: VP8
     * is 1, VP9 2, H264 3, VPX_H265 5.
     */
    public enum EncodeType {
        INVALID,
        VP8,
        VP9,
        H264,
        RAPID_ENC,
        VPX_H265,
        H264_ENC,
        H265_ENC,
        ENCODE_MAX
    }

    /**
     * Also sent by ordinal: FMT_I400 is 0 and FMT_I420 is 1.
     */
    public enum Format {
        FMT_I400,
        FMT_I420,
        FMT_I444,
        FMT_MAX
    }

    /**
     * Readable text only; the string sent to the plugin comes from generateParam.
     */
    @Override
    public String toString() {
        return "CompressionModeParam{" +
                "layer=" + layer +
                ", encoding=" + encoding +
                ", format=" + format +
                '}';
    }
}
