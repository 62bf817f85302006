package com.misato.hailagou.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * A paged list adapter whose rows need no holder of their own.
 */
public abstract class SimpleRefreshAdapter<MODEL> extends RefreshByNumbBaseAdapter<MODEL, CommonViewHolder> {

    public SimpleRefreshAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    @Override
    public CommonViewHolder onCreateViewHolder(View convertView) {
        return new CommonViewHolder(convertView);
    }
}
