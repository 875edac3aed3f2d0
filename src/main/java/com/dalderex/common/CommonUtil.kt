/*
 * Small stateless helpers for validating input, formatting rupiah amounts, building query strings
 * and handling dates and pickers. Number symbols, and the month and day names used in parsing and
 * formatting, come from one fixed Indonesian locale instead of the device's.
 */
package com.dalderex.common

import android.text.format.DateUtils
import android.util.Log
import android.util.Patterns
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

object CommonUtil {

    /**
     * "in" is the language code Java uses for Indonesian.
     */
    private val indonesia = Locale("in", "ID")

    fun log(tag: String, message: String?) {
        // toString turns a null message into the text "null", so Log.d never receives null.
        Log.d(tag, message.toString())
    }

    fun validEmail(text: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(text).matches()

    /**
     * Indonesian mobile numbers: 08..., 628... or +628..., 10 to 15 digits in all.
     */
    fun validPhone(text: String): Boolean = Regex("^(\\+62|62|0)8[0-9]{7,12}$").matches(text)

    /**
     * Passes when either check does; e.g. "0812345678" fails validEmail but matches validPhone: 0,
     * then 8, then eight digits.
     */
    fun validEmailPhone(text: String): Boolean = validEmail(text) || validPhone(text)

    /**
     * At least one ASCII digit and nothing else; empty text, "-5" and "+5" fail.
     */
    fun validNumber(text: String): Boolean = Regex("^[0-9]+$").matches(text)

    /**
     * The pattern groups thousands and drops any fraction; e.g. 1500000 gets a separator every
     * three digits.
     */
    fun nominalFormatPlain(value: Long): String =
        DecimalFormat("#,##0", DecimalFormatSymbols(indonesia)).format(value)

    fun nominalFormat(value: Long): String = "Rp " + nominalFormatPlain(value)

    /**
     * Keys and values are form-encoded as UTF-8, e.g. {q="a b", n=2} gives q=a+b&n=2. An empty map
     * gives an empty string.
     */
    fun queryString(params: Map<String, Any>): String =
        params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
        }

    fun convertDate(text: String, fromPattern: String, toPattern: String): String {
        // Text that does not match the pattern makes parse throw ParseException; the fallback only
        // covers a null result.
        val date = SimpleDateFormat(fromPattern, indonesia).parse(text) ?: return text
        return SimpleDateFormat(toPattern, indonesia).format(date)
    }

    fun timeAgo(text: String, pattern: String): String {
        val date = SimpleDateFormat(pattern, indonesia).parse(text) ?: return text
        // Relative to now in whole minutes at least, e.g. a time 15 minutes back gives "15 minutes
        // ago" in the device's language.
        return DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
    }

    /**
     * The years the month picker offers, from the first arisan year up to (not including) end.
     */
    fun range(end: Int): List<String> = (2018 until end).map { it.toString() }

    /**
     * Zero-pads to two digits: 3 gives "03", 12 stays "12".
     */
    fun beautifyMonth(month: Int): String = String.format("%02d", month)

    /**
     * Reverse of the Int overload: "03" gives 3, while text that is not a number throws
     * NumberFormatException.
     */
    fun beautifyMonth(month: String): Int = month.toInt()
}
