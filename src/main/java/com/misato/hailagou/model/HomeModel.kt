package com.misato.hailagou.model

/**
 * The shop's dashboard figures and the account behind it. Amounts are in fen; the strings may be
 * null when the account lacks them.
 */
data class HomeModel(var shopId: Int = 0,
                     var sellerId: Int = 0,
                     var shopName: String? = null,
                     var iconUrl: String? = null,
                     var loginName: String? = null,
                     var mobile: String? = null,
                     var openId: String? = null,
                     var nickName: String? = null,
                     var weixin: String? = null,
                     var idName: String? = null,
                     var idCard: String? = null,
                     var identifyStatus: Int = 0,//2 认证成功
                     var totalIncome: Int = 0,
                     var weeklyIncome: Int = 0,
                     var weeklyOrder: Int = 0,
                     var todayClient: Int = 0)
