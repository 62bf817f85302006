/*
 * Shows dialogs built from app layouts: a two-button notice, a titled confirm dialog that runs a
 * callback on confirm, and a full-screen loading dialog. The loading dialog is kept in the shared
 * loadingDialog field, which showProgressDialog fills and dismissProgress clears, so one call
 * closes what the other opened.
 */
package com.misato.hailagou.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.misato.hailagou.R
import com.misato.hailagou.extension.singleClick

object DialogUtils {

    /**
     * 显示带图片的Dialog
     */
    fun showImageText(context: Context) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_image_text, null) as LinearLayout
        val dialog = Dialog(context)
        // Not cancelable, so only the two buttons, which both just dismiss, can close it.
        dialog.setCancelable(false)
        dialog.show()
        dialog.window.setContentView(dialogView)
        dialogView.findViewById<TextView>(R.id.tv_dialog_cancel).singleClick {
            dialog.dismiss()
        }
        dialogView.findViewById<TextView>(R.id.tv_dialog_enter).singleClick {
            dialog.dismiss()
        }
    }

    /**
     * 带标题、内容及取消/确定按钮的dialog，确定时执行body
     */
    fun showEnter(context: Context, title: String?, content: String, body: () -> Unit) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_exist, null) as LinearLayout
        val dialog = Dialog(context)
        dialog.setCancelable(false)
        dialog.show()
        dialog.window.setContentView(dialogView)
        // A null or empty title hides the title view entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            dialogView.findViewById<TextView>(R.id.tv_dialog_title).visibility = View.GONE
        } else {
            dialogView.findViewById<TextView>(R.id.tv_dialog_title).text = title
        }
        dialogView.findViewById<TextView>(R.id.tv_dialog_content).text = content
        dialogView.findViewById<TextView>(R.id.tv_dialog_cancel).singleClick {
            dialog.dismiss()
        }
        dialogView.findViewById<TextView>(R.id.tv_dialog_enter).singleClick {
            // Runs only on confirm, before the dialog closes; cancel closes it without calling
            // body.
            body()
            dialog.dismiss()
        }
    }

    var loadingDialog: Dialog? = null
    fun showProgressDialog(activity: Activity, canCancel: Boolean = false, listener: ProgressCancelListener? = null) {
        // Clearing first means each call builds a new dialog and closes any earlier one.
        dismissProgress()
        if (loadingDialog == null) {
            val dialogView = LayoutInflater.from(activity).inflate(R.layout.loading_layout, null)
            loadingDialog = Dialog(activity, R.style.loading_dialog) //dialog样式
            loadingDialog!!.setContentView(dialogView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            loadingDialog!!.setCancelable(canCancel)
            loadingDialog!!.setCanceledOnTouchOutside(canCancel)
            // Fires only when the user cancels by back press or outside touch, which needs
            // canCancel true; dismissProgress closes the dialog without calling the listener.
            loadingDialog!!.setOnCancelListener { listener?.progressCancel() }
            // If the activity is finishing, the dialog is stored but never shown.
            if (!activity.isFinishing) {
                loadingDialog!!.show()
            }
        }
    }

    fun dismissProgress() {
        // Any exception from dismiss is swallowed, and the field then keeps holding the old
        // dialog.
        try {
            if (loadingDialog != null) {
                if (loadingDialog!!.isShowing) {
                    loadingDialog!!.dismiss()
                }
                loadingDialog = null
            }
        } catch (e: Exception) {
        }
    }

    interface ProgressCancelListener {

        fun progressCancel()
    }
}
