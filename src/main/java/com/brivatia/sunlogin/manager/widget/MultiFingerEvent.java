/*
 * Converts Android touch events into lists of PointItem and passes each non-empty list to a
 * MultiEventListener. onTouchEvent maps the masked action to this class's UP/DOWN/MOVE codes, and
 * on a down caches the pointer in idMap with the next track number and its position. wrapRawData
 * reports every pointer found in idMap, tags the pointer that caused the event with the action and
 * the others as moves, and drops moves within the slop. A final ACTION_UP clears idMap and
 * restarts track numbering.
 */
package com.brivatia.sunlogin.manager.widget;

import android.view.MotionEvent;

import com.brivatia.sunlogin.manager.bean.CachePointer;
import com.brivatia.sunlogin.manager.bean.PointItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiFingerEvent {

    public static final int ACTION_UP = 0;
    public static final int ACTION_DOWN = 1;
    public static final int ACTION_MOVE = 2;
    /**
     * Raw pixels, not scaled for density; a move counts only when x or y changes by more than 16.
     */
    private static final int TOUCH_SLOP = 16;

    /**
     * Next track number to hand out; two fingers in one gesture get 0 and 1.
     */
    private int trackId = 0;

    private final MultiEventListener multiEventListener;

    /**
     * Pointer id to track number and last reported position; entries leave only when the final
     * ACTION_UP clears the map.
     */
    private final Map<Integer, CachePointer> idMap = new HashMap<>();

    public MultiFingerEvent(MultiEventListener listener) {
        this.multiEventListener = listener;
    }

    private boolean isMove(float oldX, float oldY, float nowX, float nowY) {
        float dx = Math.abs(nowX - oldX);
        float dy = Math.abs(nowY - oldY);
        return dx > TOUCH_SLOP || dy > TOUCH_SLOP;
    }

    /**
     * Returns null for a move within the slop so nothing is sent. The cache updates only when a
     * move is reported, so slow drags build up: cached x 100, x 110 is dropped, x 120 is sent and
     * becomes the new base.
     */
    private List<PointItem> wrapRawData(int action, MotionEvent event, int pointerId) {
        List<PointItem> pointList = new ArrayList<>();
        if(action == ACTION_MOVE){
            CachePointer pointer = idMap.get(pointerId);
            float px = event.getX();
            float py = event.getY();
            if(!isMove(pointer.getPx(), pointer.getPy(), px, py)){
                return null;
            }
            pointer.setPx(px);
            pointer.setPy(py);
            idMap.put(pointerId, pointer);
        }
        int pointerCount = event.getPointerCount();
        for (int index = 0; index < pointerCount; index++) {
            int pointId = event.getPointerId(index);
            float x = event.getX(index);
            float y = event.getY(index);
            CachePointer pointer = idMap.get(pointId);
            if(pointer != null){
                int finger = pointer.getTrackId();
                pointList.add(new PointItem(x, y, finger, (pointId == pointerId) ? action : ACTION_MOVE));
            }
        }
        return pointList;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int sourceAction = event.getActionMasked();
        // For ACTION_MOVE the action index is 0, so this is the id of the first pointer.
        int pointerId = event.getPointerId(event.getActionIndex());
        int action = -1;
        switch (sourceAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                action = ACTION_DOWN;
                idMap.put(pointerId, new CachePointer(trackId++, event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                action = ACTION_UP;
                break;
            case MotionEvent.ACTION_MOVE:
                action = ACTION_MOVE;
                break;
        }

        if (action != -1) {
            List<PointItem> pointList = wrapRawData(action, event, pointerId);
            if(pointList != null && pointList.size() > 0 && multiEventListener != null){
                multiEventListener.onMultiEvent(pointList);
            }
        }
        // Runs after the listener call so the lifting finger is still in idMap and goes out as
        // ACTION_UP before the reset.
        if(sourceAction == MotionEvent.ACTION_UP){
            idMap.clear();
            trackId = 0;
        }
        return true;
    }

    public interface MultiEventListener{

        void onMultiEvent(List<PointItem> pointList);
    }
}
