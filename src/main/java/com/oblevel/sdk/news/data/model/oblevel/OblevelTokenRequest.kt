/*
 * Builds a token request body from the app id, a device record made from the current timestamp,
 * and the caller's source. The sign is computed from the app id, the device's signature string and
 * the source, so all three must match what is sent.
 */
package com.oblevel.sdk.news.data.model.oblevel

import androidx.annotation.Keep
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.Utils

@Keep
data class OblevelTokenRequest(
        val sign: String,
        val appid: String,
        val device: Device,
        val source: String) {
    companion object {

        fun generateRequest(source: String): OblevelTokenRequest {
            val appId = SdkAppInstance.appId
            val timestamp = Utils.timestamp

            val device = generateSimpleDevice(timestamp)
            val sign = generateSignature(appId, device.toSignatureString(), source)

            return OblevelTokenRequest(sign, appId, device, source)
        }
    }
}
