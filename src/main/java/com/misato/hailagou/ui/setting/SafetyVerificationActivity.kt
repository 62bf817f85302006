/*
 * Runs one phone verification step in three modes, read from an int extra under TYPE. Modes 0 and
 * 2 let the user type a number, and mode 1 shows the number held by LocalUserManager. initView
 * picks the mode, sets the title and shows one of the two phone rows. initEvent wires the get-code
 * button and the next button, and both of them write the mobile and code fields from the views
 * before calling ApiImplUtils. Once checkCode succeeds, ChangePasswordActivity opens with the same
 * mode and number.
 */
package com.misato.hailagou.ui.setting

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.misato.hailagou.R
import com.misato.hailagou.extension.isPhoneNumber
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.utils.ApiImplUtils
import com.misato.hailagou.view.VerificationCodeTextView
import com.misato.hailagou.view.XEditText
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class SafetyVerificationActivity : BaseActivity() {
    companion object {
        /**
         * The key is read in initView and written again when starting ChangePasswordActivity, so
         * the next screen gets the same mode.
         */
        val TYPE = "defaultType"
    }
    //0:忘记密码    1：安全验证   2：绑定手机号
    var type = 0
    /**
     * Both click handlers overwrite this before use. In modes 0 and 2 it holds the digits with the
     * 3-4-4 separators removed, and in mode 1 it holds the shown text.
     */
    var mobile = ""
    var code = ""
    override fun getLayoutResource(): Int = R.layout.activity_safety_verification

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extras bundle and a missing key both give 0, so forgot-password is the default
        // mode.
        type = intent?.extras?.getInt(TYPE) ?: 0
        when (type) {
            0 -> {
                toolbar?.setTitle("忘记密码")
                findViewById<LinearLayout>(R.id.ll_safety_phone).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_safety_phone_edit).visibility = View.VISIBLE
            }
            1 -> {
                toolbar?.setTitle("安全验证")
                findViewById<LinearLayout>(R.id.ll_safety_phone).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_safety_phone_edit).visibility = View.GONE
                // The next step reads the number back from this TextView, so what it shows is what
                // gets sent.
                findViewById<TextView>(R.id.tv_safety_phone).setText(LocalUserManager.getMobileNumber())

            }
            2 -> {
                toolbar?.setTitle("绑定手机号")
                findViewById<LinearLayout>(R.id.ll_safety_phone).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_safety_phone_edit).visibility = View.VISIBLE
            }
            else -> {

            }
        }
        //设置手机号“格式”
        findViewById<XEditText>(R.id.xet_safety_phone).setPattern(intArrayOf(3, 4, 4))
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        //点击获取验证码
        findViewById<VerificationCodeTextView>(R.id.tv_safety_getCode).setVerificationCodeCallback(object : VerificationCodeTextView.ObtainVerificationCodeCallback {
            // Returns false after an input error and true once sendCode has been called. Any mode
            // other than 0 to 2 returns true without sending anything.
            override fun doRequest(): Boolean {
                when (type) {
                    0 -> {
                        mobile = findViewById<XEditText>(R.id.xet_safety_phone).getNonSeparatorText()
                        if (TextUtils.isEmpty(mobile)) {
                            toast("请输入手机号")
                            return false
                        }
                        if (!isPhoneNumber(mobile)) {
                            toast("手机号有误:" + mobile)
                            return false
                        }
                        //以下调用请求接口(发送验证码)
                        ApiImplUtils.sendCode(this@SafetyVerificationActivity, mobile, "2")
                        return true
                    }
                    1 -> {
                        // This mode skips the empty and format checks and uses the displayed text
                        // as it is.
                        mobile = findViewById<TextView>(R.id.tv_safety_phone).text.toString()
                        ApiImplUtils.sendCode(this@SafetyVerificationActivity, mobile, "2")
                        return true
                    }
                    2 -> {
                        mobile = findViewById<XEditText>(R.id.xet_safety_phone).getNonSeparatorText()
                        if (TextUtils.isEmpty(mobile)) {
                            toast("请输入手机号")
                            return false
                        }
                        if (!isPhoneNumber(mobile)) {
                            toast("手机号有误:" + mobile)
                            return false
                        }
                        // Only this mode gives sendCode a callback. The callback resets the
                        // get-code button.
                        ApiImplUtils.sendCode(this@SafetyVerificationActivity, mobile, "1", fun() {
                            findViewById<VerificationCodeTextView>(R.id.tv_safety_getCode).reset()
                        })
                        return true
                    }
                    else -> {
                        return true
                    }
                }
            }

        })

        //点击下一步
        findViewById<TextView>(R.id.tv_safety_verification_next).singleClick(click = {
            //验证是否存在
            code = findViewById<XEditText>(R.id.xet_safety_code).text.toString()
            when (type) {
                // Mode 0 has no branch here, so mobile keeps the value from the last get-code
                // click. If no code was requested, it is still the empty string.
                1 -> {
                    mobile = findViewById<TextView>(R.id.tv_safety_phone).text.toString()
                }
                2 -> {
                    mobile = findViewById<XEditText>(R.id.xet_safety_phone).getNonSeparatorText()
                    if (TextUtils.isEmpty(mobile)) {
                        toast("请输入手机号")
                        return@singleClick
                    }
                    if (!isPhoneNumber(mobile)) {
                        toast("手机号有误:" + mobile)
                        return@singleClick
                    }
                }
            }
            if (TextUtils.isEmpty(code)) {
                // The code field is only checked for being empty, so any non-empty text goes to
                // checkCode.
                toast("请输入验证码")
            } else {
                //以下调用请求接口(验证验证码是否正确，如正确请请求往下走)
                ApiImplUtils.checkCode(this@SafetyVerificationActivity, mobile, code, fun() {
                    // This runs only when checkCode invokes its callback. It forwards the mode
                    // under TYPE and the number under "mobile".
                    startActivity<ChangePasswordActivity>(Pair(SafetyVerificationActivity.TYPE, type), Pair("mobile", mobile))
                })
            }
            //验证通过跳转到忘记密码下一步
        })
    }

}
