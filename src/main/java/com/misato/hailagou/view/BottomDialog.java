/*
 * A Dialog subclass that inflates bottom_dialog once in its constructor and wires the cancel row
 * to dismiss. It pins the window to the bottom at full width with a transparent background. Each
 * show(items, listener) call clears the items container, refills it from bottom_dialog_item rows
 * and then shows the dialog. One instance can therefore be reused with different choices.
 */
package com.misato.hailagou.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misato.hailagou.R;

import java.util.List;

/**
 * A list of choices that rises from the bottom of the screen, with a cancel row below it.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bottom_dialog);
        findViewById(R.id.bottom_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        // getWindow can return null, so the layout is applied only when a window exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Shows items in order; a tap closes the dialog and passes the item's position on.
     */
    public void show(List<String> items, final OnItemClickListener listener) {
        LinearLayout itemsView = findViewById(R.id.bottom_dialog_items);
        // Without this, a second show call would append new rows below the previous ones.
        itemsView.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // The cast needs bottom_dialog_item's root view to be a TextView.
            TextView itemView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.bottom_dialog_item, itemsView, false);
            itemView.setText(items.get(i));
            // Each listener keeps its own copied index, e.g. the third row reports 2.
            final int position = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is already dismissed when the listener runs; with a null listener
                    // a tap just closes it.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            itemsView.addView(itemView);
        }
        show();
    }

    public interface OnItemClickListener {
        void onItemClick(int itemPosition);
    }
}
