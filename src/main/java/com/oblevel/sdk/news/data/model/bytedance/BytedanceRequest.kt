/*
 * Builds signed requests to a news service and calls it to fetch list pages, send action reports,
 * send display reports and look up videos. Each call reads the bytedance news config from the
 * SDK's app view model and uses its access token, or fetches one when that token is blank. It then
 * signs a fresh timestamp and nonce with the security key through generateSignature.
 * BytedanceRequest holds the device and network fields for list calls and is flattened to a map;
 * the other calls build small maps by hand. Each call runs again when the body's ret is 1, up to
 * three attempts in all.
 */
package com.oblevel.sdk.news.data.model.bytedance

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.BytedanceDataSource
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.NewsResult
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.UUIDUtils
import com.oblevel.sdk.news.utils.Utils
import com.oblevel.sdk.news.utils.gson.EnumByValueAdapter
import com.oblevel.sdk.news.utils.gson.HasValue
import com.oblevel.sdk.news.utils.serializeToMap
import com.oblevel.sdk.news.utils.sha1
import java.io.IOException

/**
 * One list request; imei and imsi are nullable and city defaults to null, so those fields may be
 * absent, while os, https and language fall back to fixed defaults.
 */
@Keep
data class BytedanceRequest(
    val signature: String,
    /** 时间戳 */
    val timestamp: String,
    /** 随机数 */
    val nonce: String,
    @SerializedName("access_token")
    val accessToken: String,
    /** 频道名称 */
    val category: String,
    val imei: String?,
    val dt: String,
    val ac: AccessType,
    val ip: String,
    val uuid: String,
    val openudid: String,
    /** 设备类型，1:手机，2:平板 */
    val type: DeviceType,
    val os: String = "Android",
    val os_version: String,
    val device_brand: String,
    val clientVersion: String,
    val resolution: String,
    val https: String = "1",
    val imsi: String?,
    /** 城市名称 */
    var city: String? = null,
    /** 简繁体转化 <br/>
     * 默认简体，传 “simplified”
     */
    val language: String = "simplified",
    val partner: String
) {

    /**
     * Each constant carries the string that the ac field holds; the JsonAdapter is given these
     * value strings rather than the constant names.
     */
    @JsonAdapter(EnumByValueAdapter::class)
    enum class AccessType(override val value: String) : HasValue<String> {
        UNKNOWN("unknow"),
        WIFI("wifi"),
        CELL_2G("2g"),
        CELL_3G("3g"),
        CELL_4G("4g"),
        MOBILE("mobile"),
        ;
    }

    /**
     * generateRequest always passes PHONE; the other constants are never chosen in this code.
     */
    @JsonAdapter(EnumByValueAdapter::class)
    enum class DeviceType(override val value: String) : HasValue<String> {
        PHONE("1"),
        Tablet("2"),
        TV("3")
    }

    companion object {

        /**
         * Reads every device field from SdkAppInstance.applicationContext at call time, so each
         * call is a fresh snapshot. resolution is width*height in pixels, for example 1080*2340,
         * and ip falls back to an empty string when SdkAppInstance.ip is null.
         */
        private fun generateRequest(
            accessToken: String,
            securityKey: String,
            partner: String,
            category: String,
            city: String?,
            uuid: String
        ): BytedanceRequest {
            val timestamp = Utils.timestamp
            val nonce = Utils.nonce.toString()
            // The signature is built from the same timestamp and nonce that go into the request,
            // so the signed values and the sent values match.
            val signature = generateSignature(timestamp, nonce, securityKey)
            val displayMetrics = DeviceInfoUtils.getDisplayMetrics(SdkAppInstance.applicationContext)
            val ip = SdkAppInstance.ip ?: ""
            return BytedanceRequest(
                signature = signature,
                timestamp = timestamp.toString(),
                nonce = nonce,
                accessToken = accessToken,
                category = category,
                imei = DeviceInfoUtils.getImei(SdkAppInstance.applicationContext),
                dt = DeviceInfoUtils.model,
                ac = getAccessType(),
                ip = ip,
                uuid = uuid,
                openudid = DeviceInfoUtils.getAndroidId(SdkAppInstance.applicationContext),
                type = DeviceType.PHONE,
                os_version = DeviceInfoUtils.osVersion,
                device_brand = DeviceInfoUtils.brand,
                clientVersion = DeviceInfoUtils.getVersionName(SdkAppInstance.applicationContext),
                resolution = "${displayMetrics.widthPixels}*${displayMetrics.heightPixels}",
                imsi = DeviceInfoUtils.getImsi(),
                city = city,
                partner = partner
            )
        }

        /** Maps the network state code of DeviceInfoUtils to an access type */
        private fun getAccessType(): AccessType {
            // NETWORK_NONE and any other value fall to UNKNOWN.
            return when (DeviceInfoUtils.getNetWorkState(SdkAppInstance.applicationContext)) {
                DeviceInfoUtils.NETWORK_WIFI -> AccessType.WIFI
                DeviceInfoUtils.NETWORK_2G -> AccessType.CELL_2G
                DeviceInfoUtils.NETWORK_3G -> AccessType.CELL_3G
                DeviceInfoUtils.NETWORK_4G -> AccessType.CELL_4G
                // The enum has no 5G constant, so 5G and generic mobile both map to MOBILE.
                DeviceInfoUtils.NETWORK_5G, DeviceInfoUtils.NETWORK_MOBILE -> AccessType.MOBILE
                else -> AccessType.UNKNOWN
            }
        }

        /**
         * Returns a result code, the mapped news list and the body's has_more flag; every failure
         * path returns a null list and false. retryCount counts recursive calls made on ret 1:
         * calls with 0, 1 and 2 reach the network, and a call with 3 stops.
         */
        suspend fun getList(
            category: String,
            channelType: TabBean.ChannelType,
            newsTab: String,
            city: String?,
            retryCount: Int = 0
        ): Triple<NewsResult, List<NewsBean>?, Boolean> {
            // The check uses a literal 3 rather than MAX_RETRY_COUNT, and running out of attempts
            // reports TOKEN_ERROR, not SERVER_ERROR.
            if (retryCount >= 3) {
                return Triple(NewsResult.TOKEN_ERROR, null, false)
            }
            // If the LiveData has no value yet or the config has no bytedance section, the result
            // is CONFIG_ERROR and nothing is sent.
            val newsConfig = SdkAppInstance.appViewModel.sdkConfigLiveData.value?.bytedanceNewsConfig
                ?: return Triple(NewsResult.CONFIG_ERROR, null, false)
            val securityKey = newsConfig.securityKey
            val partner = newsConfig.partner

            var accessToken = newsConfig.accessToken
            val uuid = UUIDUtils.getUUID()

            // A token fetched here uses the same uuid that goes into the request; if the fetch
            // returns null, the result is TOKEN_ERROR.
            if (accessToken.isNullOrBlank()) {
                accessToken = BytedanceAccessTokenRequest.getAccessToken(uuid)
                    ?: return Triple(NewsResult.TOKEN_ERROR, null, false)
            }
            val request = generateRequest(accessToken, securityKey, partner, category, city, uuid)

            SdkLogger.info("request:${SdkAppInstance.gson.toJson(request)}")
            // Only IOException is caught, so any other exception reaches the caller. A non-2xx
            // response gives NETWORK_ERROR and a missing body gives SERVER_ERROR.
            val response = try {
                BytedanceDataSource.threeSecondBytedanceService.getList(request.serializeToMap())
            } catch (e: IOException) {
                return Triple(NewsResult.NETWORK_ERROR, null, false)
            }
            if (!response.isSuccessful) {
                return Triple(NewsResult.NETWORK_ERROR, null, false)
            }
            val body = response.body() ?: return Triple(NewsResult.SERVER_ERROR, null, false)
            // ret 0 goes on to map the data. ret 1 restarts the whole call with a new timestamp,
            // nonce and device snapshot. Any other code gives SERVER_ERROR.
            when (body.ret) {
                0 -> {}
                1 -> return getList(category, channelType, newsTab, city, retryCount + 1)
                else -> return Triple(NewsResult.SERVER_ERROR, null, false)
            }
            SdkLogger.info("body:${SdkAppInstance.gson.toJson(body.data)}")
            return Triple(
                NewsResult.SUCCESS,
                BytedanceResponse.toNewsBean(body.data, category, channelType, newsTab, partner),
                body.has_more
            )
        }
    }
}

