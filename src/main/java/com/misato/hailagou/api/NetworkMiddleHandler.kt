package com.misato.hailagou.api

import android.text.TextUtils
import com.drabera.hnacommon.exception.TXBaseException
import com.drabera.hnacommon.exception.TXBusiFailureException
import com.drabera.hnacommon.exception.TXModelEmptyException
import com.drabera.hnacommon.exception.TXNetworkParseException
import com.drabera.hnacommon.listener.TXResponce
import com.drabera.hnacommon.network.listener.NetworkResponse
import com.drabera.hnacommon.task.NetworkTask
import com.google.gson.Gson
import com.misato.hailagou.api.manager.LocalCookieManager
import com.misato.hailagou.constant.GsonType
import com.misato.hailagou.constant.HttpResult
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Reads the server's reply as HttpResult of clazz, or of gsonType when given, and hands its data
 * or its message on to networkResponse. The USERCOOK cookie that JsonBaseRequest puts under
 * "cookies" is kept through LocalCookieManager.
 */
class NetworkMiddleHandler<T>(private val clazz: Class<T>? = null,
                              private val networkResponse: TXResponce<T>,
                              private val gsonType: Type? = null)
    : NetworkResponse<NetworkTask, JSONObject, JSONObject?, TXBaseException> {

    override fun onSuccessResponse(task: NetworkTask, response: JSONObject) {
        // "USERCOOK=abc;" is kept as "USERCOOK=abc", merged with the cookies stored before.
        val cookie = response.optString("cookies").removeSuffix(";")
        if (!TextUtils.isEmpty(cookie)) {
            LocalCookieManager.saveCookie(listOf(cookie))
        }
        val result: HttpResult<T>?
        try {
            result = Gson().fromJson<HttpResult<T>>(response.toString(), gsonType ?: GsonType.defaultType(HttpResult::class.java, clazz!!))
        } catch (e: Exception) {
            networkResponse.onError(TXNetworkParseException(e), null)
            return
        }
        val data = result?.data
        when {
            // Any code but 200 is a refusal whose message is shown to the user.
            result == null || result.code != 200 -> networkResponse.onError(TXBusiFailureException(), result?.message)
            data == null -> networkResponse.onError(TXModelEmptyException(), result.message)
            else -> networkResponse.onSuccess(data)
        }
    }

    override fun onError(task: NetworkTask, exception: TXBaseException, response: JSONObject?) {
        networkResponse.onError(exception, null)
    }

    override fun networkFinish(task: NetworkTask): Boolean = networkResponse.onFinish(task)
}
