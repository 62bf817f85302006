/*
 * Sends the login, registration, verification-code, password and WeChat requests, each built as a
 * POST BtNetworkTask and queued through NetworkHelper. Every method wraps the caller's callback in
 * a NetworkMiddleHandler with a null class and GsonType.BooleanType(), so every result is parsed
 * as a Boolean. Paths are held in private properties, except the two WeChat paths, which are
 * written inline.
 */
package com.misato.hailagou.api.impl

import com.drabera.hnacommon.listener.TXResponce
import com.drabera.hnacommon.network.NetworkHelper
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.api.NetworkMiddleHandler
import com.misato.hailagou.api.manager.BtNetworkTask
import com.misato.hailagou.constant.GsonType

/**
 * @description 用户登录注册
 */
object LoginApiImpl {
    /**
     * Endpoint paths for the methods of the same name. Every request in this object is a POST.
     */
    private val login = "/login"
    /**
     * Each property shares its name with a method below. Inside that method the bare name resolves
     * to this String and not to the function, because a function is referenced only with ::.
     */
    private val register = "/register"
    private val sendCode = "/sendCode"
    private val bind = "/bind/mobile"
    private val pwd = "/update/pwd"
    private val checkCode = "/check/code"

    fun login(mobile: String, password: String, networkResponse: TXResponce<Boolean>) {
        val networkTask = BtNetworkTask(login, NetworkTask.POST)
        networkTask.addParams("mobile", mobile)
        networkTask.addParams("password", password)
        // The account type is fixed to "shopkeeper" here and in register, so this object cannot
        // log in or register any other account type.
        networkTask.addParams("type", "shopkeeper")
        networkTask.setDebugTag("login")
        networkTask.setNetworkResponse(NetworkMiddleHandler(null, networkResponse, GsonType.BooleanType()))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    fun register(code: String, mobile: String, password: String, networkResponse: TXResponce<Boolean>) {
        val networkTask = BtNetworkTask(register, NetworkTask.POST)
        networkTask.addParams("code", code)
        networkTask.addParams("mobile", mobile)
        networkTask.addParams("password", password)
        networkTask.addParams("type", "shopkeeper")
        networkTask.setDebugTag("register")
        networkTask.setNetworkResponse(NetworkMiddleHandler(null, networkResponse, GsonType.BooleanType()))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * timestamp is sent exactly as the caller formats it. type is free text here, unlike pwd,
     * where type is an Int sent in decimal.
     */
    fun sendCode(mobile: String, timestamp: String, type: String, networkResponse: TXResponce<Boolean>) {
        val networkTask = BtNetworkTask(sendCode, NetworkTask.POST)
        networkTask.addParams("mobile", mobile)
        networkTask.addParams("timestamp", timestamp)
        networkTask.addParams("type", type)
        networkTask.setDebugTag("sendCode")
        networkTask.setNetworkResponse(NetworkMiddleHandler(null, networkResponse, GsonType.BooleanType()))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    fun pwd(mobile: String, password: String, type: Int, networkResponse: TXResponce<Boolean>) {
        val networkTask = BtNetworkTask(pwd, NetworkTask.POST)
        networkTask.addParams("mobile", mobile)
        networkTask.addParams("password", password)
        // An Int type of 1 is sent as "1". The same key carries the fixed string "shopkeeper" in
        // login and register.
        networkTask.addParams("type", type.toString())
        networkTask.setDebugTag("pwd")
        networkTask.setNetworkResponse(NetworkMiddleHandler(null, networkResponse, GsonType.BooleanType()))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    fun checkCode(mobile: String, code: String, networkResponse: TXResponce<Boolean>) {
        val networkTask = BtNetworkTask(checkCode, NetworkTask.POST)
        networkTask.addParams("mobile", mobile)
        networkTask.addParams("code", code)
        networkTask.setDebugTag("checkCode")
        networkTask.setNetworkResponse(NetworkMiddleHandler(null, networkResponse, GsonType.BooleanType()))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }
    /**
     * Sends the token and openId straight to /login/weixin. Neither value is checked for emptiness
     * before the request is queued.
     */
    fun weChatLogin(accessToken: String,openId:String, networkResponse: TXResponce<Boolean>) {
        val networkTask = BtNetworkTask("/login/weixin", NetworkTask.POST)
        networkTask.addParams("accessToken", accessToken)
        networkTask.addParams("openId", openId)
        networkTask.setDebugTag("weChatLogin")
        networkTask.setNetworkResponse(NetworkMiddleHandler(null, networkResponse, GsonType.BooleanType()))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }
    /**
     * Takes the same parameters and result type as weChatLogin and differs only in the path
     * /bind/weixin.
     */
    fun bindWeChat(accessToken: String,openId:String, networkResponse: TXResponce<Boolean>) {
        val networkTask = BtNetworkTask("/bind/weixin", NetworkTask.POST)
        networkTask.addParams("accessToken", accessToken)
        networkTask.addParams("openId", openId)
        networkTask.setDebugTag("bindWeChat")
        networkTask.setNetworkResponse(NetworkMiddleHandler(null, networkResponse, GsonType.BooleanType()))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }
}