const val BYTEDANCE_CHANNEL_LOCAL = "news_local"
const val BYTEDANCE_CHANNEL_RECOMMEND = "__all__"

/**
 * Sends action.value with the signed fields merged with params. params sits on the right of the
 * plus sign, so a key in params such as nonce replaces the signed value. The body is returned only
 * when ret is 0; IO errors, HTTP failures, a missing body and ret values other than 0 and 1 all
 * give null.
 */
suspend fun doReport(
    action: ACTION, params: Map<String, String>,
    retryCount: Int = 0
): BaseResponse? {
    // With MAX_RETRY_COUNT at 3, the attempts with retryCount 0, 1 and 2 run.
    if (retryCount >= MAX_RETRY_COUNT) {
        // 最多尝试 3 次
        return null
    }
    val sdkConfig = SdkAppInstance.appViewModel.sdkConfigLiveData.value ?: return null
    val bytedanceConfig = sdkConfig.bytedanceNewsConfig ?: return null
    val securityKey = bytedanceConfig.securityKey
    val partner = bytedanceConfig.partner
    val configToken = bytedanceConfig.accessToken
    val uuid = UUIDUtils.getUUID()
    // Uses the configured token unless it is null or blank; otherwise it fetches one with this
    // uuid, and a null fetch ends the call with null.
    val accessToken =
        configToken.takeIf { it.isNullOrBlank().not() } ?: BytedanceAccessTokenRequest.getAccessToken(
            uuid
        ) ?: return null

    val timestamp = Utils.timestamp
    val nonce = Utils.nonce.toString()

    val signature = generateSignature(timestamp, nonce, securityKey)

    val requestMap = mapOf(
        "signature" to signature,
        "timestamp" to timestamp.toString(),
        "nonce" to nonce,
        "partner" to partner,
        "access_token" to accessToken
    )

    val response = try {
        BytedanceDataSource.threeSecondBytedanceService.doReport(action.value, requestMap + params)
    } catch (e: IOException) {
        null
    }
    if (response == null) {
        return null
    }
    if (response.isSuccessful) {
        val body = response.body() ?: return null
        if (body.ret == 0) {
            return body
        }
        if (body.ret == 1) {
            return doReport(
                action,
                params,
                retryCount + 1
            )
        }
    }
    return null
}

