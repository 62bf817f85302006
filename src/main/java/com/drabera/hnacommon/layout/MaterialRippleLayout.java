package com.drabera.hnacommon.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Clickable container that shows a ripple over its content. Inside an AdapterView row (with
 * rippleInAdapter on and no click listener of its own) a click is passed on as the row's item
 * click, since the clickable container takes the touch from the list.
 */
public class MaterialRippleLayout extends FrameLayout {

    private boolean rippleInAdapter = true;

    public MaterialRippleLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setForeground(new RippleDrawable(ColorStateList.valueOf(0x33000000), null,
                    new ColorDrawable(Color.WHITE)));
        }
    }

    public void setRippleInAdapter(boolean rippleInAdapter) {
        this.rippleInAdapter = rippleInAdapter;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!handled && rippleInAdapter) {
            View row = this;
            ViewParent parent = getParent();
            while (parent instanceof View && !(parent instanceof AdapterView)) {
                row = (View) parent;
                parent = parent.getParent();
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> adapterView = (AdapterView<?>) parent;
                int position = adapterView.getPositionForView(row);
                if (position != AdapterView.INVALID_POSITION) {
                    return adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
                }
            }
        }
        return handled;
    }
}
