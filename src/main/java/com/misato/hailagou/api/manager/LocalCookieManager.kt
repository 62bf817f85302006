/*
 * Keeps every cookie as one semicolon-joined "key=value" string in SettingHelper under COOKIE_KEY.
 * saveCookie(List) merges new cookies into the stored string: both sides are parsed into maps, new
 * values override old ones with the same key, and the map is joined again. getLocalCookie returns
 * the stored string, or "" when none is saved, and removeCookie stores "" again.
 */
package com.misato.hailagou.api.manager

import android.text.TextUtils
import com.drabera.hnacommon.keyValueModel.utils.SettingHelper

object LocalCookieManager {
    val COOKIE_KEY = "cookie_key"

    fun saveCookie(cookie: String) {
        SettingHelper.getInstance().saveString(COOKIE_KEY, cookie)
    }

    fun saveCookie(cookies: List<String>) {
        val localCookieStr = getLocalCookie()

        val cookieStr: String
        // Example: stored "a=1;b=2" plus ["b=3","c=4"] gives a=1, b=3, c=4, joined in HashMap
        // order. In this branch, entries without exactly one '=' are dropped; the first save keeps
        // them verbatim.
        if (!TextUtils.isEmpty(localCookieStr)) {
            //如果本地有cookie
            val localCookieMap = convert2Map(localCookieStr.split(";"))

            val cookiesMap = convert2Map(cookies)
            for ((key, value) in cookiesMap) {
                localCookieMap[key] = value
            }

            cookieStr = convert2String(localCookieMap)
        } else {
            cookieStr = transform2String(cookies)
        }

        SettingHelper.getInstance().saveString(COOKIE_KEY, cookieStr)
    }

    fun transform2String(cookies: List<String>): String {

        val sb = StringBuffer()

        cookies.forEach{sb.append(it).append(";")}
        //截取掉最后一个分号字符
       return sb.toString().substring(0,sb.toString().length-1)
    }

    fun convert2String(map: MutableMap<String, String>): String{
        val sb = StringBuffer()
        for ((k,v) in map) {
            sb.append("$k=$v;")
        }
        //截取掉最后一个分号字符
        return sb.toString().substring(0,sb.toString().length-1)
    }

    fun convert2Map(cookies: List<String>): HashMap<String, String> {
        val cookieMap = HashMap<String, String>()

        for (cookie in cookies) {
            val cList = cookie.split("=")
            // Pieces such as "a=b=c" or "flag" do not split into exactly two parts and are
            // skipped; a repeated key keeps its last value.
            if (cList.size == 2) {
                cookieMap.put(cList[0], cList[1])
            }
        }
        return cookieMap
    }

    fun getLocalCookie(): String {
        return SettingHelper.getInstance().getString(COOKIE_KEY, "")
    }

    fun removeCookie() {
        SettingHelper.getInstance().saveString(COOKIE_KEY, "")
    }


}
