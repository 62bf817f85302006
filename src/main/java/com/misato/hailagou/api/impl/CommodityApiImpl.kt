/*
 * Commodity calls, each built the same way: a BtNetworkTask with a log tag and string parameters,
 * queued on NetworkHelper with a NetworkMiddleHandler. Reads use GET and changes use POST. The
 * four batch actions share one private helper. The batch actions and skuProfit parse an Int reply
 * through an explicit Gson type rather than a class. Outcomes reach the caller's TXResponce as
 * onSuccess with data, or onError for parse failures, non-200 codes and missing data.
 */
package com.misato.hailagou.api.impl

import com.drabera.hnacommon.listener.TXResponce
import com.drabera.hnacommon.network.NetworkHelper
import com.drabera.hnacommon.task.NetworkTask
import com.misato.hailagou.api.NetworkMiddleHandler
import com.misato.hailagou.api.manager.BtNetworkTask
import com.misato.hailagou.constant.GsonType
import com.misato.hailagou.model.AuctionListModel
import com.misato.hailagou.model.ShareModel
import com.misato.hailagou.model.WhithSkusModel

/**
 * @description 商品接口
 */
object CommodityApiImpl {
    /**
     * Paths for each call. skuProfit and the batch actions post to theirs; list, skus and share
     * use GET.
     */
    private val auctionList = "/auction/list"
    private val whithskus = "/auction/skus"
    private val skuProfit = "/auction/sku/profit"
    private val shelveUp = "/auction/shelve/up"
    private val shelveDown = "/auction/shelve/down"
    private val remove = "/auction/remove"
    private val placeTop = "/auction/top"
    private val share = "/auction/share"

    /**
     * The commodity list sends the seller id as keyword with status 0 or 1; the search sends its
     * text with an empty status.
     */
    fun auctionList(keyword: String, pageNo: String, pageSize: String, status: String, networkResponse: TXResponce<AuctionListModel>) {
        val networkTask = BtNetworkTask(auctionList, NetworkTask.GET)
        networkTask.setDebugTag("auctionList")
        // All four values are sent as given, e.g. pageNo "1", pageSize "20" and status "" for a
        // search.
        networkTask.addParams("keyword", keyword)
        networkTask.addParams("pageNo", pageNo)
        networkTask.addParams("pageSize", pageSize)
        networkTask.addParams("status", status)
        networkTask.setNetworkResponse(NetworkMiddleHandler(AuctionListModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    fun whithskus(auctionId: Int, networkResponse: TXResponce<WhithSkusModel>) {
        val networkTask = BtNetworkTask(whithskus, NetworkTask.GET)
        networkTask.setDebugTag("whithskus")
        // auctionId is sent as decimal text, and the reply fills WhithSkusModel with its SKU list.
        networkTask.addParams("auctionId", auctionId.toString())
        networkTask.setNetworkResponse(NetworkMiddleHandler(WhithSkusModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * skus holds "skuId:profit" pairs joined by commas, e.g. "11:200,12:300".
     */
    fun skuProfit(skus: String, networkResponse: TXResponce<Int>) {
        // POST, like the batch actions; the Int reply comes from HttpResult's data.
        val networkTask = BtNetworkTask(skuProfit, NetworkTask.POST)
        networkTask.setDebugTag("skuProfit")
        networkTask.addParams("skus", skus)
        // The class is null because the handler uses gsonType first and only falls back to the
        // class.
        networkTask.setNetworkResponse(NetworkMiddleHandler<Int>(null, networkResponse, GsonType.IntegerType()))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * The four batch calls differ only in path and log tag.
     */
    fun shelveUp(auctionIds: String, networkResponse: TXResponce<Int>) = batch(shelveUp, "shelveUp", auctionIds, networkResponse)

    fun shelveDown(auctionIds: String, networkResponse: TXResponce<Int>) = batch(shelveDown, "shelveDown", auctionIds, networkResponse)

    fun remove(auctionIds: String, networkResponse: TXResponce<Int>) = batch(remove, "remove", auctionIds, networkResponse)

    fun placeTop(auctionIds: String, networkResponse: TXResponce<Int>) = batch(placeTop, "placeTop", auctionIds, networkResponse)

    /**
     * auctionIds holds one id or several joined by commas; the reply is the number of items changed.
     */
    private fun batch(url: String, debugTag: String, auctionIds: String, networkResponse: TXResponce<Int>) {
        val networkTask = BtNetworkTask(url, NetworkTask.POST)
        networkTask.setDebugTag(debugTag)
        // Example: "5" acts on one item, and "5,8,9" on three.
        networkTask.addParams("auctionIds", auctionIds)
        // A data value of 0 is non-null and still reaches onSuccess. A 200 reply with no data goes
        // to onError as an empty-model exception.
        networkTask.setNetworkResponse(NetworkMiddleHandler<Int>(null, networkResponse, GsonType.IntegerType()))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }

    /**
     * Same shape as ApiImpl.homeShare, but keyed by auctionId instead of sellerId and on its own
     * path.
     */
    fun share(shopId: Int, auctionId: Int, networkResponse: TXResponce<ShareModel>) {
        val networkTask = BtNetworkTask(share, NetworkTask.GET)
        networkTask.setDebugTag("share")
        networkTask.addParams("shopId", shopId.toString())
        networkTask.addParams("auctionId", auctionId.toString())
        networkTask.setNetworkResponse(NetworkMiddleHandler(ShareModel::class.java, networkResponse))
        NetworkHelper.getInstance().addJsonRequestTask(networkTask)
    }
}
