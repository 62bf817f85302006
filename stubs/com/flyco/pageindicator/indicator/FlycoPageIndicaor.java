// Stand-in for FlycoPageIndicator's dot indicator (not served here): draws one dot per page and follows a ViewPager.
package com.flyco.pageindicator.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.drabera.common.ad.R;

public class FlycoPageIndicaor extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int dotWidth, dotHeight, gap, cornerRadius, selectColor, unselectColor;
    /** When set, the selected dot jumps between pages instead of sliding with the scroll. */
    private final boolean isSnap;
    private ViewPager viewPager;
    private int position;
    private float positionOffset;

    public FlycoPageIndicaor(Context context) {
        this(context, null);
    }

    public FlycoPageIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlycoPageIndicaor);
        dotWidth = a.getDimensionPixelSize(R.styleable.FlycoPageIndicaor_fpi_width, (int) (6 * density));
        dotHeight = a.getDimensionPixelSize(R.styleable.FlycoPageIndicaor_fpi_height, (int) (6 * density));
        gap = a.getDimensionPixelSize(R.styleable.FlycoPageIndicaor_fpi_gap, (int) (8 * density));
        cornerRadius = a.getDimensionPixelSize(R.styleable.FlycoPageIndicaor_fpi_cornerRadius, (int) (3 * density));
        selectColor = a.getColor(R.styleable.FlycoPageIndicaor_fpi_selectColor, Color.WHITE);
        // Only size, gap, corner radius, the two colours and snapping are read. The library's
        // stroke width and stroke colour attributes have no effect in this stub.
        unselectColor = a.getColor(R.styleable.FlycoPageIndicaor_fpi_unselectColor, 0x88ffffff);
        isSnap = a.getBoolean(R.styleable.FlycoPageIndicaor_fpi_isSnap, false);
        a.recycle();
    }

    public void setViewPager(ViewPager viewPager) {
        // A pager without an adapter is accepted here and simply shows no dots. The library checks
        // the pager and its adapter in setViewPager and throws IllegalStateException.
        this.viewPager = viewPager;
        position = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (!isSnap) {
                    FlycoPageIndicaor.this.position = position;
                    FlycoPageIndicaor.this.positionOffset = positionOffset;
                    invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (isSnap) {
                    FlycoPageIndicaor.this.position = position;
                    invalidate();
                }
            }
        });
        requestLayout();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        int width = getPaddingLeft() + getPaddingRight() + (count == 0 ? 0 : count * dotWidth + (count - 1) * gap);
        int height = getPaddingTop() + getPaddingBottom() + dotHeight;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        // The dots are centred in the view, whatever size the layout gives it.
        float left = (getWidth() - count * dotWidth - (count - 1) * gap) / 2f;
        float top = (getHeight() - dotHeight) / 2f;
        paint.setColor(unselectColor);
        for (int i = 0; i < count; i++) {
            drawDot(canvas, left + i * (dotWidth + gap), top);
        }
        paint.setColor(selectColor);
        drawDot(canvas, left + (position + positionOffset) * (dotWidth + gap), top);
    }

    private void drawDot(Canvas canvas, float left, float top) {
        rect.set(left, top, left + dotWidth, top + dotHeight);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }
}
