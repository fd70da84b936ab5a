/*
 * Picks and applies remote-desktop compression modes and frame rates through a RemoteDesktopJni
 * plugin. getCompressMode turns the plugin's config bits and codec support into a mode,
 * getCompressModeFilter narrows it to what the plugin supports, and setCompressMode sends the
 * matching preset through setCompressionParam. The static currentMode keeps the last mode set so
 * resetMode can resend settings for it.
 */
package com.brivatia.sunlogin.plugin.remotedesktop;

import com.brivatia.sunlogin.manager.DesktopPluginManager;

public class CompressionBuild {

    /**
     * Quality given to NormalCompressBuild in the work and entertainment cases of setCompressMode.
     */
    private static final int COMPRESS = 15;
    /**
     * Written by setCompressMode and setCompressDesktopMode and read by resetMode; being static,
     * it is shared across all plugins in the process.
     */
    public static int currentMode;

    /**
     * A reported maximum of zero or less sends the requested rate unchanged through setDesktopFps;
     * otherwise the rate is clamped and sent through setRemoteFps, e.g. 60 requested with a
     * maximum of 30 sends 30. The plugin must not be null.
     */
    public static void buildMaxFPS(RemoteDesktopJni plugin,int fps) {
        int maxFps = plugin.getMaxSupportFps();
        if (maxFps <= 0) {
            plugin.setDesktopFps(fps);
        } else {
            plugin.setRemoteFps(Math.min(fps,maxFps),true);
        }
    }

    /**
     * Neither mgr nor the plugin it returns is checked here or in the overload above, so both must
     * be non-null.
     */
    public static void buildMaxFPS(DesktopPluginManager mgr,int fps) {
        RemoteDesktopJni desktopPlugin = mgr.getDesktopPlugin();
        buildMaxFPS(desktopPlugin,fps);
    }

    /**
     * Bits are tested in the order work, high, colour, quick, entertainment, and the first set bit
     * decides. E.g. config 512|65536 matches work, giving MODE_EQUILIBRIUM with VPX or MODE_WORK
     * without, and the high bit is ignored. With no bit set, VPX gives MODE_EQUILIBRIUM, else
     * MODE_ENT.
     */
    private static int getCompressMode(RemoteDesktopJni plugin) {
        if (plugin == null) {
            return CompressionModeConfig.MODE_ENT;
        }
        int config = plugin.getCompressionConfig();
        if ((config & CompressionModeConfig.CONFIG_NEW_WORK_MODE) != 0) {
            if (plugin.isSupportVpx()){
                return CompressionModeConfig.MODE_EQUILIBRIUM;
            }
            return CompressionModeConfig.MODE_WORK;
        } else if ((config & CompressionModeConfig.CONFIG_NEW_HIGH_MODE) != 0) {
            return CompressionModeConfig.MODE_HD;
        } else if ((config & CompressionModeConfig.CONFIG_NEW_COLOR_MODE) != 0) {
            return CompressionModeConfig.MODE_HD;
        } else if ((config & CompressionModeConfig.CONFIG_NEW_QUICK_MODE) != 0) {
            return CompressionModeConfig.MODE_SPEED;
        } else if ((config & CompressionModeConfig.CONFIG_ENTERTAINMENT_MODE) != 0) {
            if (plugin.isSupportVpx()){
                return CompressionModeConfig.MODE_SMOOTH;
            }
            return CompressionModeConfig.MODE_ENT;
        } else if (plugin.isSupportVpx()) {
            return CompressionModeConfig.MODE_EQUILIBRIUM;
        } else {
            return CompressionModeConfig.MODE_ENT;
        }
    }

    /**
     * 获取 过滤无效模式后 压缩模式
     * @return
     */
    public static int getCompressModeFilter(DesktopPluginManager mgr) {
        RemoteDesktopJni desktopPlugin = mgr.getDesktopPlugin();
        return getCompressModeFilter(desktopPlugin);
    }

