/*
 * Wraps the login API's verification-code requests for any BaseActivity and reports results as
 * toasts on that activity. sendCode shows a progress dialog and tags the request with the current
 * time. checkCode runs the caller's body only when the check succeeds. Both hand the activity's
 * checkContext() back from onFinish.
 */
package com.misato.hailagou.utils

import android.text.TextUtils
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.api.impl.LoginApiImpl
import com.misato.hailagou.ui.base.BaseActivity
import org.jetbrains.anko.toast

object ApiImplUtils {
    /**
     * 发送验证码
     */
    fun sendCode(
            activity: BaseActivity,
            mobile: String,
            type: String,
            callback: () -> Unit = {}
    ) {
        // Shown before the request starts; both onSuccess and onError dismiss it, so either
        // outcome closes it.
        DialogUtils.showProgressDialog(activity)
        // Epoch milliseconds as a decimal string, read once per call.
        val timestamp = System.currentTimeMillis().toString()
        LoginApiImpl.sendCode(mobile, timestamp, type, object : SimpleTXResponce<Boolean>() {
            override fun onSuccess(model: Boolean) {
                super.onSuccess(model)
                DialogUtils.dismissProgress()
                activity.toast("验证码已发送")
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                DialogUtils.dismissProgress()
                // callback runs only on an error that carries a non-empty message; a success, or
                // an error with a null or empty message, never invokes it.
                if (!TextUtils.isEmpty(errorMsg)) {
                    activity.toast(errorMsg!!)
                    callback()
                }
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return activity.checkContext()
            }
        })
    }

    /**
     * 验证码校验
     */
    fun checkCode(activity: BaseActivity, mobile: String, code: String, body: () -> Unit) {
        // No progress dialog here, unlike sendCode.
        LoginApiImpl.checkCode(mobile, code, object : SimpleTXResponce<Boolean>() {
            override fun onSuccess(model: Boolean) {
                super.onSuccess(model)
                body()
            }

            // A failed check never calls body; a null or empty message also means no toast.
            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    activity.toast(errorMsg!!)
                }
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return activity.checkContext()
            }
        })

    }
}
