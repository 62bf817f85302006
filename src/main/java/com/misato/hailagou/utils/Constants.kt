package com.misato.hailagou.utils

/**
 * ACTIVITY_EXTRA is the key the startActivity extension uses for its Bundle.
 */
object Constants {
    /**
     * 带参数的 Activity extra
     */
    val ACTIVITY_EXTRA = "a_extra"
}
