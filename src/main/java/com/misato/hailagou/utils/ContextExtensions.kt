/*
 * Context helpers: a reified starter opens a BaseActivity subtype with an explicit Intent, and can
 * attach a Bundle under Constants.ACTIVITY_EXTRA. isNetWorkConnected asks ConnectivityManager for
 * the active network.
 */
package com.misato.hailagou.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import com.misato.hailagou.ui.base.BaseActivity

/**
 * 开启 Activity 的方法
 */
private inline fun <reified T : BaseActivity> Activity?.startActivity(extraData: Bundle? = null) {
    // A null receiver makes the call do nothing.
    if (this != null) {
        val intent = Intent(this, T::class.java)
        if (extraData != null) {
            intent.putExtra(Constants.ACTIVITY_EXTRA, extraData)
        }
        ActivityCompat.startActivity(this, intent, null)
    }
}

/**
 * 检查网络是否连接
 */
fun Context.isNetWorkConnected(): Boolean {
    //获取系统的连接服务
    val connectManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
//获取网络的连接情况
    return if (connectManager.activeNetworkInfo != null) {
        // Reported as available only when an active network exists; null gives false.
        connectManager.activeNetworkInfo.isAvailable
    } else {
        false
    }
}
