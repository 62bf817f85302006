/*
 * Income summary with every amount as an Int, including the minimum amount for a withdrawal
 * request.
 */
package com.misato.hailagou.model

data class IncomeModel(
        var inDealIncome: Int,//交易收益
        var income: Int,
        var monthlyIncome: Int,
        var totalIncome: Int,
        var withdrawedAmount: Int,//已提现
        var withdrawingAmount: Int,//提现中
        var minAmount: Int)//最低申请金额
