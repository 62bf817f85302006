/*
 * Lets the user change the nickname. The field is prefilled from LocalUserManager, and on click
 * the text is sent through ShopApiImpl.nickname. On success the name is written into the saved
 * local user and the activity closes. The click handler is registered in initData, not initEvent.
 */
package com.misato.hailagou.ui.setting

import android.os.Bundle
import android.text.TextUtils
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.ShopApiImpl
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_nickname.*
import org.jetbrains.anko.toast

class NicknameActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.activity_nickname

    /**
     * Holds the submitted text so the async success callback saves what was sent, even if the
     * field is edited meanwhile.
     */
    var name = ""

    override fun initView(savedInstanceState: Bundle?) {
        if (!TextUtils.isEmpty(LocalUserManager.getNickName())) {
            et_setting_nickname.setText(LocalUserManager.getNickName())
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        tv_setting_nickname.singleClick {
            name = et_setting_nickname.text.toString()
            // Only an empty string is rejected; whitespace-only names are sent.
            if (name.length == 0) {
                toast("请输入昵称")
                return@singleClick
            }
            ShopApiImpl.nickname(name, object : SimpleTXResponce<Boolean>() {
                override fun onSuccess(model: Boolean) {
                    super.onSuccess(model)
                    toast("更改成功")
                    // The whole local user is read, changed and saved back, so its other fields
                    // are kept.
                    var localUser = LocalUserManager.getLocalUser()

                    localUser.nickName = name

                    LocalUserManager.saveLocalUser(localUser)

                    finish()
                }

                // Defers entirely to the base handler and shows no message of its own.
                override fun onError(errorException: TXBaseException, errorMsg: String?) {
                    super.onError(errorException, errorMsg)
                }

                override fun onFinish(task: NetworkTask): Boolean {
                    return checkContext()
                }
            })
        }
    }
}
