/*
 * Four GET calls. Each builds a BtNetworkTask for a relative path, tags it for logs, attaches a
 * NetworkMiddleHandler for the reply type and queues it on NetworkHelper. Results reach the given
 * TXResponce as onSuccess with the parsed data. Parse failures, non-200 codes and empty data
 * arrive as onError. Single-object replies are typed by their class, while the generic activity
 * list needs an explicit Gson type.
 */
package com.misato.hailagou.api.impl

import com.drabera.hnacommon.listener.TXResponce
import com.drabera.hnacommon.network.NetworkHelper
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.api.NetworkMiddleHandler
import com.misato.hailagou.api.manager.BtNetworkTask
import com.misato.hailagou.constant.GsonType
import com.misato.hailagou.model.ActivityModel
import com.misato.hailagou.model.HomeModel
import com.misato.hailagou.model.ShareModel

/**
 * @description 配置与首页接口
 */
object ApiImpl {
    /**
     * Relative paths, one for each call below.
     */
    private val configInfo = "/config/info"
    private val homeInfo = "/home/info"
    private val homeActivity = "/home/activity"
    private val homeShare = "/home/share"

    /**
     * staticUrlPrefix is put before the relative image paths the server hands out.
     */
    data class ConfigInfoModel(var staticUrlPrefix: String = "")

    fun configInfo(networkResponse: TXResponce<ConfigInfoModel>) {
        val networkTask = BtNetworkTask(configInfo, NetworkTask.GET)
        networkTask.setDebugTag("configInfo")
        /**
         * The reply's data is parsed into ConfigInfoModel; a missing prefix stays at its empty
         * default.
         */
        networkTask.setNetworkResponse(NetworkMiddleHandler(ConfigInfoModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    fun homeInfo(networkResponse: TXResponce<HomeModel>) {
        val networkTask = BtNetworkTask(homeInfo, NetworkTask.GET)
        networkTask.setDebugTag("homeInfo")
        networkTask.setNetworkResponse(NetworkMiddleHandler(HomeModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * Null is allowed as the class only with a Gson type, because NetworkMiddleHandler falls back
     * to clazz!! when gsonType is null.
     */
    fun homeActvity(networkResponse: TXResponce<List<ActivityModel>>) {
        val networkTask = BtNetworkTask(homeActivity, NetworkTask.GET)
        networkTask.setDebugTag("homeActvity")
        networkTask.setNetworkResponse(NetworkMiddleHandler<List<ActivityModel>>(null, networkResponse, GsonType.ActivityListType()))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * Both ids are sent as decimal text parameters, and the reply is parsed as ShareModel.
     */
    fun homeShare(shopId: Int, sellerId: Int, networkResponse: TXResponce<ShareModel>) {
        val networkTask = BtNetworkTask(homeShare, NetworkTask.GET)
        networkTask.setDebugTag("homeShare")
        networkTask.addParams("shopId", shopId.toString())
        networkTask.addParams("sellerId", sellerId.toString())
        networkTask.setNetworkResponse(NetworkMiddleHandler(ShareModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }
}
