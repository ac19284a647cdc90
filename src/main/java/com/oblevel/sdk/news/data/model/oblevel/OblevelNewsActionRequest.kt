/*
 * Builds the signed request body for reporting a news action. generateRequest reads the app id and
 * builds a reduced device record stamped with the current time. It then signs the action fields,
 * the app id and the device string in the same order the constructor lists them. The signature and
 * the exact values it was computed from are returned together.
 */
package com.oblevel.sdk.news.data.model.oblevel

import androidx.annotation.Keep
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.Utils
import com.oblevel.sdk.news.utils.toStringX

/**
 * Keep stops code shrinking from removing or renaming this class, so its property names survive as
 * written.
 */
@Keep
data class OblevelNewsActionRequest(
    val sign: String,
    /**
     * 新闻行为
     * @see Action
     */
    val action: Action,
    val adCount: Int? = null,
    val appid: String,
    val count: Int? = null,
    val device: Device,
    val news: String?,
    val newsList: List<String>?,
    val newsTab: String?,
    val result: ReportResult?,
    val source: String?,
    /**
     * 本条新闻广告从请求到成功或者失败所用的时间
     */
    val timeCost: Long?

) {

    companion object {

        /**
         * adCount and count go through toStringX before signing instead of being passed as
         * nullable values. The other nullable arguments go in unchanged, and generateSignature
         * drops any that are null.
         */
        fun generateRequest(
            action: Action,
            adCount: Int? = null,
            count: Int? = null,
            news: String?,
            newsList: List<String>?,
            newsTab: String?,
            result: ReportResult?,
            source: String?,
            timeCost: Long?,
        ): OblevelNewsActionRequest {

            val appId = SdkAppInstance.appId

            // The simple device carries only channel, ids, package name, timestamp and version.
            // Its toSignatureString is what enters the signature.
            val simpleDevice = generateSimpleDevice(Utils.timestamp)

            // Argument order is part of the signature, so reordering these changes the md5.
            // newsList is joined with no separator: a list of a and b contributes "ab".
            val sign = generateSignature(
                action.value,
                adCount.toStringX(),
                appId,
                count.toStringX(),
                simpleDevice.toSignatureString(),
                news,
                newsList?.joinToString(separator = ""),
                newsTab,
                result?.value,
                source,
                timeCost?.toString()
            )

            // The same appId and device object that were signed are placed in the body, so the
            // body's values match the signature.
            return OblevelNewsActionRequest(
                sign,
                action,
                adCount,
                appId,
                count,
                simpleDevice,
                news,
                newsList,
                newsTab,
                result,
                source,
                timeCost
            )
        }
    }
}
