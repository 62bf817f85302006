/*
 * Queues the three report GET requests: shop page-view statistics, order counts and the income
 * chart. Each sends a single type string, has its response parsed into its own model class through
 * NetworkMiddleHandler, and is queued on the shared NetworkHelper instance.
 */
package com.misato.hailagou.api.impl

import com.drabera.hnacommon.listener.TXResponce
import com.drabera.hnacommon.network.NetworkHelper
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.api.NetworkMiddleHandler
import com.misato.hailagou.api.manager.BtNetworkTask
import com.misato.hailagou.model.CountsModel
import com.misato.hailagou.model.IncomeChartModel
import com.misato.hailagou.model.ShopStatisticModel

/**
 * @description 报表接口
 */
object ReportApiImpl {
    /**
     * Each path property shares its name with the method that uses it, and the bare name inside
     * that method resolves to this String.
     */
    private val shopStatistic = "/report/pageView/shopStatistic"
    private val counts = "/orders/count"
    /**
     * This path sits under /account/income, the same path that IncomeApiImpl.myIncome requests
     * without parameters.
     */
    private val chart = "/account/income/chart"

    fun shopStatistic(type: String, networkResponse: TXResponce<ShopStatisticModel>) {
        val networkTask = BtNetworkTask(shopStatistic, NetworkTask.GET)
        networkTask.addParams("type", type)
        networkTask.setDebugTag("shopStatistic")
        networkTask.setNetworkResponse(NetworkMiddleHandler(ShopStatisticModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    fun counts(type: String, networkResponse: TXResponce<CountsModel>) {
        val networkTask = BtNetworkTask(counts, NetworkTask.GET)
        networkTask.addParams("type", type)
        networkTask.setDebugTag("counts")
        networkTask.setNetworkResponse(NetworkMiddleHandler(CountsModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    fun chart(type: String, networkResponse: TXResponce<IncomeChartModel>) {
        val networkTask = BtNetworkTask(chart, NetworkTask.GET)
        networkTask.addParams("type", type)
        networkTask.setDebugTag("chart")
        networkTask.setNetworkResponse(NetworkMiddleHandler(IncomeChartModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }
}
