/*
 * Plain holder of storage flags and a path in public fields.
 */
package com.brivatia.sunlogin.manager.bean;

public class SDCardAttr {
    public boolean isBuildVersionQ;
    public boolean isOutSD;
    public String sdPath;
}
