package com.misato.hailagou.model

/**
 * One page of red packets. amount is in fen, startTime in milliseconds; status 0 unused, 1 used,
 * 2 expired.
 */
data class RedPacketModel(var totalCount: Int = 0, var result: List<ResultBean> = ArrayList()) {

    data class ResultBean(var name: String = "", var amount: Int = 0, var startTime: Long = 0, var status: Int = 0)
}
