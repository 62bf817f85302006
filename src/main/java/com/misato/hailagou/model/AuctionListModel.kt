package com.misato.hailagou.model

/**
 * One page of commodities. Amounts are in fen; status 1 on shelf, 3 off shelf, 2 invalid, 4 sold out.
 */
data class AuctionListModel(var totalCount: Int = 0, var result: List<ResultBean> = ArrayList()) {

    data class ResultBean(var auctionId: Int = 0,
                          var name: String = "",
                          var pic: String = "",
                          var purchases: Int = 0,
                          var minPrice: Int = 0,
                          var maxPrice: Int = 0,
                          var minProfit: Int = 0,
                          var maxProfit: Int = 0,
                          var status: Int = 0) {
        // List state only, never part of the server's answer.
        @Transient var isChecked = false
        @Transient var isShowCheck = false
    }
}
