package com.oblevel.sdk.news.utils

/**
 * A row's view type packed in an Int: the kind in the top two bits, the display type below.
 */
object DisplaySpec {
    private const val TYPE_MASK = 0x3 shl 30

    fun makeDisplaySpec(display: Int, type: Int): Int = (display and TYPE_MASK.inv()) or (type and TYPE_MASK)

    fun getType(spec: Int): Int = spec and TYPE_MASK

    fun getDisplay(spec: Int): Int = spec and TYPE_MASK.inv()
}
