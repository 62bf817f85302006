/*
 * Lets the user edit a WeChat name: the field is prefilled from LocalUserManager, and a tap on
 * tv_weChat_name checks the text and submits it through ShopApiImpl.weixin. On success the new
 * name is written into the locally saved user, RESULT_OK is returned and the screen closes, so the
 * caller can refresh.
 */
package com.misato.hailagou.ui.shop

import android.app.Activity
import android.os.Bundle
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.ShopApiImpl
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.ui.base.BaseActivity
import com.misato.hailagou.utils.RuleUtils
import kotlinx.android.synthetic.main.activity_edit_wechat_name.*
import org.jetbrains.anko.toast

class EditweChatNameActivity : BaseActivity() {

    /**
     * Starts as the stored name and is overwritten with the field text on each tap; onSuccess
     * reads it, so it is the name that was submitted.
     */
    var name = ""

    override fun getLayoutResource() = R.layout.activity_edit_wechat_name

    override fun initView(savedInstanceState: Bundle?) {
        name = LocalUserManager.getWeChat()
        et_weChat_name.setText(name)
    }

    override fun initData(savedInstanceState: Bundle?) {
        tv_weChat_name.singleClick {
            name = et_weChat_name.text.toString()
            // Checks run in order: empty text first, then a failed RuleUtils.weChatCheck or a
            // length under 6, so "abc12" with 5 characters is rejected whatever weChatCheck
            // returns, and no request is sent.
            when {
                name.isEmpty() -> toast("请输入微信名")
                (!RuleUtils.weChatCheck(name)) || name.length < 6 -> toast("微信名不合法")
                else -> ShopApiImpl.weixin(name, object : SimpleTXResponce<Boolean>() {
                    override fun onSuccess(model: Boolean) {
                        super.onSuccess(model)
                        toast("更改成功")
                        // The local user is changed only after the server accepts, which keeps
                        // LocalUserManager matching the server.
                        val user = LocalUserManager.getLocalUser()
                        user.weixin = name
                        LocalUserManager.saveLocalUser(user)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onError(errorException: TXBaseException, errorMsg: String?) {
                        super.onError(errorException, errorMsg)
                    }

                    override fun onFinish(task: NetworkTask) = checkContext()
                })
            }
        }
    }
}
