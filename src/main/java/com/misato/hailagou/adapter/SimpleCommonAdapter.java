/*
 * A list adapter where subclasses supply the row layout and bind each row. getView inflates a
 * layout only when ListView offers no view to recycle. It stores a CommonViewHolder as that view's
 * tag and reuses it later. setListData holds the given list by reference and swaps null for an
 * empty list, so getCount never sees null.
 */
package com.misato.hailagou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter without paging: the rows are the items of datas, each inflated from getItemLayout.
 */
public abstract class SimpleCommonAdapter<T> extends BaseAdapter {

    protected Context mContext;

    /**
     * Starts empty, so an adapter with no data set shows no rows.
     */
    protected List<T> datas = new ArrayList<>();

    public SimpleCommonAdapter(Context context) {
        this.mContext = context;
    }

    public abstract int getItemLayout();

    public abstract void onBindViewHolder(CommonViewHolder vh, int position);

    /**
     * Shows the given list itself, so later changes to it show after notifyDataSetChanged.
     */
    public void setListData(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    /**
     * Same as setListData under another name.
     */
    public void setCount(List<T> datas) {
        setListData(datas);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder vh;
        if (convertView == null) {
            // Inflating with the parent and false takes layout params from the parent without
            // attaching the view; ListView attaches it.
            convertView = LayoutInflater.from(mContext).inflate(getItemLayout(), parent, false);
            vh = new CommonViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            // Every view this adapter creates carries a holder tag, so the cast holds for recycled
            // views.
            vh = (CommonViewHolder) convertView.getTag();
        }
        onBindViewHolder(vh, position);
        return convertView;
    }
}
