/*
 * Constants for compression code. CONFIG_* are single-bit masks tested against the plugin's
 * compression config, MODE_* name the modes CompressionBuild picks and applies, and the nested
 * groups hold desktop-control codes, frame rates and CRF presets.
 */
package com.brivatia.sunlogin.plugin.remotedesktop;

public interface CompressionModeConfig {
    //更新 效果模式
    int CONFIG_NEW_HIGH_MODE = 65536;
    //更新 极速模式
    int CONFIG_NEW_QUICK_MODE = 131072;
    //更新 彩色模式
    int CONFIG_NEW_COLOR_MODE = 16777216;
    //服务端 娱乐模式开关
    int CONFIG_ENTERTAINMENT_MODE = 262144;
    //服务端 办公模式开关
    int CONFIG_NEW_WORK_MODE = 512;
   /**
     *  效果模式
     */
    int MODE_ENT = 15;
   /**
     * 办公模式
     */
    int MODE_WORK = 14;
   /**
     * 极速模式
     */
    int MODE_SPEED = 10;
    /**
     *流畅模式
     */
    int MODE_SMOOTH = 11;
    /**
     *平衡模式
     */
    int MODE_EQUILIBRIUM = 12;
    /**
     *高清模式
     */
    int MODE_HD = 13;
    int MODE_NEW_HD = 16;

    /**
     * Sent through setRemoteDesktopMode; setCompressDesktopMode falls back to ENT_MODE.
     */
    interface DESKTOP_CONTROL_MODE {
        int ENT_MODE = 1;
        int ENT_EQUILIBRIUM = 2;
        int ENT_SPEED = 4;
        int ENT_HD = 5;
    }

    interface REMOTE_FPS {
        int FPS_15 = 15;
        int FPS_20 = 20;
        int FPS_30 = 30;
        int FPS_60 = 60;
    }

    /**
     * 动态画质模式
     */
    interface REMOTE_CRF_MODE {
        /**
         * Selects a CrfConfig in CompressionBuild.getCrfConfig, where MODE_QUANTITY takes the
         * default branch.
         */
        int MODE_SPEED = 1;
        int MODE_BALANCE = 2;
        int MODE_QUANTITY = 3;
    }
}
