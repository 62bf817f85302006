/*
 * Gson target for the SKUs call in CommodityApiImpl. The defaults keep fields non-null when the
 * reply leaves them out.
 */
package com.misato.hailagou.model

/**
 * A commodity with its SKUs. Amounts are in fen.
 */
data class WhithSkusModel(var auctionName: String = "",
                          var picUrl: String = "",
                          var purchasers: Int = 0,
                          var minProfit: Int = 0,
                          var maxProfit: Int = 0,
                          var skus: List<SkusBean> = ArrayList()) {

    /**
     * One SKU: price, profit, its minimum and maximum, and tax are Int fen, while stock is kept as
     * text.
     */
    data class SkusBean(var skuId: Int = 0,
                        var propertiesString: String = "",
                        var price: Int = 0,//成本价
                        var profit: Int = 0,
                        var minProfit: Int = 0,
                        var maxProfit: Int = 0,
                        var taxAmount: Int = 0,
                        var stock: String = "")
}
