/*
 * Immutable touch point: x and y coordinates with an event ID and a state, all fixed by the
 * constructor since there are no setters.
 */
package com.brivatia.sunlogin.manager.bean;

public class PointItem {
    private float x;
    private float y;
    private int eventId;
    private int state;

    public int getEventId() {
        return eventId;
    }

    public int getState() {
        return state;
    }

    public PointItem(float x, float y, int eventId, int state) {
        this.x = x;
        this.y = y;
        this.eventId = eventId;
        this.state = state;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
