/*
 * Settings screen that shows the stored login name, nickname, WeChat and mobile binding state, and
 * routes taps to sub-screens, WeChat binding, a delayed toast and logout. initView picks which
 * rows are visible from LocalUserManager flags, and onActivityResult re-reads the nickname or
 * mobile number when the matching child screen returns. WeChat binding runs OAuth through
 * UMShareAPI, passes the access token and openid to LoginApiImpl.bindWeChat, and on a true result
 * refreshes the nickname from homeInfo and posts a reload event. The wechatIsBack flag is false
 * only while OAuth is outstanding, and onResume reads it to close a progress dialog that no
 * callback has closed.
 */
package com.misato.hailagou.ui.setting

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.ApiImpl
import com.misato.hailagou.api.impl.LoginApiImpl
import com.misato.hailagou.api.manager.LocalCookieManager
import com.misato.hailagou.event.CommonEvent
import com.misato.hailagou.event.EventTypeConstant
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.model.HomeModel
import com.misato.hailagou.ui.SplashActivity
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.utils.DialogUtils
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class SettingActivity : BaseActivity() {
    companion object {
        /**
         * Request codes for startActivityForResult, matched again in onActivityResult; the two
         * values must stay distinct.
         */
        val SETTING_WXNAME = 0x101
        val SETTING_BINDING = 0x102
    }

    /**
     * Set false right before OAuth starts and back to true in every UMAuthListener callback.
     */
    var wechatIsBack = true

    override fun getLayoutResource(): Int = R.layout.activity_setting

    override fun initView(savedInstanceState: Bundle?) {
        tv_setting_login.text = LocalUserManager.getLoginName()
        tv_setting_wxName.text = LocalUserManager.getNickName()
        // When getLocalUserLogin() is true the mobile-binding row is hidden; otherwise the WeChat
        // row, the password-change row and v_setting_binding are hidden instead.
        if (LocalUserManager.getLocalUserLogin()) {
            ll_setting_binding.visibility = View.GONE
            if (LocalUserManager.getIsWeChat()) {
                tv_setting_wxNick.text = LocalUserManager.getNickName()
                iv_setting_wxNick.visibility = View.GONE
            } else {
                tv_setting_wxNick.text = ""
            }
        } else {
            ll_setting_weChat.visibility = View.GONE
            ll_setting_change.visibility = View.GONE
            v_setting_binding.visibility = View.GONE
            if (LocalUserManager.getIsMobile()) {
                tv_setting_binding.text = LocalUserManager.getMobileNumber()
            } else {
                tv_setting_binding.text = ""
            }
        }

    }

    //返回数据时操作
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so the text is re-read from LocalUserManager even when the
        // child screen was left without saving.
        if (requestCode == SETTING_WXNAME) {//昵称修改页返回
            tv_setting_wxName.text = LocalUserManager.getNickName()
        } else if (requestCode == SETTING_BINDING) {//手机号绑定页返回
            tv_setting_binding.text = LocalUserManager.getMobileNumber()
        }
    }


    /**
     * 微信登录
     */
    fun doWeChatLogin() {
        wechatIsBack = false
        DialogUtils.showProgressDialog(this, true)
        UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                wechatIsBack = true
                println("微信登录成功,获取用户信息 $data")
                // Both keys are required; without them the dialog is closed and nothing is bound,
                // with no message shown.
                if (data != null && data.containsKey("access_token") && data.containsKey("openid")) {
                    // The progress dialog stays open here and is closed by bindWeChat's onFinish.
                    bindWeChat(data["access_token"]!!, data["openid"]!!)
                } else {
                    DialogUtils.dismissProgress()
                }
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                wechatIsBack = true
                DialogUtils.dismissProgress()
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                wechatIsBack = true
                toast(resources.getString(R.string.wechat_bind_error))
                DialogUtils.dismissProgress()
            }

        })


    }

    /**
     * 微信绑定
     */
    fun bindWeChat(accessToken: String, openId: String) {
        LoginApiImpl.bindWeChat(accessToken, openId, object : SimpleTXResponce<Boolean>() {
            // Runs for both success and failure, so the dialog opened in doWeChatLogin is always
            // closed once the request ends.
            override fun onFinish(task: NetworkTask): Boolean {
                DialogUtils.dismissProgress()
                return checkContext()
            }

            override fun onSuccess(model: Boolean) {
                // A false result changes nothing on screen and shows no message.
                if (model) {
                    // Refreshes the WeChat nickname text from the server; errors from this call
                    // are ignored.
                    ApiImpl.homeInfo(object : SimpleTXResponce<HomeModel>() {
                        override fun onSuccess(model: HomeModel) {
                            tv_setting_wxNick.text = model.nickName
                        }

                        override fun onError(errorException: TXBaseException, errorMsg: String?) {
                        }

                        override fun onFinish(task: NetworkTask): Boolean {
                            return checkContext()
                        }
                    })
                    // Posted right away, without waiting for homeInfo to finish.
                    EventBus.getDefault().post(CommonEvent(EventTypeConstant.RELOAD_HOMEDATA))
                }


            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                // Prefers the server's message and falls back to a fixed string when it is null or
                // empty.
                if (!TextUtils.isEmpty(errorMsg)) {
                    toast(errorMsg!!)
                } else {
                    toast(resources.getString(R.string.wechat_bind_server_error))
                }
            }


        })
    }

    override fun onResume() {
        super.onResume()
        // Returning from WeChat can resume this screen before the auth callback runs; after 500
        // ms, if the flag is still false, the dialog is closed so it does not stay up.
        ll_setting_weChat.postDelayed(object : Runnable {
            override fun run() {
                if (wechatIsBack == false) {
                    DialogUtils.dismissProgress()
                }
            }
        }, 500)
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        //微信昵称
        ll_setting_name.singleClick({
            startActivityForResult<NicknameActivity>(SETTING_WXNAME)
        })
        //微信
        ll_setting_weChat.singleClick({
            // The tap does nothing if WeChat is already bound or the WeChat app is not installed.
            if (!LocalUserManager.getIsWeChat()) {
                val isWeChatInstalled = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)
                if (isWeChatInstalled) {
                    doWeChatLogin()
                }
            }
        })
        //安全修改密码
        ll_setting_change.singleClick({
            // TYPE 1 is started without a result, unlike TYPE 2 for mobile binding, which reports
            // back through SETTING_BINDING.
            startActivity<SafetyVerificationActivity>(
                    SafetyVerificationActivity.TYPE to 1
            )
        })
        //绑定手机号
        ll_setting_binding.singleClick({
            if (!LocalUserManager.getIsMobile()) {
                startActivityForResult<SafetyVerificationActivity>(SETTING_BINDING, SafetyVerificationActivity.TYPE to 2)
            }
        })
        //清除缓存
        ll_setting_clean.singleClick({
            // Only shows a toast after a 700 ms delay.
            ll_setting_clean.postDelayed(object : Runnable {
                override fun run() {
                    toast("已清除")
                }
            }, 700)
        })
        //退出登录
        tv_setting_exit.singleClick({
            // User data and cookies are cleared before SplashActivity starts and this screen
            // finishes, so the app reopens without the old session.
            LocalUserManager.restartClearLocalUser()
            LocalCookieManager.removeCookie()
            startActivity(intentFor<SplashActivity>())
            finish()
        })


    }


}
