// Stand-in for ViewPagerIndicator's ColorBar (not served here): an underline of one colour under the current tab.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ColorBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private int width;

    public ColorBar(Context context, int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    /** A width of 0 (the default) makes the bar as wide as the tab. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void draw(Canvas canvas, float centerX, float bottom, int tabWidth) {
        float half = (width > 0 ? width : tabWidth) / 2f;
        canvas.drawRect(centerX - half, bottom - height, centerX + half, bottom, paint);
    }
}
