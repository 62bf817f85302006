package com.misato.hailagou.listener

import android.os.SystemClock
import android.view.View

/**
 * Passes on at most one click per interval (milliseconds); clicks that come sooner are dropped.
 */
class SingleClickListener(private val interval: Int, private val listener: (View) -> Unit) : View.OnClickListener {

    constructor(listener: (View) -> Unit) : this(DEFAULT_INTERVAL, listener)

    private var lastClickTime = -1L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime < 0 || now - lastClickTime >= interval) {
            lastClickTime = now
            listener(v)
        }
    }

    companion object {
        const val DEFAULT_INTERVAL = 1000
    }
}
