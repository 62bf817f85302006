/*
 * Handles phone-number registration. Tapping the code button checks the number and asks
 * ApiImplUtils.sendCode for a verification code. The register button reads the form into the four
 * fields, validates it in a fixed order and sends it through LoginApiImpl.register. On success it
 * marks the user as logged in locally and moves to HomeActivity. showExist reuses the stored
 * mobile to prefill LoginActivity.
 */
package com.misato.hailagou.ui.login

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.LoginApiImpl
import com.misato.hailagou.extension.isPhoneNumber
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.ui.HomeActivity
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.ui.base.h5.H5Activity
import com.misato.hailagou.utils.ApiImplUtils
import com.misato.hailagou.utils.DialogUtils
import com.misato.hailagou.view.VerificationCodeTextView

import kotlinx.android.synthetic.main.activity_register.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class RegisterActivity : BaseActivity() {
    override fun getLayoutResource() = R.layout.activity_register

    /**
     * Each field holds the value last read from the form, so it is filled only after a button
     * handler runs.
     */
    var mobile = ""
    var code = ""
    var password = ""
    var twicePassword = ""

    override fun initView(savedInstanceState: Bundle?) {
        // Groups an 11-digit number as 3-4-4, for example 138 1234 5678; nonSeparatorText later
        // returns the digits without the grouping.
        xet_register_phone.setPattern(intArrayOf(3, 4, 4))
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        tv_register_getCode.setVerificationCodeCallback(object : VerificationCodeTextView.ObtainVerificationCodeCallback {
            // Returns false after a toast when the number is empty or fails isPhoneNumber. Returns
            // true once the send request is issued. The block passed to sendCode calls reset on
            // this same view.
            override fun doRequest(): Boolean {

                mobile = xet_register_phone.nonSeparatorText
                if (TextUtils.isEmpty(mobile)) {
                    toast("请输入手机号")
                    return false
                }
                if (!mobile.isPhoneNumber()) {
                    toast("手机号有误:$mobile")
                    return false
                }

                //请求验证码
                ApiImplUtils.sendCode(this@RegisterActivity, mobile, "1") {
                    tv_register_getCode.reset()
                }

                return true
            }


        })
        // Checks stop at the first failure, so at most one toast appears. For example, input
        // "12345" fails the phone check before the code or passwords are read.
        tv_register.singleClick {
            code = xet_register_code.text.toString()
            mobile = xet_register_phone.nonSeparatorText
            password = xet_register_password.text.toString()
            twicePassword = xet_register_again.text.toString()
            mobile = xet_register_phone.nonSeparatorText
            if (TextUtils.isEmpty(mobile)) {
                toast("请输入手机号")
                return@singleClick
            }
            // This check only requires at least 11 characters starting with "1", unlike the
            // isPhoneNumber test used for sending the code.
            if (mobile.length < 11 || !mobile.startsWith("1")) {
                toast("手机号有误")
                return@singleClick
            }

            if (TextUtils.isEmpty(code)) {
                toast("请输入验证码")

                return@singleClick
            }
            if (TextUtils.isEmpty(password)) {
                toast("请输入密码")
                return@singleClick
            }
            if (TextUtils.isEmpty(twicePassword)) {
                toast("请再次输入密码")
                return@singleClick
            }
            // Length is tested only after both password fields are non-empty, so "abc12" is
            // rejected here before the two passwords are compared.
            if (password.length < 6) {
                toast("密码长度至少为6位")
                return@singleClick
            }
            if (!password.equals(twicePassword)) {
                toast("两次密码不一致")
                return@singleClick
            }
            if (!cb_agreement.isChecked) {
                toast("请勾选同意相关协议")

                return@singleClick
            }
            // The progress dialog opened here is closed in onFinish, which runs for both the
            // success and the error path.
            DialogUtils.showProgressDialog(this@RegisterActivity)
            LoginApiImpl.register(code, mobile, password, object : SimpleTXResponce<Boolean>() {
                override fun onSuccess(model: Boolean) {

                    toast("注册成功")
                    // The login flag is saved before HomeActivity starts, and finish removes this
                    // screen from the back stack.
                    LocalUserManager.saveLocalUserLogin(true)
                    startActivity<HomeActivity>()
                    finish()
                }

                override fun onError(errorException: TXBaseException, errorMsg: String?) {
                    // A null or empty errorMsg produces no toast.
                    if (!TextUtils.isEmpty(errorMsg)) toast(errorMsg!!)
                }

                override fun onFinish(task: NetworkTask): Boolean {
                    DialogUtils.dismissProgress()
                    return checkContext()
                }
            })

        }
        tv_service_agreement.singleClick {
            H5Activity.gotoH5ByUrl(this@RegisterActivity, "服务协议", "http://shop.example/page/ptagreeapp")
        }

    }

    /**
     * Builds a non-cancelable dialog from dialog_exist, setting its content after show(). Cancel
     * only dismisses it. Enter opens LoginActivity with the stored mobile under
     * LoginActivity.MOBILE, then dismisses the dialog.
     */
    fun showExist() {
        val flater = LayoutInflater.from(this)
        val contentView = flater.inflate(R.layout.dialog_exist, null) as LinearLayout
        val dialog = Dialog(this)
        dialog.setCancelable(false)
        dialog.show()
        dialog.window!!.setContentView(contentView)


        val cancel = contentView.findViewById(R.id.tv_dialog_cancel) as TextView
        cancel.singleClick { dialog.dismiss() }
        val enter = contentView.findViewById(R.id.tv_dialog_enter) as TextView
        enter.singleClick {
            startActivity<LoginActivity>(LoginActivity.MOBILE to mobile)
            dialog.dismiss()
        }


    }

}
