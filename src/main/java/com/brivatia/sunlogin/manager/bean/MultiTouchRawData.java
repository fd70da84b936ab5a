/*
 * Holds a list of touch items together with their count.
 */
package com.brivatia.sunlogin.manager.bean;

import java.util.List;

public class MultiTouchRawData {

    private int count;
    private List<MultiTouchItem> item;

    public int getCount() {
        return count;
    }

    public List<MultiTouchItem> getItem() {
        return item;
    }

    public void setItem(List<MultiTouchItem> item) {
        // count follows item.size() only here; a null list clears item but keeps the previous
        // count, which is 0 on a new object.
        this.item = item;
        if (item != null)
            this.count = item.size();
    }

    public int jniGetCount() {
        return getCount();
    }

    public List<MultiTouchItem> jniGetItem() {
        return getItem();
    }
}
