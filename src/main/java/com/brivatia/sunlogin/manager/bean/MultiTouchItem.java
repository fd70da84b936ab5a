package com.brivatia.sunlogin.manager.bean;

/**
 * One touch point sent to the remote, in desktop pixels.
 */
public class MultiTouchItem {
    /**
     * The fields have no setters, so an item never changes after construction.
     */
    private int x;
    private int y;
    private int eventId;
    private int state;

    /**
     * Values are stored as given; no range is checked here.
     */
    public MultiTouchItem(int x, int y, int eventId, int state) {
        this.x = x;
        this.y = y;
        this.eventId = eventId;
        this.state = state;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getEventId() {
        return eventId;
    }

    public int getState() {
        return state;
    }
}
