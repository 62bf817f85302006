/*
 * Swaps this FrameLayout's own children for one of three state views (loading, empty, error) and
 * back again. Each show method inflates its state view on first use through inflateState, which
 * adds it to this layout hidden, and then passes it to show. show walks every child: it makes only
 * the chosen state view visible and hides all other children after saving their visibility in
 * hiddenContent. showContent passes null, which hides every state view and gives back each saved
 * visibility, emptying the map.
 */
package com.misato.hailagou.view.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misato.hailagou.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows either its own children (the content) or one of the loading, empty and error views in
 * their place. Content hidden by a state gets its former visibility back on showContent.
 */
public class ProgressLayout extends FrameLayout {

    private View loadingView;
    private TextView emptyView;
    private TextView errorView;

    /**
     * An entry exists only while a state hides that child, so going from one state straight to
     * another does not overwrite the visibility saved before the first.
     */
    private final Map<View, Integer> hiddenContent = new HashMap<>();

    public ProgressLayout(Context context) {
        super(context);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = inflateState(R.layout.progress_loading);
        }
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    public void showEmpty(String message) {
        if (emptyView == null) {
            emptyView = (TextView) inflateState(R.layout.progress_empty);
        }
        emptyView.setText(message);
        show(emptyView);
    }

    /**
     * Same result as showEmpty.
     */
    public void setEmptyView(String message) {
        showEmpty(message);
    }

    public void showEmptyForParent(String message) {
        showEmpty(message);
    }

    /**
     * A tap anywhere on the error view calls retry.
     */
    public void showError(OnClickListener retry) {
        if (errorView == null) {
            errorView = (TextView) inflateState(R.layout.progress_error);
        }
        errorView.setOnClickListener(retry);
        show(errorView);
    }

    /**
     * Inflated with attachToRoot false and then added explicitly; starting GONE keeps it hidden
     * until show picks it.
     */
    private View inflateState(int layout) {
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        view.setVisibility(GONE);
        addView(view);
        return view;
    }

    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == loadingView || child == emptyView || child == errorView) {
                child.setVisibility(child == state ? VISIBLE : GONE);
            } else if (state == null) {
                Integer visibility = hiddenContent.remove(child);
                if (visibility != null) {
                    child.setVisibility(visibility);
                }
            } else if (!hiddenContent.containsKey(child)) {
                hiddenContent.put(child, child.getVisibility());
                child.setVisibility(GONE);
            }
        }
    }
}