/**
 * Follows the same signing and retry steps as doReport, but the signed fields and the
 * BytedanceShowReportRequest are passed as two separate arguments. Each retry receives the same
 * request object unchanged.
 */
suspend fun doShowReport(
    request: BytedanceShowReportRequest,
    retryCount: Int = 0
): BaseResponse? {
    if (retryCount >= MAX_RETRY_COUNT) {
        return null
    }
    val sdkConfig = SdkAppInstance.appViewModel.sdkConfigLiveData.value ?: return null
    val bytedanceConfig = sdkConfig.bytedanceNewsConfig ?: return null
    val securityKey = bytedanceConfig.securityKey
    val partner = bytedanceConfig.partner
    val configToken = bytedanceConfig.accessToken
    val uuid = UUIDUtils.getUUID()
    val accessToken =
        configToken.takeIf { it.isNullOrBlank().not() } ?: BytedanceAccessTokenRequest.getAccessToken(
            uuid
        ) ?: return null

    val timestamp = Utils.timestamp
    val nonce = Utils.nonce.toString()

    val signature = generateSignature(timestamp, nonce, securityKey)

    val requestMap = mapOf(
        "signature" to signature,
        "timestamp" to timestamp.toString(),
        "nonce" to nonce,
        "partner" to partner,
        "access_token" to accessToken
    )

    val response = try {
        BytedanceDataSource.threeSecondBytedanceService.doShowReport(
            requestMap,
            request
        )
    } catch (e: IOException) {
        null
    }
    if (response == null) {
        return null
    }
    if (response.isSuccessful) {
        val body = response.body() ?: return null
        if (body.ret == 0) {
            return body
        }
        if (body.ret == 1) {
            return doShowReport(request, retryCount + 1)
        }
    }
    return null
}

/**
 * Shared limit for doReport, doShowReport and getVideo; getList uses its own literal.
 */
const val MAX_RETRY_COUNT = 3

/**
 * Sorts the three strings as text, joins them with no separator and hashes the result with sha1,
 * so the order of the arguments does not change the output. For example, timestamp 1000, nonce
 * "42" and key "k" sort to "1000", "42", "k", and the method returns sha1 of "100042k".
 */
fun generateSignature(timestamp: Long, nonce: String, securityKey: String): String {
    val list = listOf(nonce, securityKey, timestamp.toString()).sorted()
    val str = list.joinToString("")
    return str.sha1()
}

/**
 * Follows the same steps as doReport. video_id is added to the sent map but is not part of the
 * signature.
 */
suspend fun getVideo(
    video_id: String,
    retryCount: Int = 0
): BytedanceVideoResponse? {
    if (retryCount >= MAX_RETRY_COUNT) {
        // 最多尝试 3 次
        return null
    }
    val sdkConfig = SdkAppInstance.appViewModel.sdkConfigLiveData.value ?: return null
    val bytedanceConfig = sdkConfig.bytedanceNewsConfig ?: return null
    val securityKey = bytedanceConfig.securityKey
    val partner = bytedanceConfig.partner
    val configToken = bytedanceConfig.accessToken
    val uuid = UUIDUtils.getUUID()
    val accessToken =
        configToken.takeIf { it.isNullOrBlank().not() } ?: BytedanceAccessTokenRequest.getAccessToken(
            uuid
        ) ?: return null

    val timestamp = Utils.timestamp
    val nonce = Utils.nonce.toString()

    val signature = generateSignature(timestamp, nonce, securityKey)

    val requestMap = mapOf(
        "signature" to signature,
        "timestamp" to timestamp.toString(),
        "nonce" to nonce,
        "partner" to partner,
        "access_token" to accessToken,
        "video_id" to video_id
    )

    val response = try {
        BytedanceDataSource.threeSecondBytedanceService.getVideoUrl(requestMap)
    } catch (e: IOException) {
        null
    }
    if (response == null) {
        return null
    }
    if (response.isSuccessful) {
        val body = response.body() ?: return null
        // Logs the whole body on any HTTP success, before ret is checked.
        SdkLogger.info("body:${SdkAppInstance.gson.toJson(body)}")
        if (body.ret == 0) {
            return body
        }
        if (body.ret == 1) {
            return getVideo(
                video_id,
                retryCount + 1
            )
        }
    }
    return null
}
