package com.brivatia.sunlogin.manager.bean.desktop;

/**
 * A clipboard text and the time in ms at which it was recorded.
 */
public class ClipDataItemBean {
    private String text;
    private long time;

    /**
     * Both values are stored as given; neither a null text nor a negative time is rejected.
     */
    public ClipDataItemBean(String text, long time) {
        this.text = text;
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }
}
