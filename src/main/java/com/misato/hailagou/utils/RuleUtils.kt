package com.misato.hailagou.utils

object RuleUtils {

    /**
     * A WeChat account: 6 to 20 letters, digits, "_" or "-", starting with a letter.
     */
    fun weChatCheck(account: String): Boolean = Regex("^[a-zA-Z][a-zA-Z0-9_-]{5,19}$").matches(account)
}
