/*
 * Data class holding a share url and an auction icon string.
 */
package com.misato.hailagou.model

data class ShareModel(var url: String, var auctionIcon: String)
