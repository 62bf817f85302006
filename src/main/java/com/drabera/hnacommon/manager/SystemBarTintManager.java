/*
 * Adds a hidden view, one status bar high, to the top of the activity's decor view. Enabling the
 * tint shows the view, and its background resource colours the area behind a status bar made
 * translucent by setTranslucentStatus.
 */
package com.drabera.hnacommon.manager;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the area behind a translucent status bar with a view laid over the top of the window.
 */
public class SystemBarTintManager {

    private final View statusBarTintView;

    public static void setTranslucentStatus(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public SystemBarTintManager(Activity activity) {
        // The decor view is the window's root FrameLayout, so FrameLayout params with top gravity
        // pin the tint view over the status bar area.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, StatusBarCompat.getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        // Starts as GONE so it takes no space until setStatusBarTintEnabled(true) is called.
        statusBarTintView.setVisibility(View.GONE);
        decorView.addView(statusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundResource(res);
    }
}
