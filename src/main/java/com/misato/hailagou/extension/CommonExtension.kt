/*
 * Formats times, money and masked strings and checks phone numbers through extension functions;
 * each call builds its own formatter or pattern, so no state is shared, and the trailing wrappers
 * take the value as an argument.
 */
package com.misato.hailagou.extension

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Formats as "MM-dd HH:mm" and, when month-day and year both match now, replaces the month-day
 * with "今天"; an exception returns the empty string.
 */
fun Long.timeFormat(): String {
    var nowString: String? = ""
    var time = ""
    var result = ""
    var format: SimpleDateFormat?
    try {
        format = SimpleDateFormat("MM-dd HH:mm")
        val now = Date(System.currentTimeMillis())
        nowString = format.format(now)
        val date = Date(this)
        time = format.format(date)
        // 与当前日期同一天时显示为"今天"
        val day = time.subSequence(0, 5)
        val today = nowString.substring(0, 5)
        result = if (day == today && SimpleDateFormat("yyyy").format(date) == SimpleDateFormat("yyyy").format(now)) {
            "今天 " + time.substring(5, time.length)
        } else {
            time
        }
    } catch (e: Exception) {
        println("日期格式化错误!")
    }
    return result
}

// 毫秒转日期
fun Long.ymdhms(): String {
    val sft = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return sft.format(Date(this))
}

// 返回若干天前的毫秒时间
fun Int.beforeTime(): Long {
    val calendar = Calendar.getInstance()
    val curDate = Date(System.currentTimeMillis()) // 获取当前日期
    calendar.time = curDate
    // Going back past January rolls into the previous year, and the time of day is kept.
    calendar.add(Calendar.DAY_OF_YEAR, -this)
    return calendar.timeInMillis
}

/**
 * With the defaults and 16 characters, indices 4 to 11 become stars and a space follows every
 * fourth character; a spaceNum of -1 or 0 adds none.
 */
fun String.addStarForString(startNum: Int = 4, lastNum: Int = 4, spaceNum: Int = 4): String {
    val endIndex = length - lastNum
    val startIndex = startNum - 1
    var result = ""
    var group = 1
    for (i in 0..lastIndex) {
        result += if (i in startIndex + 1 until endIndex) {
            "*"
        } else {
            this[i]
        }
        if (spaceNum != -1 && i == spaceNum * group - 1) {
            group++
            result += " "
        }
    }
    return result
}

fun Double.moneyFormat(): String {
    // Always two decimals with thousands grouping, so 1234.5 gives "1,234.50".
    val decimalFormat = DecimalFormat("###,##0.00")
    return decimalFormat.format(this)
}

fun Int.moneyToYuanFormat(): Double {
    return this.toDouble() / 100
}

fun Double.moneyToFenFormat(): Int {
    // Rounded to the nearest fen, so 20.06 (2005.9999... in a double) becomes 2006.
    return Math.round(100*this).toInt()
}

/**
 * Needs at least 18 characters, else substring throws; keeps characters 0 to 3 and 14 to 17.
 */
fun String.idCardFormat(): String {
    return StringBuilder().apply {
        append(this@idCardFormat.substring(0,4))
        append(" **** **** **** ")
        append(this@idCardFormat.substring(14,18))
    }.toString()
}

fun String.isPhoneNumber(): Boolean {
    // A leading 1, one listed two-digit group and eight more digits make eleven in all; matches()
    // must cover the whole string.
    val regex = "^1(3[0-9]|4[57]|5[0-35-9]|7[01678]|8[0-9])\\d{8}\$"
    var pattern: Pattern = Pattern.compile(regex)
    var m: Matcher = pattern.matcher(this)
    return m.matches()
}

// The same rules for the callers that pass the value as an argument.
@JvmName("timeFormatOf") fun timeFormat(time: Long) = time.timeFormat()
@JvmName("beforeTimeOf") fun beforeTime(days: Int) = days.beforeTime()
@JvmName("moneyFormatOf") fun moneyFormat(money: Double) = money.moneyFormat()
@JvmName("moneyToYuanFormatOf") fun moneyToYuanFormat(fen: Int) = fen.moneyToYuanFormat()
@JvmName("moneyToFenFormatOf") fun moneyToFenFormat(yuan: Double) = yuan.moneyToFenFormat()
@JvmName("idCardFormatOf") fun idCardFormat(idCard: String) = idCard.idCardFormat()
@JvmName("isPhoneNumberOf") fun isPhoneNumber(phone: String) = phone.isPhoneNumber()
