/*
 * Mutable holder for one pointer position keyed by a track ID.
 */
package com.brivatia.sunlogin.manager.bean;

public class CachePointer {

    private float px;
    private float py;
    private int trackId;

    public float getPx() {
        return px;
    }

    public void setPx(float px) {
        this.px = px;
    }

    public float getPy() {
        return py;
    }

    public void setPy(float py) {
        this.py = py;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    /**
     * Argument order is trackId first, then px and py; all three can be changed later through
     * setters.
     */
    public CachePointer(int trackId, float px, float py) {
        this.trackId = trackId;
        this.px = px;
        this.py = py;
    }
}
