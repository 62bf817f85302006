/*
 * Footer row that shows a progress indicator with a status text for a paged list. LOADING and IDLE
 * show the loading text with progress visible, and THE_END hides progress and shows the end text.
 * LOAD_FAIL and any other value leave the view as it is. The layout is inflated once, and the view
 * starts in LOADING.
 */
package com.misato.hailagou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misato.hailagou.R;

public class LoadingFooterView extends FrameLayout {

    public static final int LOADING = 1;
    public static final int IDLE = 2;
    public static final int THE_END = 3;
    public static final int LOAD_FAIL = 4;
    public static final String LOAD_TEXT = "正在加载中...";
    public static final String THE_END_TEXT = "没有更多了";

    private View progress;
    private TextView textView;

    public LoadingFooterView(Context context) {
        this(context, null);
    }

    public LoadingFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Must finish before setStatus, which reads textView and progress.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_loading, null, false);
        addView(view);

        progress = view.findViewById(R.id.pull_to_refresh_progress);
        textView = view.findViewById(R.id.loading_text);

        setStatus(LoadingFooterView.LOADING);
    }

    /**
     * Text and visibility are compared first, so repeating the same status makes no setText or
     * setVisibility call.
     */
    public void setStatus(int status) {

        // Concatenating with "" turns the CharSequence into a String for the equals checks.
        String statusText = "" + textView.getText();

        switch (status) {
            case IDLE:
            case LOADING:
                // 防止重复更新
                if (!statusText.equals(LOAD_TEXT)) {
                    textView.setText(LOAD_TEXT);
                }
                if (progress.getVisibility() != View.VISIBLE) {
                    progress.setVisibility(VISIBLE);
                }
                break;
            case THE_END:
                if (!statusText.equals(THE_END_TEXT)) {
                    textView.setText(THE_END_TEXT);
                }
                if (progress.getVisibility() != View.GONE) {
                    progress.setVisibility(View.GONE);
                }
                break;
            // LOAD_FAIL lands here and changes nothing.
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

}
