package com.lanrolor.master.control.vo;

/**
 * @功能描述 : SDCard信息
 */

public class SDCardEntity {
    /** SD卡路径信息 */
    public String sdPath;

    /** SD卡是否内外置 */
    public boolean isOutSD;
}
