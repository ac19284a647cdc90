/*
 * Builds the body of an ad-action report. generateRequest reads the app id and a device stamped
 * with the current timestamp, then signs these values in order: the action value, the flattened
 * Adver string, the app id, the device string, the news tab and the result value. Adver and Type
 * describe the ad, and Type is serialized by its string value.
 */
package com.oblevel.sdk.news.data.model.oblevel

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.Utils
import com.oblevel.sdk.news.utils.gson.EnumByValueAdapter
import com.oblevel.sdk.news.utils.gson.HasValue

@Keep
data class OblevelAdActionRequest(
    val sign: String,
    val action: Action,
    val adver: Adver,
    val appid: String,
    val device: Device,
    val lastNews: String? = null,
    val newsTab: String?,
    val result: ReportResult? = null
) {

    companion object {
        /**
         * lastNews is always sent as null here and is left out of the signature; newsTab and
         * result are passed through as null when absent.
         */
        fun generateRequest(action: Action, adver: Adver, newsTab: String? = null, result: ReportResult?): OblevelAdActionRequest {
            val appid = SdkAppInstance.appId
            val device = generateSimpleDevice(Utils.timestamp)
            return OblevelAdActionRequest(
                sign = generateSignature(
                    action.value,
                    adver.toSignatureString(),
                    appid,
                    device.toSignatureString(),
                    newsTab,
                    result?.value
                ),
                action = action,
                adver = adver,
                appid = appid,
                device = device,
                lastNews = null,
                newsTab = newsTab,
                result = result
            )
        }
    }

    @Keep
    data class Adver(
        val count: Int = 1,
        val index: Int? = null,
        val slot: String,
        val source: String,
        val subSource: String? = null,
        val tag: String? = null,
        val type: Type
    ) {

        fun toSignatureString(): String {
            // Null fields become empty strings and no delimiters are added, so count 1, slot "s",
            // source "b" and type FLOW give "1sbflow".
            return "$count${index ?: ""}$slot$source${subSource ?: ""}${tag ?: ""}${type.value}"
        }
    }

    @JsonAdapter(EnumByValueAdapter::class)
    enum class Type(override val value: String) : HasValue<String> {
        FLOW("flow"),
        NATIVE_AD("normal")
    }
}
