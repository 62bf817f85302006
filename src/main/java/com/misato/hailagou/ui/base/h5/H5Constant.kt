package com.misato.hailagou.ui.base.h5

import android.net.Uri
import android.text.TextUtils

import com.drabera.hnacommon.keyValueModel.utils.SettingHelper
import com.drabera.hnacommon.utils.Base64
import com.drabera.share.ShareBean
import com.misato.hailagou.R
import com.misato.hailagou.constant.Constant
import com.misato.hailagou.manager.LocalUserManager

/**
 *@function:H5常量类
 */
object H5Constant {

    val SCHEME = "hilagou://"

    //标题
    val KEY_TITLE = "title"
    //url
    val KEY_ULR = "url"
    //页面名字
    val KEY_PAGE_NAME = "page_name"
    //参数
    val KEY_PARAM = "param"
    //竞拍商品编号
    val KEY_PID = "goodsAcutionId"

    /**
     * 跳转到新页
     */
    val PATH_ACTION: String = "/action"
    val PATH_WEB_VIEW: String = "/webview"

    /**
     * 动作 本地动作
     */
    val KEY_ACTION = "name"

    val ACTION_BACK: String = "back"
    val ACTION_SHARETOSNS: String = "shareToSNS"
    val ACTION_TEL_PHONE: String = "telPhone"

    /**
     * 关闭H5页面的个数
     */
    val KEY_NUMBEROFCLOSEPRE = "numberOfClosePre"

    /**
     * 是否重新加载数据
     */
    var isReloadData = false

    /**
     * 获取Url Key-value
     */
    fun parseUriQuery(query: String): Map<String, String> {
        // HashMap keeps the last value for a repeated key, so "a=1&a=2" yields a=2.
        val dataMap = HashMap<String, String>()

        if (!TextUtils.isEmpty(query)) {
            // Trailing empty pieces are dropped, so "a=1&" gives one piece, not two.
            val params = query.split(Regex("&")).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (param in params) {
                val keyValue = param.split(Regex("=")).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Only exact key=value pairs survive: "a=" splits to ["a"] and "a=b=c" to three
                // parts, so both are skipped.
                if (keyValue.size == 2) {
                    dataMap[keyValue[0]] = keyValue[1]
                }
            }
        }

        return dataMap
    }

    /**
     * url解析成ShareBean
     */
    fun parseUrlToShareBean(url: String): ShareBean {
        var query: String?
        val bean = ShareBean()

        if (!TextUtils.isEmpty(url)) {
            val uri = Uri.parse(url)
            query = uri.query
            // Uri.getQuery returns null when the link has no query part; turning it into "" skips
            // parsing.
            if (query == null)
                query = ""
            if (!TextUtils.isEmpty(query)) {
                val dataMap = parseUriQuery(query)
                // Each field is set only when its key is present and non-empty, so missing keys
                // leave the ShareBean's own defaults.
                if (!TextUtils.isEmpty(dataMap["title"])) {
                    bean.setTitle(Base64.decodeScheme(dataMap["title"]))
                }
                if (!TextUtils.isEmpty(dataMap["content"])) {
                    bean.setContent(Base64.decodeScheme(dataMap["content"]))
                }
                if (!TextUtils.isEmpty(dataMap["url"])) {
                    bean.setLinkUrl(Base64.decodeScheme(dataMap["url"]))
                }
                if (!TextUtils.isEmpty(dataMap["QRCode"])) {
                    bean.setQrCodeUrl(Base64.decodeScheme(dataMap["QRCode"]))
                }
                if (!TextUtils.isEmpty(dataMap["urlWechat"])) {
                    bean.setUrlWechat(Base64.decodeScheme(dataMap["urlWechat"]))
                }
                if (!TextUtils.isEmpty(dataMap["urlFriend"])) {
                    bean.setUrlFriend(Base64.decodeScheme(dataMap["urlFriend"]))
                }
                if (!TextUtils.isEmpty(dataMap["urlQQ"])) {
                    bean.setUrlQQ(Base64.decodeScheme(dataMap["urlQQ"]))
                }
                if (!TextUtils.isEmpty(dataMap["urlWeibo"])) {
                    bean.setUrlWeibo(Base64.decodeScheme(dataMap["urlWeibo"]))
                }
            }
        }

        // This step runs even when url is empty, so every returned bean has an icon.
        val iconHost = SettingHelper.getInstance().getString(Constant.KEY_SHARE_ICON_URL, "")
        val iconUrl = LocalUserManager.getIconUrl()
        if (TextUtils.isEmpty(iconHost) || TextUtils.isEmpty(iconUrl)) {
            bean.setIconResId(R.mipmap.img_head)
        } else {
            bean.setIconUrl(iconHost + iconUrl)
        }

        return bean
    }
}
