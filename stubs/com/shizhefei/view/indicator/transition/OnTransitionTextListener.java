// Stand-in for ViewPagerIndicator's OnTransitionTextListener (not served here): blends a tab's text colour by how selected it is.
package com.shizhefei.view.indicator.transition;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class OnTransitionTextListener {
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int selectColor = Color.BLACK;
    private int unSelectColor = Color.GRAY;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    /** selectPercent runs from 0 (not selected) to 1 (selected); tabs that are not a TextView keep their colours. */
    public void onTransition(View tab, int position, float selectPercent) {
        if (tab instanceof TextView) {
            ((TextView) tab).setTextColor((Integer) evaluator.evaluate(selectPercent, unSelectColor, selectColor));
        }
    }
}
