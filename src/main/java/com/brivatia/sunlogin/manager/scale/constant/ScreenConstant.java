/*
 * Constants shared by screen scaling, text input and media decoding: a density value, input-type
 * codes, IME options, three ordered scale levels, and a decode-type key with three mode codes.
 */
package com.brivatia.sunlogin.manager.scale.constant;

import android.view.inputmethod.EditorInfo;

public interface ScreenConstant {
    float COMPUTER_DENSITY = 80f;
    int INPUT_TYPE_TEXT = 1;
    int INPUT_TYPE_INTERCEPT_CHINESE = 524433;
    boolean SCALE_LOG_DEBUG = false;
    /**
     * The bitwise OR keeps both flags: no full-screen extract editor, and the enter key reports no
     * action.
     */
    int INPUT_IM_OPTIONS = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE;

    interface ScaleMode {
        int SCALE_MIN = 1;
        int SCALE_MID = 2;
        int SCALE_MAX = 3;
    }

    String MEDIA_CODEC_DECODE_TYPE = "MEDIA_CODEC_DECODE_TYPE";
    int MEDIA_CODEC_SOFT_DECODE = 1;
    int MEDIA_CODEC_HARDWIRED_DECODE_SYNC = 2;
    int MEDIA_CODEC_HARDWIRED_DECODE_ASYNC = 3;

}
