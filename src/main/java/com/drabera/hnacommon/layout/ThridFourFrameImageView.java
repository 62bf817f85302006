/*
 * ImageView whose measured height is set to three quarters of its exact width, giving a 4:3
 * landscape box.
 */
package com.drabera.hnacommon.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 4:3的布局
 */
public class ThridFourFrameImageView extends ImageView {

    public ThridFourFrameImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThridFourFrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThridFourFrameImageView(Context context) {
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
        // Integer division rounds down: width 1080 gives 810, and width 10 gives 30 / 4 = 7.
        int height = width * 3 / 4;

        // Replaces whatever height the parent offered, so layout_height has no effect.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
