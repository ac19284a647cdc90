package com.oblevel.sdk.news.utils

import android.content.Context
import java.io.File
import java.util.Random

object Utils {
    private val random = Random()

    /** Now, in seconds. */
    val timestamp: Long
        get() = System.currentTimeMillis() / 1000

    /** A fresh random number for a signed request. */
    val nonce: Int
        get() = random.nextInt(Int.MAX_VALUE)

    fun px2dp(context: Context, px: Int): Int =
        (px / context.resources.displayMetrics.density + 0.5f).toInt()

    /** How many files this process has open. */
    fun getFdCount(): Int = File("/proc/self/fd").list()?.size ?: 0
}
