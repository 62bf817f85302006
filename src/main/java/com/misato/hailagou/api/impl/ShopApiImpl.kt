/*
 * Defines the shop and user profile requests, each sent as a POST to a fixed relative path. Every
 * method follows the same steps: it builds a BtNetworkTask for its path, adds the form parameters,
 * sets a debugTag and wraps the caller's TXResponce<Boolean> in a NetworkMiddleHandler given
 * GsonType.BooleanType(). It then hands the task to the shared NetworkHelper JSON request queue.
 * No state is kept between calls, so the methods can be called in any order; the result only
 * reaches the caller through the callback passed in.
 */
package com.misato.hailagou.api.impl

import com.drabera.hnacommon.listener.TXResponce
import com.drabera.hnacommon.network.NetworkHelper
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.api.NetworkMiddleHandler
import com.misato.hailagou.api.manager.BtNetworkTask
import com.misato.hailagou.constant.GsonType

/**
 * 店家接口
 */
object ShopApiImpl {
    /**
     * Relative endpoint paths, one per request method below; each is read only when its method
     * builds a task.
     */
    private var headUpload = "/shop/head/upload"
    private var identify = "/shop/identify"
    private var shopName = "/shop/update"
    private var nickname = "/user/update/nickname"
    private var weixin = "/shop/edit/weixin"

    /**
     * 上传头像
     */
    fun headUpload(base64ImgStr: String, networkResponse: TXResponce<Boolean>) {

        // The response handler must be attached before the task is queued at the end of the
        // method, since the caller learns the outcome only through it.
        val task = BtNetworkTask(headUpload, NetworkTask.POST)
        task.addParams("base64ImgStr", base64ImgStr)
        // The suffix is always sent as jpg, whatever format the encoded image really has.
        task.addParams("imgSuffix","jpg")

        task.debugTag = "headUpload"

        task.setNetworkResponse(NetworkMiddleHandler(networkResponse = networkResponse, gsonType = GsonType.BooleanType()))

        NetworkHelper.getInstance().addJsonRequestTask(task)
    }

    /**
     * 认证
     */
    fun identify(cardNo:String,name:String,img1:String,img2: String,networkResponse: TXResponce<Boolean>) {

        val task = BtNetworkTask(identify, NetworkTask.POST)
        task.addParams("cardNo", cardNo)
        task.addParams("name", name)
        task.addParams("img1", img1)
        task.addParams("img2", img2)
        // Both images are declared as jpg; suffix1 pairs with img1 and suffix2 with img2.
        task.addParams("suffix1", "jpg")
        task.addParams("suffix2", "jpg")

        task.debugTag = "identify"

        task.setNetworkResponse(NetworkMiddleHandler(networkResponse = networkResponse, gsonType = GsonType.BooleanType()))

        NetworkHelper.getInstance().addJsonRequestTask(task)
    }
    /**
     * 修改名称
     */
    fun shopName(name:String,networkResponse: TXResponce<Boolean>) {

        val task = BtNetworkTask(shopName, NetworkTask.POST)
        task.addParams("name", name)

        task.debugTag = "shopName"

        task.setNetworkResponse(NetworkMiddleHandler(networkResponse = networkResponse, gsonType = GsonType.BooleanType()))

        NetworkHelper.getInstance().addJsonRequestTask(task)
    }
    /**
     * 编辑昵称
     */
    fun nickname(name:String,networkResponse: TXResponce<Boolean>) {

        val task = BtNetworkTask(nickname, NetworkTask.POST)
        // The parameter is named nickname here, while shopName sends the same kind of value under
        // name.
        task.addParams("nickname", name)

        task.debugTag = "nickname"

        task.setNetworkResponse(NetworkMiddleHandler(networkResponse = networkResponse, gsonType = GsonType.BooleanType()))

        NetworkHelper.getInstance().addJsonRequestTask(task)
    }
    /**
     * 编辑微信
     */
    fun weixin(weixinAccount:String,networkResponse: TXResponce<Boolean>) {

        val task = BtNetworkTask(weixin, NetworkTask.POST)
        task.addParams("weixinAccount", weixinAccount)

        task.debugTag = "weixin"

        task.setNetworkResponse(NetworkMiddleHandler(networkResponse = networkResponse, gsonType = GsonType.BooleanType()))

        NetworkHelper.getInstance().addJsonRequestTask(task)
    }
}
