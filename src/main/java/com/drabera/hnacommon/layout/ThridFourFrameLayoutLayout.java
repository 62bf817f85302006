/*
 * LinearLayout whose measured height is set to three quarters of its exact width, keeping a 4:3
 * landscape box for its children.
 */
package com.drabera.hnacommon.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ThridFourFrameLayoutLayout extends LinearLayout {
    public ThridFourFrameLayoutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThridFourFrameLayoutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThridFourFrameLayoutLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Only an exact width is accepted; wrap_content (AT_MOST) or UNSPECIFIED throws, since the
        // height is derived from the width.
        if (widthMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("layout_width must be match_parent");
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division rounds down: width 720 gives 540, and width 10 gives 7.
        int height = width * 3 / 4;

        // Children are then measured against this fixed height, so layout_height has no effect.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
