/*
 * Data class holding the Int flowId of a withdrawal option.
 */
package com.misato.hailagou.model

data class WithdrawOption(var flowId: Int)
