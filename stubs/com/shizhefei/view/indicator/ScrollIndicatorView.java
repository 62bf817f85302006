// Stand-in for ViewPagerIndicator's tab strip (not served here): a row of equal-width tabs with a bar under the current one.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class ScrollIndicatorView extends LinearLayout {
    private OnTransitionTextListener onTransitionListener;
    private ColorBar scrollBar;
    private int position;
    private float positionOffset;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public OnTransitionTextListener getOnTransitionListener() {
        return onTransitionListener;
    }

    public void setOnTransitionListener(OnTransitionTextListener onTransitionListener) {
        this.onTransitionListener = onTransitionListener;
        onPageScrolled(position, positionOffset);
    }

    public ColorBar getScrollBar() {
        return scrollBar;
    }

    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    void setTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter, final ViewPager viewPager) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            View tab = adapter.getViewForTab(i, null, this);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Each tab gets an equal share of the width and the row never scrolls. The library's
            // ScrollIndicatorView is a horizontally scrolling strip whose tabs keep their own
            // widths unless split is turned on.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        onPageScrolled(viewPager.getCurrentItem(), 0);
    }

    /** The current page is position, moved positionOffset of the way towards the next one. */
    void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        for (int i = 0; i < getChildCount(); i++) {
            if (onTransitionListener != null) {
                float selectPercent = i == position ? 1 - positionOffset : i == position + 1 ? positionOffset : 0;
                onTransitionListener.onTransition(getChildAt(i), i, selectPercent);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (scrollBar == null || count == 0 || position >= count) {
            return;
        }
        View tab = getChildAt(position);
        View next = getChildAt(Math.min(position + 1, count - 1));
        float tabCenter = (tab.getLeft() + tab.getRight()) / 2f;
        float nextCenter = (next.getLeft() + next.getRight()) / 2f;
        scrollBar.draw(canvas, tabCenter + (nextCenter - tabCenter) * positionOffset, getHeight(), tab.getWidth());
    }
}
