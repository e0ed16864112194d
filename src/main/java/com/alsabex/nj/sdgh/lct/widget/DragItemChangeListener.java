/*
 * Callback receiving an item position and an integer state when a drag item changes.
 */
package com.alsabex.nj.sdgh.lct.widget;

/**
 * @packName com.alsabex.nj.sdgh.lct.widget
 */
public interface DragItemChangeListener {
    void onDragItemChange(int position, int state);
}
