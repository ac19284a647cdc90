/*
 * Builds the signed request for the news list configuration. It reads the app id, builds a full
 * device record for the current timestamp, and signs the app id followed by the device's signature
 * string.
 */
package com.oblevel.sdk.news.data.model.oblevel

import androidx.annotation.Keep
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.Utils

@Keep
data class OblevelNewsListConfigRequest(
    val sign: String,
    val appid: String,
    val device: Device
) {


    companion object {

        fun generateRequest(): OblevelNewsListConfigRequest {

            val appId = SdkAppInstance.appId

            val device = generateDevice(Utils.timestamp)

            val sign = generateSignature(
                appId,
                device.toSignatureString(),
            )

            return OblevelNewsListConfigRequest(
                sign,
                appId,
                device
            )
        }
    }
}
