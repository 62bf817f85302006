package com.misato.hailagou.utils

import android.app.Activity
import android.text.TextUtils

import com.afollestad.materialdialogs.MaterialDialog

object MaterialDialogUtils {

    fun showTipDialog(activity: Activity,
                      msg: String,
                      title: String = "",
                      cancelable: Boolean = false,
                      leftBtn: String = "",
                      rightBtn: String = "确定",
                      leftBtnClick: () -> Unit = {},
                      rightBtnClick: () -> Unit = {}): MaterialDialog {
        val dialog = MaterialDialog.Builder(activity)
        dialog.content(msg)
        if (!TextUtils.isEmpty(title))
            dialog.title(title)
        // An empty rightBtn omits the positive button; the empty default leftBtn omits the
        // negative one.
        if (!TextUtils.isEmpty(rightBtn)) {
            dialog.positiveText(rightBtn)
            dialog.onPositive { _, _ -> rightBtnClick() }
        }
        if (!TextUtils.isEmpty(leftBtn)) {
            dialog.negativeText(leftBtn)
            dialog.onNegative { _, _ -> leftBtnClick() }
        }
        // One flag governs both the back key and outside touches.
        dialog.canceledOnTouchOutside(cancelable)
        dialog.cancelable(cancelable)
        // Returns the shown dialog so the caller can dismiss it later.
        return dialog.show()
    }
}
