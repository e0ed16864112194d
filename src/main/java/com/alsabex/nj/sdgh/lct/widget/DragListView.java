/*
 * Lets a row be reordered by dragging a handle view inside it. onInterceptTouchEvent starts a drag
 * only on a press inside the handle, and only when a listener is set. It then claims the gesture
 * so that later events reach onTouchEvent, where the target row follows the finger. On release the
 * source and target positions are reported to the listener; the list does not move any rows
 * itself.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 可拖动排序的列表：按住列表项中的拖动区域移到另一行，松开时通知 onDragItemChange(原位置, 新位置)
 */
public class DragListView extends ListView {

    private int dragImageSourceId;
    private DragItemChangeListener dragItemChangeListener;
    /**
     * 拖动的列表项位置，没有拖动时为 INVALID_POSITION
     */
    private int dragSrcPosition = INVALID_POSITION;
    /**
     * The last row the finger was over. It keeps this value while the finger is between rows or
     * outside them.
     */
    private int dragPosition = INVALID_POSITION;
    private View dragView;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 列表项中拖动区域的控件id
     */
    public void setDragImageSourceId(int dragImageSourceId) {
        this.dragImageSourceId = dragImageSourceId;
    }

    public void setDragItemChangeListener(DragItemChangeListener dragItemChangeListener) {
        this.dragItemChangeListener = dragItemChangeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dragItemChangeListener != null) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION) {
                // pointToPosition returns an adapter position, while getChildAt takes an index
                // among the visible children, hence the subtraction.
                View item = getChildAt(position - getFirstVisiblePosition());
                View handle = item.findViewById(dragImageSourceId);
                // Converts the touch to the row's own coordinates. For example, a touch at y 250
                // on a row whose top is 200 gives 50, which is then checked against the handle's
                // bounds.
                int x = (int) ev.getX() - item.getLeft();
                int y = (int) ev.getY() - item.getTop();
                if (handle != null && x >= handle.getLeft() && x < handle.getRight()
                        && y >= handle.getTop() && y < handle.getBottom()) {
                    dragSrcPosition = position;
                    dragPosition = position;
                    dragView = item;
                    dragView.setAlpha(0.5f);
                    // Returning true intercepts the gesture, so the rest of it goes to
                    // onTouchEvent instead of to the row's children.
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no drag in progress, normal list touch handling such as scrolling applies.
        if (dragSrcPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION) {
                    dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both values are copied first, because stopDrag resets both fields to
                // INVALID_POSITION.
                int src = dragSrcPosition;
                int dst = dragPosition;
                stopDrag();
                // Dropping a row back on its starting position sends no callback.
                if (src != dst) {
                    dragItemChangeListener.onDragItemChange(src, dst);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        // Consumes every event during a drag so the list does not scroll.
        return true;
    }

    /**
     * 结束拖动（不改变顺序）
     */
    public void stopDrag() {
        if (dragView != null) {
            dragView.setAlpha(1f);
            dragView = null;
        }
        dragSrcPosition = INVALID_POSITION;
        dragPosition = INVALID_POSITION;
    }
}
