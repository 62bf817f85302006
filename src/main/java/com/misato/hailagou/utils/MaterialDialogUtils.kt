/*
 * Builds and shows a MaterialDialog tip with an optional title and optional buttons, and returns
 * the shown dialog so the caller can keep or dismiss it.
 */
package com.misato.hailagou.utils

import android.app.Activity
import android.text.TextUtils

import com.afollestad.materialdialogs.MaterialDialog

object MaterialDialogUtils {

    fun showTipDialog(activity: Activity,
                      msg: String,
                      title: String? = "",
                      cancelable: Boolean = false,
                      cancelText: String? = "",
                      confirmText: String? = "确定",
                      leftBtnClick: (() -> Unit)? = {},
                      onPositiveClick: (() -> Unit)? = {}): MaterialDialog {
        val builder = MaterialDialog.Builder(activity)
        builder.content(msg)
        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title))
            builder.title(title)
        // An empty confirmText omits the positive button; the empty default cancelText omits the
        // negative one.
        if (!TextUtils.isEmpty(confirmText)) {
            builder.positiveText(confirmText!!)
            // A null callback still shows the button but runs nothing.
            builder.onPositive { _, _ -> onPositiveClick?.invoke() }
        }
        if (!TextUtils.isEmpty(cancelText)) {
            builder.negativeText(cancelText!!)
            builder.onNegative { _, _ -> leftBtnClick?.invoke() }
        }
        // One flag governs both back press and outside touch; with defaults,
        // showTipDialog(activity, msg) gives a single confirm button and no other way to close the
        // dialog.
        builder.canceledOnTouchOutside(cancelable)
        builder.cancelable(cancelable)
        return builder.show()
    }
}
