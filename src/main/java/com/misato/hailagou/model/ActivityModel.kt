/*
 * Data class holding an activity's href, title and url strings.
 */
package com.misato.hailagou.model

data class ActivityModel(var href: String, var title: String, var url: String)
