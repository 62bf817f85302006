package com.misato.hailagou.adapter;

import android.view.View;

/**
 * Holds the row view; rows look their children up through itemView.
 */
public class CommonViewHolder {

    public final View itemView;

    public CommonViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
