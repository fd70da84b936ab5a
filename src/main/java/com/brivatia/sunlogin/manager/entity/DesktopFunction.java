package com.brivatia.sunlogin.manager.entity;

/**
 * Desktop settings that the remote session reads.
 */
public class DesktopFunction {
    /**
     * Orientation of the local screen.
     */
    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }
}
