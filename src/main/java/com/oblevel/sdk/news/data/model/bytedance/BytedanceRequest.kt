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
import java.io.IOException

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

    @JsonAdapter(EnumByValueAdapter::class)
    enum class DeviceType(override val value: String) : HasValue<String> {
        PHONE("1"),
        Tablet("2"),
        TV("3")
    }

    companion object {

        private fun generateRequest(
            accessToken: String,
            securityKey: String,
            partner: String,
            category: String,
            city: String?,
            uuid: String
        ): BytedanceRequest {
            // The signature covers this exact timestamp and nonce, and the same values go into the
            // request, so neither may be regenerated after signing.
            val timestamp = Utils.timestamp
            val nonce = Utils.nonce.toString()
            val signature = generateSignature(timestamp, nonce, securityKey)
            // Resolution is sent as width*height in pixels, e.g. "1080*1920".
            val displayMetrics = DeviceInfoUtils.getDisplayMetrics(SdkAppInstance.applicationContext)
            // An unknown ip is sent as an empty string.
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
            // Network codes 1, 3, 4, 5, 6 and 7 are mapped; 2 and any other value fall to UNKNOWN.
            return when (DeviceInfoUtils.getNetWorkState(SdkAppInstance.applicationContext)) {
                1 -> AccessType.WIFI
                3 -> AccessType.CELL_2G
                4 -> AccessType.CELL_3G
                5 -> AccessType.CELL_4G
                6, 7 -> AccessType.MOBILE
                else -> AccessType.UNKNOWN
            }
        }

        /**
         * Returns the result code, the parsed news (null on every failure) and whether more items
         * are available (false on every failure).
         */
        suspend fun getList(
            category: String,
            channelType: TabBean.ChannelType,
            newsTab: String,
            city: String?,
            retryCount: Int = 0
        ): Triple<NewsResult, List<NewsBean>?, Boolean> {
            // Caps the retries on ret == 1: calls with retryCount 0, 1 and 2 reach the server, and
            // the fourth returns TOKEN_ERROR without a request.
            if (retryCount >= 3) {
                return Triple(NewsResult.TOKEN_ERROR, null, false)
            }
            // Without a bytedance config nothing is sent and CONFIG_ERROR is returned.
            val newsConfig = SdkAppInstance.appViewModel.sdkConfigLiveData.value?.bytedanceNewsConfig
                ?: return Triple(NewsResult.CONFIG_ERROR, null, false)
            val securityKey = newsConfig.securityKey
            val partner = newsConfig.partner

            var accessToken = newsConfig.accessToken
            val uuid = UUIDUtils.getUUID()

            // A token is fetched only when the config has none; if that fetch returns null, the
            // call ends with TOKEN_ERROR.
            if (accessToken.isNullOrBlank()) {
                accessToken = BytedanceAccessTokenRequest.getAccessToken(uuid)
                    ?: return Triple(NewsResult.TOKEN_ERROR, null, false)
            }
            val request = generateRequest(accessToken, securityKey, partner, category, city, uuid)

            SdkLogger.info("request:${SdkAppInstance.gson.toJson(request)}")
            // Only IOException becomes NETWORK_ERROR; other exceptions reach the caller.
            val response = try {
                BytedanceDataSource.threeSecondBytedanceService.getList(request.serializeToMap())
            } catch (e: IOException) {
                return Triple(NewsResult.NETWORK_ERROR, null, false)
            }
            // A non-2xx status counts as a network error, while a 2xx with no body counts as a
            // server error.
            if (!response.isSuccessful) {
                return Triple(NewsResult.NETWORK_ERROR, null, false)
            }
            val body = response.body() ?: return Triple(NewsResult.SERVER_ERROR, null, false)
            when (body.ret) {
                0 -> {}
                // ret 1 starts a new attempt with a fresh uuid, timestamp, nonce and signature.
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
