package com.misato.hailagou.model

import com.google.gson.annotations.SerializedName

/**
 * The withdrawable balance in fen and the accounts it can go to; type is alipay, weixin or bak.
 */
data class WithdrawInfoModel(var balance: Int = 0, var list: List<ListBean> = ArrayList()) {

    data class ListBean(var id: Int = 0,
                        var type: String = "",
                        var bakName: String = "",
                        var accountNo: String = "",
                        @SerializedName("isDefault") var isIsDefault: Boolean = false)
}
