/*
 * Base for list adapters that keep rows in a list. The constructor caches the inflater and the
 * subclass's item layout. setListData replaces the list and its cached size, and getCount, getItem
 * and isLastPositon read them.
 */
package com.drabera.hnacommon.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base: the context, inflater, item layout and list data.
 */
public abstract class BaseAdapter<MODEL> extends android.widget.BaseAdapter {

    protected Context mContext;
    protected LayoutInflater layoutInflater;
    protected int itemLayout;
    protected List<MODEL> listData = new ArrayList<>();
    /**
     * Updated only by setListData, so rows added straight to the list returned by getListData are
     * not counted until setListData runs again.
     */
    protected int count;

    public BaseAdapter(Context context) {
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
        // getItemLayout runs before subclass field initialisers, so it must not depend on subclass
        // fields.
        this.itemLayout = getItemLayout();
    }

    public abstract int getItemLayout();

    public List<MODEL> getListData() {
        return listData;
    }

    /**
     * A null list shows no rows.
     */
    public void setListData(List<MODEL> listData) {
        this.listData = listData == null ? new ArrayList<MODEL>() : listData;
        this.count = this.listData.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public MODEL getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isLastPositon(int position) {
        return position == count - 1;
    }
}