    /**
     * 获取 过滤无效模式后 压缩模式
     */
    public static int getCompressModeFilter(RemoteDesktopJni plugin) {
        // With no plugin there is nothing to filter: getCompressMode's MODE_ENT is returned.
        int mode = getCompressMode(plugin);
        if (plugin == null) {
            return mode;
        }
        // With VPX and limit mode, balanced and HD both become HD if the new HD mode is supported,
        // else MODE_SMOOTH; the value 1 is kept or becomes MODE_SMOOTH on the same test.
        if (plugin.isSupportVpx() && plugin.useLimitMode()) {
            if (mode == CompressionModeConfig.MODE_EQUILIBRIUM || mode == CompressionModeConfig.MODE_HD) {
                if (plugin.isSupportNewHDMode()) {
                    return CompressionModeConfig.MODE_HD;
                }
                return CompressionModeConfig.MODE_SMOOTH;
            } else if (mode == 1) {
                if (plugin.isSupportNewHDMode()) {
                    return 1;
                }
                return CompressionModeConfig.MODE_SMOOTH;
            } else {
                return mode;
            }
        } else {
            // Only balanced and HD are downgraded here, and only when their new variant is
            // unsupported. With VPX, balanced becomes smooth, and HD becomes balanced or smooth
            // depending on balance support; without VPX, both fall to MODE_ENT at the end. E.g. HD
            // with VPX and neither new mode gives MODE_SMOOTH.
            if (mode == CompressionModeConfig.MODE_EQUILIBRIUM
                    && !plugin.isSupportNewBalanceMode()) {
                if (plugin.isSupportVpx()) {
                    return CompressionModeConfig.MODE_SMOOTH;
                }
            } else if (mode == CompressionModeConfig.MODE_HD
                    && !plugin.isSupportNewHDMode()) {
                if (plugin.isSupportVpx()) {
                    if (plugin.isSupportNewBalanceMode()) {
                        return CompressionModeConfig.MODE_EQUILIBRIUM;
                    } else {
                        return CompressionModeConfig.MODE_SMOOTH;
                    }
                }
            } else {
                return mode;
            }
        }

        return CompressionModeConfig.MODE_ENT;
    }
    /**
     * 判断是否支持切换压缩模式
     */
    public static boolean isSupportModeChange(RemoteDesktopJni plugin) {
        if (plugin == null){
            return false;
        }
        // True only if the plugin reports VPX or H.264 support.
        return plugin.isSupportVpx()
                || plugin.isSupportH264();
    }


    /**
     * CrfConfig takes min, default, max, so speed gives 35 to 40 defaulting to 38 and balance
     * fixes all three at 35; any other mode, MODE_QUANTITY included, gives 22 to 32 defaulting to
     * 30.
     */
    private static CrfConfig getCrfConfig(int mode) {
        if (mode == CompressionModeConfig.REMOTE_CRF_MODE.MODE_SPEED) {
            return new CrfConfig(35, 38, 40);
        } else if (mode == CompressionModeConfig.REMOTE_CRF_MODE.MODE_BALANCE) {
            return new CrfConfig(35, 35, 35);
        } else { //default use quantity mode
            return new CrfConfig(22, 30, 32);
        }
    }

    public static boolean supportSetRemoteCrf(RemoteDesktopJni plugin) {
        if (plugin != null) {
            return plugin.supportSetDesktopQuantity();
        }
        return false;
    }

    public static void setRemoteCrfMode(int mode, RemoteDesktopJni plugin) {
        CrfConfig config = getCrfConfig(mode);
        if (plugin != null) {
            // setDesktopQuantity takes min, max, default, so the getters put CrfConfig's values
            // into that order.
            plugin.setDesktopQuantity(config.getMinCrf(), config.getMaxCrf(), config.getDefaultCrf());
        }
    }

    /**
     * 恢复当前压缩模式的设置参数
     */
    public static void resetMode(RemoteDesktopJni plugin){
        if (plugin == null){
            return;
        }
        // Smooth resends the new HD preset and HD the H.264 entertainment preset; smooth and the
        // value 1 are resent only when the new HD mode is supported. Every other mode is replayed
        // through setCompressMode.
        if (currentMode == CompressionModeConfig.MODE_SMOOTH) {
            //不支持的版本不修改
            if (plugin.isSupportNewHDMode()) {
                plugin.setCompressionParam(CompressionModeParam.generateNewHD());
            }
        }else if (currentMode == CompressionModeConfig.MODE_HD){
            plugin.setCompressionParam(CompressionModeParam.generateEntertainment());
        }else if (currentMode == 1){
            //不支持的版本不修改
            if (plugin.isSupportNewHDMode()) {
                plugin.setCompressionParam(CompressionModeParam.generateSpeed());
            }
        } else {
            setCompressMode(currentMode, plugin);
        }
    }

