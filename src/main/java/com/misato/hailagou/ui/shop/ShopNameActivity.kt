/*
 * Lets the user set the shop name. The input is prefilled from the locally stored user, and a
 * click handler attached with singleClick sends the typed text to ShopApiImpl.shopName. Only after
 * a success callback is the local user record updated and saved, RESULT_OK set and the screen
 * closed. On error, the default handling in SimpleTXResponce is left to run.
 */
package com.misato.hailagou.ui.shop

import android.app.Activity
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
import kotlinx.android.synthetic.main.activity_shop_name.*
import org.jetbrains.anko.toast

class ShopNameActivity : BaseActivity() {
    override fun getLayoutResource(): Int {
        return R.layout.activity_shop_name
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing or empty stored name leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(LocalUserManager.getShopName())) {
            et_shop_name.setText(LocalUserManager.getShopName())
        }
    }


    /**
     * Captured at click time, so onSuccess saves the same text that was sent, not whatever the
     * field holds when the response arrives.
     */
    var name: String = ""

    override fun initData(savedInstanceState: Bundle?) {
        tv_shop_name.singleClick {
            name = et_shop_name.text.toString()
            // Only a zero-length string is rejected; input of spaces passes and is sent unchanged.
            if (name.isEmpty()) {
                toast("请输入店铺名称")
            } else {
                ShopApiImpl.shopName(name, object : SimpleTXResponce<Boolean>() {
                    override fun onSuccess(model: Boolean) {
                        super.onSuccess(model)
                        toast("更改成功")
                        // The local copy is written only after the server call succeeds, so a
                        // failed request leaves the saved name unchanged.
                        val localUser = LocalUserManager.getLocalUser()
                        localUser.shopName = name
                        LocalUserManager.saveLocalUser(localUser)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onError(errorException: TXBaseException, errorMsg: String?) {
                        super.onError(errorException, errorMsg)
                    }

                    // The activity's checkContext() result is returned to the network task from
                    // onFinish.
                    override fun onFinish(task: NetworkTask): Boolean {
                        return checkContext()
                    }
                })
            }
        }

    }
}
