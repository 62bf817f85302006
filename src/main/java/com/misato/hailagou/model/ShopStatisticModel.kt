package com.misato.hailagou.model

/**
 * Visitors and page views of a period, with the commodities ranked by visitors.
 */
data class ShopStatisticModel(var visitUserCount: Int = 0,
                              var viewTimes: Int = 0,
                              var auctionVisitUserCountList: List<AuctionVisitUserCountListBean> = ArrayList()) {

    data class AuctionVisitUserCountListBean(var auctionName: String = "", var count: Int = 0)
}
