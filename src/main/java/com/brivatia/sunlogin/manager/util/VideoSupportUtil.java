/*
 * Queries the device's regular media codec list for video decoders, either to test one MIME type
 * or to pack several formats into a capability bit mask. Both methods build the list on each call
 * and skip encoders.
 */
package com.brivatia.sunlogin.manager.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.brivatia.commonutils.utils.LogUtil;

public class VideoSupportUtil {

    private static final java.lang.String TAG = "VideoSupportUtil";

    /**
     * 判断是否支持播放输入和输出的MIME类型
     */
    public static boolean isSupportCodec(String codecName) {
        boolean supportVideo = false;
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        LogUtil.i(TAG, "codecName>>> " + codecName);
        for (MediaCodecInfo ci : mediaCodecList.getCodecInfos()) {
            if (ci.isEncoder()) {
                continue;
            }
            String[] types = ci.getSupportedTypes();
            for (String type : types) {
                if (!TextUtils.isEmpty(type) && type.equals(codecName)) {
                    supportVideo = true;
                    break;
                }
            }
            if (supportVideo) {
                break;
            }
        }
        return supportVideo;
    }


    /**
     * Sets bit 0 (value 1) for an AVC decoder, bit 3 (8) for VP8 and bit 4 (16) for HEVC. A device
     * with AVC and HEVC decoders gives 1 | 16 = 17.
     */
    public static int supportCodecFunc() {
        int supportedCodec = 0;
        int supportH264 = 0;
        int supportVp8 = 0;
        int supportH265 = 0;
        int supportVp9 = 0;
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        // Flags collect across all decoders, so one decoder per format is enough, and repeated
        // hits leave a flag at 1.
        for (MediaCodecInfo ci : mediaCodecList.getCodecInfos()) {
            if (ci.isEncoder()) {
                continue;
            }
            String[] types = ci.getSupportedTypes();
            for (String mime : types) {
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
                    supportH264 = 1;
                } else if (MediaFormat.MIMETYPE_VIDEO_VP8.equals(mime)) {
                    supportVp8 = 1;
                } else if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime)) {
                    supportH265 = 1;
                } else if (MediaFormat.MIMETYPE_VIDEO_VP9.equals(mime)) {
                    supportVp9 = 1;
                }
            }
        }

        // supportH264 is already 0 or 1, so OR-ing it in sets bit 0 directly.
        supportedCodec |= supportH264;
        if (supportVp8 != 0) {
            supportedCodec |= 1 << 3;
        }
        if (supportH265 != 0) {
            supportedCodec |= 1 << 4;
        }


        return supportedCodec;
    }
}
