/*
 * Starts the MSA library and holds the numeric codes that are compared against its init result.
 */
package com.oblevel.sdk.msa

import android.content.Context
import com.bun.miitmdid.core.JLibrary

object MsaSdk {
    @JvmStatic
    fun init(context: Context?) {
        // Any Throwable, errors as well as exceptions, is printed and swallowed, so callers get no
        // sign that init failed.
        try {
            JLibrary.InitEntry(context)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    const val ERROR_CODE_1008610 = 1008610
    const val ERROR_CODE_1008611 = 1008611
    const val ERROR_CODE_1008612 = 1008612
    const val ERROR_CODE_1008613 = 1008613
    const val ERROR_CODE_1008614 = 1008614
    const val ERROR_CODE_1008615 = 1008615
}
