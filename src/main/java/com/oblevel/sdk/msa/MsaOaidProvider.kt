/*
 * Fetches the device OAID through the MSA helper and passes it, or null, to a ResultCallback.
 */
package com.oblevel.sdk.msa

import android.content.Context
import com.oblevel.sdk.news.provider.OaidProvider
import com.oblevel.sdk.news.provider.ResultCallback

class MsaOaidProvider(val context: Context): OaidProvider {
    override fun getOaid(callback: ResultCallback) {
        var returned = false

        val code = OaidIdentifierListener { oaid ->
            if (!returned) {
                returned = true
                callback.onResult(oaid)
            }
        }.init(context)

        // For these two init codes, null is reported at once unless the listener has already
        // answered. The returned flag stops any later listener call from reporting a second
        // result.
        if (code == MsaSdk.ERROR_CODE_1008612 || code == MsaSdk.ERROR_CODE_1008615) {
            if (!returned) {
                returned = true
                callback.onResult(null)
            }
        }
    }
}
