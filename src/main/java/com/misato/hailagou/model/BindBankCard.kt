/*
 * Data class holding one Int id for a bound bank card.
 */
package com.misato.hailagou.model

data class BindBankCard(var id: Int)
