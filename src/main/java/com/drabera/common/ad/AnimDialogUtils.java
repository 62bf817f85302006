/*
 * Wraps a caller's view in a translucent full-screen dialog and animates it. getInstance makes a
 * new helper on each call, and initView must run before show does anything. The close button calls
 * the caller's listener and then close. Opening grows and fades the container in from its centre.
 * Closing plays the reverse and dismisses the dialog after ANIM_MS.
 */
package com.drabera.common.ad;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

/**
 * Shows a content view in anim_dialog_layout, a dimmed full-screen dialog whose container
 * scales in, with a close button under it.
 */
public class AnimDialogUtils {
    /**
     * Sets the length of each animation and the delay close waits before dismissing, so the dialog
     * goes only after the out animation has played.
     */
    private static final long ANIM_MS = 300L;

    private final Activity activity;
    private Dialog dialog;
    private View animContainer;

    private AnimDialogUtils(Activity activity) {
        this.activity = activity;
    }

    public static AnimDialogUtils getInstance(Activity activity) {
        return new AnimDialogUtils(activity);
    }

    /**
     * @param closeListener told when the close button is tapped; may be null
     */
    public AnimDialogUtils initView(View contentView, final View.OnClickListener closeListener) {
        View root = LayoutInflater.from(activity).inflate(R.layout.anim_dialog_layout, null);
        animContainer = root.findViewById(R.id.anim_container);
        FrameLayout contentContainer = root.findViewById(R.id.fl_content_container);
        contentContainer.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
                close();
            }
        });
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(root);
        return this;
    }

    public void show() {
        // There is nothing to show before initView has run, and a finishing activity should not
        // get a new dialog window.
        if (dialog == null || activity.isFinishing()) {
            return;
        }
        dialog.show();
        animContainer.startAnimation(buildAnimation(0f, 1f));
    }

    /**
     * Closes with the container scaling out.
     */
    private void close() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Animation out = buildAnimation(1f, 0f);
        // Holds the container at scale 0 and alpha 0 once the animation ends, so it does not flash
        // back to full size just before dismissal.
        out.setFillAfter(true);
        animContainer.startAnimation(out);
        animContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeImmediately();
            }
        }, ANIM_MS);
    }

    public void closeImmediately() {
        // The guard makes repeated calls harmless, for example the delayed call from close after
        // the dialog was already dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static Animation buildAnimation(float from, float to) {
        // Passing true shares one interpolator between the scale and the fade. from 0 to 1 grows
        // and fades in around the view's centre (pivot 0.5, 0.5), and 1 to 0 does the reverse.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(from, to));
        set.setDuration(ANIM_MS);
        return set;
    }
}
