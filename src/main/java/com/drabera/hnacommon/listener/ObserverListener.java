/*
 * Callback contract for scrolling: start and end signals, per-step positions, full view offsets,
 * and reaching the top or bottom.
 */
package com.drabera.hnacommon.listener;

import android.view.View;

/**
 * @ClassName: ObserverListener
 */
public interface ObserverListener {

    /**
     * 每次Scroll的步长
     *
     * @param scrollY
     * @param oldY
     */
    void onScroll(int scrollY, int oldY);

    void onStartScroll();

    void onEndScroll();

    void onScrollChanged(View view, int x, int y, int oldX, int oldY);

    void scrollBottom();

    void scrollTop();
}
