/*
 * Installs a SingleClickListener wrapping the lambda as the view's click listener, replacing any
 * earlier one.
 */
package com.misato.hailagou.extension

import android.view.View
import com.misato.hailagou.listener.SingleClickListener

fun View.singleClick(click: (View) -> Unit) {
    setOnClickListener(SingleClickListener(click))
}

fun View.singleClick(interval: Int, listener: (View) -> Unit) {
    setOnClickListener(SingleClickListener( interval, listener))
}
