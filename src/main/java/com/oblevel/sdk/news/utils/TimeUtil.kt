package com.oblevel.sdk.news.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {

    /**
     * How long ago a time in milliseconds was: 刚刚, N分钟前, N小时前, N天前, then the date.
     */
    fun format(timestamp: Long): String {
        val seconds = (System.currentTimeMillis() - timestamp) / 1000
        return when {
            seconds < 60 -> "刚刚"
            seconds < 3600 -> "${seconds / 60}分钟前"
            seconds < 86400 -> "${seconds / 3600}小时前"
            seconds < 86400 * 30 -> "${seconds / 86400}天前"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(timestamp))
        }
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    fun formatTimeS(seconds: Int): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s) else String.format(Locale.CHINA, "%d:%02d", m, s)
    }

    /** A count, shown in 万 from ten thousand on. */
    fun formatNum(count: String): String {
        val number = count.toLongOrNull() ?: return count
        return if (number >= 10000) String.format(Locale.CHINA, "%.1f万", number / 10000.0) else number.toString()
    }
}
