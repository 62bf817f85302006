/*
 * Shows whether the current user's WeChat account is bound, and lets a phone-login user bind one.
 * initView picks a status from the local user, and switchBindStatus paints the labels and button
 * from it. The button starts an OAuth verification through UMShareAPI, whose result comes back
 * through the onActivityResult forwarding at the end. A returned token and openid go to the server
 * in bindWeChat; when the server answers true, getPlatformInfo fetches the profile, saves it into
 * the local user and repaints the screen as bound. wechatIsBack records whether an authorization
 * callback has arrived, so onResume can close a progress dialog left open.
 */
package com.misato.hailagou.ui.income

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.LoginApiImpl
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.utils.DialogUtils
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_bind_wechat.*
import org.jetbrains.anko.toast

class BindWeChatActivity : BaseActivity() {
    /**
     * Holds one of the two companion constants, and switchBindStatus reads it, so set it before
     * calling that method.
     */
    var currentStatus = STATUS_BINDED

    companion object {
        val STATUS_BINDED = 0
        val STATUS_UNBIND = 1
    }

    /**
     * False only from the start of doWeChatLogin until the first callback of its listener fires.
     */
    var wechatIsBack = true
    private val layoutResource = R.layout.activity_bind_wechat
    override fun getLayoutResource(): Int {
        return layoutResource
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val localUser = LocalUserManager.getLocalUser()

        // Users who did not log in by phone always get the bound state, whatever wxOpenId holds;
        // only a phone login with an empty wxOpenId shows the unbind state and the button.
        if (localUser.isPhoneLogin) {
            if (!TextUtils.isEmpty(localUser.wxOpenId)) {
                currentStatus = STATUS_BINDED
            } else {
                currentStatus = STATUS_UNBIND
            }
        } else {
            currentStatus = STATUS_BINDED
        }
        switchBindStatus()
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        bindWeChatButton.singleClick {
            // When WeChat is not installed the click does nothing and shows no message.
            if (UMShareAPI.get(this@BindWeChatActivity).isInstall(this@BindWeChatActivity, SHARE_MEDIA.WEIXIN)) {
                doWeChatLogin()
            }
        }
    }


    /**
     * The bound branch sets the button to GONE and nothing here makes it visible again, so the
     * unbind branch relies on the layout's own initial visibility for the button.
     */
    fun switchBindStatus() {
        if (currentStatus == STATUS_UNBIND) {
            val textColor = resources.getColor(R.color.c6)
            bindWeChatTitle.setTextColor(textColor)
            bindWeChatStatus.setTextColor(textColor)
            bindWeChatStatus.text = "未绑定"
            bindWeChatButton.text = "点击授权绑定"
        } else if (currentStatus == STATUS_BINDED) {
            val textColor = resources.getColor(R.color.c3)
            bindWeChatTitle.setTextColor(textColor)
            bindWeChatStatus.setTextColor(textColor)
            // After a bind, getPlatformInfo has already saved the WeChat screen name as the
            // nickname, so this label shows that name.
            bindWeChatStatus.text = LocalUserManager.getNickName()
            bindWeChatButton.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // If no authorization callback has arrived 500 ms after the activity resumes, the progress
        // dialog is dismissed so it does not block the screen. The delay gives a callback time to
        // fire first and set wechatIsBack to true.
        bindWeChatTitle.postDelayed({
            if (wechatIsBack == false) {
                DialogUtils.dismissProgress()
            }
        }, 500)
    }

    fun doWeChatLogin() {
        // Set before the verification starts, so a resume that happens without any callback can be
        // detected in onResume.
        wechatIsBack = false
        DialogUtils.showProgressDialog(this, true)
        val mShareAPI = UMShareAPI.get(this)
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                wechatIsBack = true
                DialogUtils.dismissProgress()
            }

            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: Map<String, String>?) {
                wechatIsBack = true
                println("微信登录成功,获取用户信息 ${data?.keys}")
                // Both keys must be present; the !! below depend on these containsKey checks and
                // on the stored values not being null.
                if (data != null && data.containsKey("access_token") && data.containsKey("openid")) {
                    // The progress dialog stays open through the server call and is closed in that
                    // call's onFinish.
                    bindWeChat(data.get("access_token")!!, data.get("openid")!!)
                } else {
                    DialogUtils.dismissProgress()
                }
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                wechatIsBack = true
                toast(resources.getString(R.string.wechat_bind_error))
                DialogUtils.dismissProgress()
            }
        })
    }

    fun bindWeChat(accessToken: String, openId: String) {
        LoginApiImpl.bindWeChat(accessToken, openId, object : SimpleTXResponce<Boolean>() {

            override fun onSuccess(model: Boolean) {
                // A false result leaves the status unchanged and shows no message.
                if (model) {
                    getPlatformInfo()
                    toast("绑定成功")
                }
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    toast(errorMsg!!)
                } else {
                    toast(resources.getString(R.string.wechat_bind_server_error))
                }
            }


            override fun onFinish(task: NetworkTask): Boolean {
                // Runs after both success and error, so the dialog opened in doWeChatLogin is
                // closed on both paths.
                DialogUtils.dismissProgress()
                return checkContext()
            }
        })

    }

    fun getPlatformInfo() {
        // Cancel and error are ignored here, so if fetching the profile fails the screen keeps
        // showing the unbind state even though the server call succeeded.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {

            }

            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                println("获取到用户信息:${data}")
                if (data != null) {
                    val localUser = LocalUserManager.getLocalUser()
                    // A missing key is stored as an empty string; an empty openid makes initView
                    // show the unbind state again for a phone-login user.
                    localUser.wxOpenId = data["openid"] ?: ""
                    localUser.nickName = data["screen_name"] ?: ""
                    LocalUserManager.saveLocalUser(localUser)
                    currentStatus = STATUS_BINDED
                    switchBindStatus()
                }
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the activity result to UMShareAPI so it can handle the return from the WeChat
        // screen it launched and call the listeners above.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
