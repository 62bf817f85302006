/*
 * Callback contract for the down, move and up phases of a touch.
 */
package com.drabera.hnacommon.listener;

import android.view.MotionEvent;

public interface OnTouchStateListener {
    void actionDown(MotionEvent motionEvent);
    void actionMove(MotionEvent motionEvent);
    void actionUP(MotionEvent motionEvent);
}
