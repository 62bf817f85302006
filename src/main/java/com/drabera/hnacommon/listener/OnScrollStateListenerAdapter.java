/*
 * Abstract adapter that gives empty bodies to every ObserverListener and OnTouchStateListener
 * callback. A subclass can then override only the scroll or touch events it needs while still
 * satisfying both interfaces.
 */
package com.drabera.hnacommon.listener;

import android.view.MotionEvent;
import android.view.View;

public abstract class OnScrollStateListenerAdapter implements ObserverListener, OnTouchStateListener {
    @Override
    public void onScroll(int scrollY, int oldY) {

    }

    @Override
    public void onStartScroll() {

    }

    @Override
    public void onEndScroll() {

    }

    @Override
    public void onScrollChanged(View view, int x, int y, int oldX, int oldY) {

    }

    @Override
    public void scrollBottom() {

    }

    @Override
    public void scrollTop() {

    }

    @Override
    public void actionDown(MotionEvent motionEvent) {

    }

    @Override
    public void actionMove(MotionEvent motionEvent) {

    }

    @Override
    public void actionUP(MotionEvent motionEvent) {

    }
}
