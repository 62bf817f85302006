/*
 * Runs the login screen, which offers phone-and-password login, WeChat authorization through the
 * UMeng share SDK, and links to password recovery and registration. A password login checks its
 * fields, shows a progress dialog and calls LoginApiImpl.login. WeChat login first gets an access
 * token and openid from the SDK, then sends them to LoginApiImpl.weChatLogin. The wechatIsBack
 * flag is shared by doWeChatLogin, its auth callbacks and onResume, so a dialog left open by an
 * abandoned authorization can be closed. onActivityResult must pass results on to UMShareAPI, or
 * the auth callbacks are never reached.
 */
package com.misato.hailagou.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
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
import com.misato.hailagou.ui.setting.SafetyVerificationActivity
import com.misato.hailagou.utils.DialogUtils
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for a phone number that initView uses to prefill the phone field.
         */
        var MOBILE = "mobile"
    }

    //region Variable
    //手机号
    var mobile = ""
    //登录密码
    var password = ""
    //微信登录回调是否已执行
    var wechatIsBack = true
    //endregion

    override fun getLayoutResource() = R.layout.activity_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    //region initView
    override fun initView(savedInstanceState: Bundle?) {
        // With no intent data or no such extra, the field starts empty rather than null.
        mobile = intentData?.getString(MOBILE) ?: ""
        // The groups 3, 4 and 4 add up to 11 digits for display.
        xet_login_phone.setPattern(intArrayOf(3, 4, 4))
        xet_login_phone.setTextToSeparate(mobile)
    }
    //endregion

    //region initEvent
    override fun initEvent(savedInstanceState: Bundle?) {
        //点击登录
        tv_login.singleClick {
            // Values are read again on each click, so a prefilled number that was then edited is
            // the one validated.
            mobile = xet_login_phone.getNonSeparatorText()
            password = xet_login_password.text.toString()
            // The branches are checked in order and only the first failing one shows a toast; the
            // request is sent only when all checks pass.
            when {
                TextUtils.isEmpty(mobile) -> toast("请输入手机号")
                !isPhoneNumber(mobile) -> toast("手机号有误:$mobile")
                password.isEmpty() -> toast("请输入密码")
                else -> {
                    DialogUtils.showProgressDialog(this@LoginActivity)
                    LoginApiImpl.login(mobile, password, object : SimpleTXResponce<Boolean>() {
                        override fun onSuccess(model: Boolean) {
                            // The flag passed here is true, while the WeChat path at 154 saves
                            // false.
                            LocalUserManager.saveLocalUserLogin(true)
                            startActivity<HomeActivity>()
                            finish()
                        }

                        // Runs after both success and error, so the progress dialog closes either
                        // way; checkContext()'s result is returned to the task.
                        override fun onFinish(task: NetworkTask): Boolean {
                            DialogUtils.dismissProgress()
                            return checkContext()
                        }

                        override fun onError(errorException: TXBaseException, errorMsg: String?) {
                            if (!TextUtils.isEmpty(errorMsg)) {
                                toast(errorMsg!!)
                            }
                        }
                    })
                }
            }
        }

        //忘记密码
        tv_login_forget.singleClick {
            startActivity<SafetyVerificationActivity>(Pair(SafetyVerificationActivity.TYPE, 0))
        }

        //快速注册
        tv_login_register.singleClick {
            startActivity<RegisterActivity>()
        }

        //微信登录
        ll_login_weChat.singleClick {
            // If WeChat is not installed, the click does nothing and shows no message.
            val installed = UMShareAPI.get(this@LoginActivity).isInstall(this@LoginActivity, SHARE_MEDIA.WEIXIN)
            if (installed) {
                doWeChatLogin()
            }
        }
    }
    //endregion

    //微信登录后，如果用户误点回退，导致授权成功回调没有，则隐藏dialog
    override fun onResume() {
        super.onResume()
        // After 500 ms, a wechatIsBack still false means no auth callback has come since
        // doWeChatLogin started, so the dialog is closed.
        this.ll_login_weChat.postDelayed({
            if (!wechatIsBack) {
                DialogUtils.dismissProgress()
            }
        }, 500)
    }

    //微信登录
    fun doWeChatLogin() {
        // Cleared before authorization starts, so onResume can see that a callback is still
        // pending.
        wechatIsBack = false
        DialogUtils.showProgressDialog(this, true)
        val mShareAPI = UMShareAPI.get(this)
        val authListener = object : UMAuthListener {
            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                wechatIsBack = true
                toast(resources.getString(R.string.wechat_login_error))
                DialogUtils.dismissProgress()
            }

            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                wechatIsBack = true
                println("微信登录成功,获取用户信息 $data")
                // Both keys are required; if either is missing, the dialog closes and no message
                // is shown.
                if (data != null && data.containsKey("access_token") && data.containsKey("openid")) {
                    weChatLogin(data["access_token"]!!, data["openid"]!!)
                } else {
                    DialogUtils.dismissProgress()
                }
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                wechatIsBack = true
                DialogUtils.dismissProgress()
            }
        }
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener)
    }

    //微信登录，获取access_token和openid，请求登录接口
    fun weChatLogin(accessToken: String, openId: String) {
        LoginApiImpl.weChatLogin(accessToken, openId, object : SimpleTXResponce<Boolean>() {
            override fun onSuccess(model: Boolean) {
                // A false result neither navigates nor shows a message; onFinish still closes the
                // dialog.
                if (model) {
                    LocalUserManager.saveLocalUserLogin(false)
                    HomeActivity.GoHome(this@LoginActivity)
                    finish()
                }
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    toast(errorMsg!!)
                } else {
                    toast(resources.getString(R.string.wechat_login_server_error))
                }
            }

            override fun onFinish(task: NetworkTask): Boolean {
                DialogUtils.dismissProgress()
                return checkContext()
            }
        })
    }

    //系统界面回退到app，运行该方法
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The SDK only calls authListener after it receives the activity result here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
