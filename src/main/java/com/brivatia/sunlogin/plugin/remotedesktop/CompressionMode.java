/*
 * Image compression format ids; CompressionBuild sends ID_IMAGE_H264 for work and entertainment
 * modes.
 */
package com.brivatia.sunlogin.plugin.remotedesktop;

public interface CompressionMode {
    // 图像压缩编号
    public static final int ID_IMAGE_ZIP = 8;
    public static final int ID_IMAGE_H264 = 9;
    public static final int ID_IMAGE_VPX = 10;
}
