package com.misato.hailagou.model

/**
 * A bound bank card; status 0 unchecked, 1 checked, 2 refused.
 */
data class BankModel(var id: Int = 0, var bakName: String = "", var accountNo: String = "", var status: Int = 0)
