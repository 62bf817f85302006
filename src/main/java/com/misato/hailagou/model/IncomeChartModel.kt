package com.misato.hailagou.model

/**
 * Sales and profit income of a period, in fen, with the minimum withdrawal amount.
 */
data class IncomeChartModel(var revenue: Int = 0, var income: Int = 0, var minAmount: Int = 0)
