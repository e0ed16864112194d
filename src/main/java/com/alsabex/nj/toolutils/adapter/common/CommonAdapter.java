/*
 * A generic ListView adapter over a List<T> that inflates one layout per row. For a fresh row,
 * getView inflates the layout, lets the subclass store its child views in a new CommonViewHolder
 * through setViewHolder, and tags the row with that holder. For a recycled row it takes the holder
 * back from the tag. In both cases setObject then binds the current item, so setObject has to set
 * every view it uses, because a recycled row still shows the previous item's values.
 */
package com.alsabex.nj.toolutils.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：列表项首次加载时调用setViewHolder保存控件，每次显示时调用setObject填充数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private List<T> listData;

    /**
     * 列表项布局
     */
    private int layoutId;

    private final LayoutInflater inflater;

    public CommonAdapter(Context context, List<T> listData, int layoutId) {
        this.listData = listData;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 设置列表数据，之后需调用notifyDataSetChanged刷新
     */
    public void setListData(List<T> listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T obj = listData.get(position);
        CommonViewHolder holder;
        if (convertView == null) {
            // Passing parent with false gives the row the parent's layout parameters without
            // attaching it; the ListView adds the returned view itself.
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new CommonViewHolder();
            setViewHolder(convertView, obj, holder);
            convertView.setTag(holder);
        } else {
            // This is the holder stored when this row view was first inflated.
            holder = (CommonViewHolder) convertView.getTag();
        }
        setObject(convertView, obj, holder);
        return convertView;
    }

    /**
     * 列表项首次加载时保存控件
     */
    protected abstract void setViewHolder(View convertView, T obj, CommonViewHolder holder);

    /**
     * 填充列表项数据
     */
    protected abstract void setObject(View convertView, T obj, CommonViewHolder holder);
}
