/*
 * Caches a row's child views by view id in a SparseArray, so binding a row does not have to look
 * views up again; get casts to whatever type the caller expects.
 */
package com.alsabex.nj.toolutils.adapter.common;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用列表项的控件缓存，以控件id保存列表项中的控件
 */
public class CommonViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    /**
     * 保存控件
     */
    public void set(int id, View view) {
        views.put(id, view);
    }

    /**
     * 取出控件，没有保存时返回null
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V get(int id) {
        // The cast is unchecked, so a wrong type fails only where the caller uses the result.
        return (V) views.get(id);
    }
}
