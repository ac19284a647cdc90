/*
 * Builds the signed request for a Baidu news page. generateRequest reads the app id, builds a
 * device stamped with the current timestamp, and derives the category ids and list scene from the
 * channel. It signs, in order, the ad count, app id, concatenated category ids, cat type, city,
 * device string, list scene, page index and page size; keywords are sent but not signed.
 */
package com.oblevel.sdk.news.data.model.oblevel

import androidx.annotation.Keep
import com.oblevel.sdk.news.data.model.baidu.BAIDU_CUSTOM_CHANNELS
import com.oblevel.sdk.news.data.model.baidu.BAIDU_CUSTOM_CHANNEL_LOCAL
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.Utils

@Keep
data class OblevelBaiduRequest(
    val sign: String,
    val appid: String,
    val catIds: List<String>,
    val catType: Int,
    val city: String?,
    val device: Device,
    val keywords: List<String>?,
    val listScene: Int,
    val pageIndex: Int,
    val pageSize: Int,
    val adCount: Int
) {

    companion object {
        fun generateRequest(channel: String, catType: Int, city: String?, pageIndex: Int, pageSize: Int, adCount: Int, keywords: List<String>?): OblevelBaiduRequest {
            val appid = SdkAppInstance.appId
            val device = generateDevice(Utils.timestamp)
            // Channels in BAIDU_CUSTOM_CHANNELS send no category id, and any other channel is sent
            // as the single id, so the joined string in the signature is either empty or the
            // channel itself.
            val catIds = if (BAIDU_CUSTOM_CHANNELS.contains(channel)) emptyList() else listOf(channel)
            // The local channel is requested with list scene 6, all others with 0
            val listScene = if (channel == BAIDU_CUSTOM_CHANNEL_LOCAL) 6 else 0
            return OblevelBaiduRequest(
                sign = generateSignature(adCount.toString(), appid, catIds.joinToString(""), catType.toString(), city, device.toSignatureString(), listScene.toString(), pageIndex.toString(), pageSize.toString()),
                appid = appid,
                catIds = catIds,
                catType = catType,
                city = city,
                device = device,
                keywords = keywords,
                listScene = listScene,
                pageIndex = pageIndex,
                pageSize = pageSize,
                adCount = adCount
            )

        }

    }
}
