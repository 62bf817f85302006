/*
 * Collects a new password twice, validates it locally, then sends it with the mobile from the
 * intent through LoginApiImpl.pwd. The type extra, keyed by SafetyVerificationActivity.TYPE, picks
 * the toolbar title, the status sent and the action taken on success. Types 0 and 1 send status 1,
 * and type 2 sends status 2. On success, types 0 and 1 clear the stored cookie, then either finish
 * earlier activities or start SplashActivity. Type 2 stores the mobile in the local user. The
 * fields are filled by initView and the click handler before pwd reads them.
 */
package com.misato.hailagou.ui.setting

import android.os.Bundle
import android.text.TextUtils
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.listener.SimpleTXResponce
import com.drabera.hnacommon.manager.AppManager
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.R
import com.misato.hailagou.api.impl.LoginApiImpl
import com.misato.hailagou.api.manager.LocalCookieManager
import com.misato.hailagou.extension.singleClick
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.ui.SplashActivity
import com.misato.hailagou.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_change_password.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ChangePasswordActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.activity_change_password

    var type = 0
    var mobile: String = ""
    var password: String = ""
    var twicePassword: String = ""
    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra gives 0, which sets no title but is still submitted below.
        type = intent?.extras?.getInt(SafetyVerificationActivity.TYPE) ?: 0
        mobile = intent?.extras?.getString("mobile") ?: ""
        when (type) {
            1 -> toolbar?.title = "修改密码"
            2 -> toolbar?.title = "设置密码"
        }
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        // Checks run in order: first field empty, second field empty, length, then match. The
        // first failure toasts and stops. For example, "12345" typed twice fails on length, since
        // 5 < 6.
        tv_change.singleClick {
            password = xet_change_password.text.toString()
            twicePassword = xet_change_again.text.toString()
            if (TextUtils.isEmpty(password)) {
                toast("请输入密码")
                return@singleClick
            } else if (TextUtils.isEmpty(twicePassword)) {
                toast("请再次输入密码")
                return@singleClick
            } else if (password.length < 6) {
                toast("密码长度至少为6位")
                return@singleClick
            } else if (!password.equals(twicePassword)) {
                toast("两次密码不一致")
                return@singleClick
            }

            // Any type outside 0..2 passes validation but sends nothing.
            when (type) {
                0 -> pwd(1)
                1 -> pwd(1)
                2 -> pwd(2)
            }
        }
    }

    private fun pwd(status: Int) {
        LoginApiImpl.pwd(mobile, password, status, object : SimpleTXResponce<Boolean>() {
            override fun onSuccess(model: Boolean) {
                super.onSuccess(model)
                // Branches on type, not status, so types 0 and 1 send the same request but finish
                // differently.
                when (type) {
                    0 -> {
                        toast("修改成功")
                        LocalCookieManager.removeCookie()
                        AppManager.getInstance().finishPreNumActivity(2)
                    }
                    1 -> {
                        toast("修改成功")
                        LocalCookieManager.removeCookie()
                        startActivity<SplashActivity>()
                    }
                    2 -> {
                        toast("设置成功")
                        // Only type 2 touches the saved local user, replacing its mobile number
                        // with the one this screen was opened with.
                        var localUser = LocalUserManager.getLocalUser()
                        localUser.mobileNumber = mobile
                        LocalUserManager.saveLocalUser(localUser)
                        AppManager.getInstance().finishPreNumActivity(2)
                    }
                }
            }

            override fun onError(errorException: TXBaseException, errorMsg: String?) {
                // Only non-empty server messages are shown, and the base onError is not called.
                if (!TextUtils.isEmpty(errorMsg)) {
                    toast(errorMsg!!)
                }
            }

            override fun onFinish(task: NetworkTask): Boolean {
                return checkContext()
            }
        })
    }
}
