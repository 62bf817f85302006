package com.drabera.hnacommon.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Activity with swipe-back, unless needSwipeBack() says no.
 */
public class TXSwipeActivity extends AppCompatActivity {

    private SwipeBackLayout swipeBackLayout;

    public boolean needSwipeBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needSwipeBack()) {
            swipeBackLayout = new SwipeBackLayout(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The content is set by now, so the layout can wrap it.
        if (swipeBackLayout != null) {
            swipeBackLayout.attachToActivity(this);
        }
    }

    /**
     * @return null when needSwipeBack() is false
     */
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        if (swipeBackLayout != null) {
            swipeBackLayout.setEnableGesture(enable);
        }
    }
}
