/*
 * Receives a link through its launch intent and, when the first path segment is "webview", starts
 * H5Activity. It decodes the target URL and title, reads how many earlier H5 pages to close, and
 * takes a pid from the target URL's own query. Any other path, or no link at all, starts nothing.
 * The activity finishes itself in every case.
 */
package com.misato.hailagou.ui.base.h5

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.drabera.hnacommon.utils.Base64

/**
 * 功能：scheme为hilagou://协议的网页跳转到native的Activity的接收页面
 */
class NativeAppActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //处理协议内容
        val uri = intent.data
        if (uri != null) {
            val path = uri.pathSegments
            var query = uri.query
            if (query == null) query = ""

            if (path != null && path.isNotEmpty()) {
                val paramsMap = H5Constant.parseUriQuery(query)
                //根据不同path做不同处理
                if ("webview" == path[0]) {
                    var url = Base64.decodeScheme(paramsMap[H5Constant.KEY_ULR])
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url
                    }
                    val title = Base64.decodeScheme(paramsMap[H5Constant.KEY_TITLE])
                    //关闭上几个H5页面
                    var numberOfClosePre: String? = paramsMap[H5Constant.KEY_NUMBEROFCLOSEPRE]
                    if (numberOfClosePre == null) {
                        numberOfClosePre = "0"
                    }

                    //拿到竞拍商品ID跳转
                    var pid = ""
                    val tempUri = Uri.parse(url)
                    // pid is read from the decoded target URL's query, not from the hilagou link's
                    // own query.
                    if (!TextUtils.isEmpty(tempUri.query)) {
                        val tempQuery = tempUri.query
                        val tempParamsMap = H5Constant.parseUriQuery(tempQuery)
                        if (tempParamsMap.containsKey("pid")) {
                            pid = tempParamsMap["pid"] ?: ""
                        }
                    }

                    val intent = Intent(this, H5Activity::class.java)
                    intent.putExtra(H5Constant.KEY_TITLE, title)
                    intent.putExtra(H5Constant.KEY_ULR, url)
                    // Missing or non-numeric values become 0: pid "12" gives 12, and
                    // numberOfClosePre "abc" gives 0.
                    intent.putExtra(H5Constant.KEY_PID, pid.toIntOrNull() ?: 0)
                    intent.putExtra(H5Constant.KEY_NUMBEROFCLOSEPRE, numberOfClosePre.toIntOrNull() ?: 0)
                    startActivity(intent)
                }
            }
        }

        // finish runs whether or not H5Activity was started, so this activity never stays on
        // screen.
        finish()
    }
}
