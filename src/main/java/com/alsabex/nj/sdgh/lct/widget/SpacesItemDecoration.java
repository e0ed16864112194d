/*
 * Adds a fixed gap of space pixels below every RecyclerView item by setting only the bottom offset
 * of each item's rectangle, so no gap is added above or beside items.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 条目间距
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    /**
     * @param space 条目之间的间距（像素）
     */
    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
