package com.misato.hailagou.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView

import com.misato.hailagou.R
import com.misato.hailagou.manager.LocalUserManager
import com.misato.hailagou.ui.base.BaseActivity

import org.jetbrains.anko.find

class StartActivity : BaseActivity() {
    override var isUseBaseLayout: Boolean = false
    override fun getLayoutResource() = R.layout.activity_start
    override var isFullScreen: Boolean = true

    override fun initView(savedInstanceState: Bundle?) {
        // An empty shop name counts as not logged in and leads to SplashActivity; any other value
        // goes to HomeActivity.
        val intent: Intent = if (TextUtils.isEmpty(LocalUserManager.getShopName())) //未登录
            Intent(this, SplashActivity::class.java)
        else //已登录
            Intent(this, HomeActivity::class.java)

        // The next screen opens after 2000 ms, posted on the image view.
        // The start screen finishes with it, and a user who left during the delay stays away.
        find<ImageView>(R.id.iv_start).postDelayed({ if (!isFinishing) { startActivity(intent); finish() } }, 2000)
    }

}