    /**
     * 设置 压缩 模式
     *
     * @param mode
     * @param mgr
     */
    public static void setCompressMode(int mode, DesktopPluginManager mgr) {
        setCompressMode(mode, mgr, CompressionModeConfig.REMOTE_FPS.FPS_30);
    }

    /**
     * 设置 压缩 模式
     *
     * @param mode
     * @param mgr
     */
    public static void setCompressMode(int mode, DesktopPluginManager mgr, int fps) {
        RemoteDesktopJni desktopPlugin = mgr.getDesktopPlugin();
        if (desktopPlugin == null) {
            return;
        }
        // Without a plugin, nothing changes, not even currentMode; with one, the mode is applied
        // before the frame rate.
        currentMode = mode;
        //压缩模式
        setCompressMode(mode, desktopPlugin);
        //设置帧率
        buildMaxFPS(desktopPlugin, fps);
    }

    /**
     * 设置压缩模式
     *
     * @param mode 压缩模式
     * @param jni  通信类
     */
    public static void setCompressMode(int mode, RemoteDesktopJni jni) {
        if (jni == null) {
            return;
        }
        currentMode = mode;
        // currentMode is already stored, so a mode with no case, such as MODE_NEW_HD, changes it
        // but sends nothing.
        switch (mode) {
            case CompressionModeConfig.MODE_SMOOTH:
                jni.setCompressionParam(CompressionModeParam.generateEntertainment());
                break;
            case CompressionModeConfig.MODE_WORK:
                NormalCompressBuild workBuild = new NormalCompressBuild();
                // Work and entertainment send a NormalCompressBuild with format 9 and quality
                // COMPRESS rather than a parameter string; only the flag differs.
                jni.setCompressionParam(workBuild.setFlag(NormalCompressBuild.FLAG_WORK)
                        .setFormat(CompressionMode.ID_IMAGE_H264)
                        .setQuality(COMPRESS));
                break;
            case CompressionModeConfig.MODE_ENT:
                NormalCompressBuild entBuild = new NormalCompressBuild();
                jni.setCompressionParam(entBuild.setFlag(NormalCompressBuild.FLAG_ENT)
                        .setFormat(CompressionMode.ID_IMAGE_H264)
                        .setQuality(COMPRESS));
                break;
            case CompressionModeConfig.MODE_EQUILIBRIUM:
                jni.setCompressionParam(CompressionModeParam.generateBalance());
                break;
            case CompressionModeConfig.MODE_HD:
                jni.setCompressionParam(CompressionModeParam.generateNewHD());
                break;
            case CompressionModeConfig.MODE_SPEED:
                // Plugins with the new HD mode get the VP9 I400 preset, others the VP8 one.
                if (jni.isSupportNewHDMode()) {
                    jni.setCompressionParam(CompressionModeParam.generateVP9Speed());
                } else {
                    jni.setCompressionParam(CompressionModeParam.generateSpeed());
                }
                break;
            default:
                break;
        }
    }

    public static void setCompressDesktopMode(RemoteDesktopJni plugin) {
        int mode = getCompressModeFilter(plugin);
        currentMode = mode;
        int desktopMode = CompressionModeConfig.DESKTOP_CONTROL_MODE.ENT_MODE;
        // Balanced maps to 2, the value 1 to 4 and HD to 5; any other filtered mode keeps 1, e.g.
        // MODE_SMOOTH sends 1. currentMode is updated even when plugin is null.
        switch (mode) {
            case CompressionModeConfig.MODE_EQUILIBRIUM:
                desktopMode = CompressionModeConfig.DESKTOP_CONTROL_MODE.ENT_EQUILIBRIUM;
                break;
            case 1:
                desktopMode = CompressionModeConfig.DESKTOP_CONTROL_MODE.ENT_SPEED;
                break;
            case CompressionModeConfig.MODE_HD:
                desktopMode = CompressionModeConfig.DESKTOP_CONTROL_MODE.ENT_HD;
                break;
        }
        if (plugin != null) {
            plugin.setRemoteDesktopMode(desktopMode);
        }
    }
}
