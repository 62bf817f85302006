package com.misato.hailagou.model

/**
 * One page of account flows. amount is in fen, gmtCreate in milliseconds; status 0 in progress,
 * 1 done, 2 failed.
 */
data class IncomeDetalModel(var totalCount: Int = 0, var result: List<ResultBean> = ArrayList()) {

    data class ResultBean(var amount: Int = 0, var orderNo: String = "", var gmtCreate: Long = 0, var status: Int = 0)
}
