/*
 * Builds the signed body of a paged content-list request from device, network, location and paging
 * data. generateRequest reads device facts from DeviceInfoUtils and SdkAppInstance. It turns the
 * channel string into category ids and a list scene, and nests everything into Data. It then signs
 * the Gson JSON of that Data together with the timestamp and token. getAccessType and
 * getOperatorType translate DeviceInfoUtils constants into the numeric-valued enums.
 */
package com.oblevel.sdk.news.data.model.baidu

import android.util.DisplayMetrics

import androidx.annotation.Keep

import com.google.gson.annotations.JsonAdapter
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.Utils
import com.oblevel.sdk.news.utils.gson.EnumByNumberValueAdapter
import com.oblevel.sdk.news.utils.gson.HasValue
import com.oblevel.sdk.news.utils.md5

const val BAIDU_CUSTOM_CHANNEL_UNIVERSAL = "0000"

/**
 * 小视频
 */
const val BAIDU_CUSTOM_CHANNEL_SMALL_VIDEO = "1111"

/**
 * 小视频在tab中的请求
 */
const val BAIDU_CUSTOM_CHANNEL_SMALL_VIDEO_TAB = "2222"

const val BAIDU_CUSTOM_CHANNEL_LOCAL = "6666"

const val BAIDU_CUSTOM_CHANNEL_VIDEO = "8888"

/**
 * generateRequest checks a channel against this list to decide whether the channel is sent as a
 * category id.
 */
val BAIDU_CUSTOM_CHANNELS = listOf(
    BAIDU_CUSTOM_CHANNEL_UNIVERSAL,
    BAIDU_CUSTOM_CHANNEL_SMALL_VIDEO,
    BAIDU_CUSTOM_CHANNEL_SMALL_VIDEO_TAB,
    BAIDU_CUSTOM_CHANNEL_LOCAL,
    BAIDU_CUSTOM_CHANNEL_VIDEO
)

/**
 * generateRequest always supplies signature and timestamp, so the empty and zero defaults apply
 * only to other constructions.
 */
@Keep
data class BaiduRequest(
    val signature: String = "",
    val timestamp: Long = 0L,
    val token: String,
    val data: Data,
    val appsid: String,
) {
    @Keep
    data class Data(
        val device: Device,
        val network: Network,
        val gps: Gps?,
        val contentParams: ContentParams,
    ) {
        @Keep
        data class Device(
            val deviceType: Int = 1,
            val osType: Int = 1,
            val osVersion: String,
            val vendor: String?,
            val model: String?,
            val screenSize: ScreenSize?,
            val udid: Udid,
        ) {
            @Keep
            data class ScreenSize(val width: Int, val height: Int)

            @Keep
            data class Udid(
                val imei: String? = null,
                val imeiMd5: String?,
                val androidId: String?,
                val oaid: String? = null,
                val oaidMd5: String? = null,
            )
        }

        @Keep
        data class Network(
            val ipv4: String? = null,
            val connectionType: ConnectionType,//网络类型
            val operatorType: OperatorType,//运营商类型
        )

        @Keep
        data class Gps(
            val coordinateType: Int?,
            val longitude: Double?,
            val latitude: Double?,
            val timestamp: Int?,
        )

        /**
         * generateRequest overrides every default here except miniPicCount, so that field is
         * always sent as 1 from that path.
         */
        @Keep
        data class ContentParams(
            val pageIndex: Int = 1,
            val pageSize: Int = 10,
            val adCount: Int = 0,
            val catIds: List<Int>,//频道ID
            val contentType: ContentType = ContentType.NEWS,
            val miniPicCount: Int = 1,
            val listScene: Int = 0,
            val keywords: List<String>?,
            val city: String?,
        )
    }

    // All three enums carry an Int through HasValue and are bound to EnumByNumberValueAdapter for
    // Gson.
    @JsonAdapter(value = EnumByNumberValueAdapter::class)
    enum class ContentType constructor(override val value: Int) : HasValue<Int> {
        NEWS(0), // 图文
        VIDEO(2), // 视频
        SMALL_VIDEO(6),//轻视频（短视频）
        ;
    }

    @JsonAdapter(value = EnumByNumberValueAdapter::class)
    enum class ConnectionType(override val value: Int) : HasValue<Int> {
        CONNECTION_UNKNOWN(0),
        CELL_UNKNOWN(1),
        CELL_2G(2),
        CELL_3G(3),
        CELL_4G(4),
        CELL_5G(5),
        WIFI(100), // WiFi
        ETHERNET(101),
        NEW_TYPE(999),
        ;
    }

    @JsonAdapter(value = EnumByNumberValueAdapter::class)
    enum class OperatorType(override val value: Int) : HasValue<Int> {
        UNKNOWN_OPERATOR(0),
        CHINA_MOBILE(1),
        CHINA_TELECOM(2),
        CHINA_UNICOM(3),
        OTHER_OPERATOR(99), // 其他运营商
        ;
    }


    companion object {
        /**
         * The three parts are joined with no separator before the md5 extension runs. For example,
         * timestamp 123, token "tk" and data JSON "{}" hash the string "123tk{}".
         */
        private fun generateSignature(timestamp: Long, token: String, dataString: String) =
            (timestamp.toString() + token + dataString).md5()

        // 只取主版本号
        private val osVersion: String
            get() {
                // For example, "12.1.0" splits to "12", while "12" has no dot and is returned
                // unchanged.
                val v = DeviceInfoUtils.osVersion
                return if (v.contains(".")) v.split(".")[0] else v
            }

        fun generateRequest(
            token: String,
            appsid: String,
            channel: String,
            contentType: ContentType,
            city: String?,
            pageIndex: Int,
            newsCount: Int,
            adCount: Int,
        ): BaiduRequest {
            val displayMetrics: DisplayMetrics =
                DeviceInfoUtils.getDisplayMetrics(SdkAppInstance.applicationContext)
            // Channels in BAIDU_CUSTOM_CHANNELS send an empty catIds. Any other channel must be a
            // decimal integer string: "1022" becomes [1022], and a non-numeric value makes toInt
            // throw NumberFormatException.
            val catIds = if (BAIDU_CUSTOM_CHANNELS.contains(channel)) {
                listOf()
            } else {
                listOf(channel.toInt())
            }
            // Only the local channel uses scene 6. Every other channel uses scene 0.
            val listScene = when (channel) {//场景ID
                BAIDU_CUSTOM_CHANNEL_LOCAL -> 6
                else -> 0
            }
            val params = Data.ContentParams(
                pageIndex = pageIndex,
                pageSize = newsCount,
                adCount = adCount,
                catIds = catIds,
                contentType = contentType,
                listScene = listScene,
                keywords = null,
                city = city
            )
            val model = DeviceInfoUtils.model
            val vendor = DeviceInfoUtils.brand
            val screenSize = Data.Device.ScreenSize(
                displayMetrics.widthPixels, displayMetrics.heightPixels
            )
            // When getImei yields null, the oaid takes its place, so imeiMd5 can carry the same
            // hash as oaidMd5. Both hashes are null when neither id exists. Raw imei and oaid keep
            // their null defaults, so only hashes are sent.
            val imei = DeviceInfoUtils.getImei(SdkAppInstance.applicationContext)
                ?: SdkAppInstance.oaid
            val udid = Data.Device.Udid(
                imeiMd5 = imei?.md5(),
                androidId = DeviceInfoUtils.getAndroidId(SdkAppInstance.applicationContext),
                oaidMd5 = SdkAppInstance.oaid?.md5()
            )
            val device =
                Data.Device(
                    osVersion = osVersion,
                    vendor = vendor,
                    model = model,
                    screenSize = screenSize,
                    udid = udid
                )
            val network =
                Data.Network(
                    ipv4 = SdkAppInstance.ip,
                    connectionType = getAccessType(),
                    operatorType = getOperatorType()
                )
            // This builder never sends location, and keywords is also left null above.
            val data = Data(device = device, network = network, gps = null, contentParams = params)
            // Data must be complete before signing, because the signature covers its JSON. The
            // same timestamp value is both signed and stored in the request.
            val timestamp = Utils.timestamp
            val signature = generateSignature(
                timestamp,
                token,
                SdkAppInstance.gson.toJson(data)
            )
            return BaiduRequest(
                signature = signature,
                timestamp = timestamp,
                token = token,
                data = data,
                appsid = appsid
            )
        }

        internal fun getAccessType(): ConnectionType {
            // Only the states listed map to a type. NETWORK_NONE and any other value become
            // CONNECTION_UNKNOWN, and ETHERNET and NEW_TYPE are never produced here.
            return when (DeviceInfoUtils.getNetWorkState(SdkAppInstance.applicationContext)) {
                DeviceInfoUtils.NETWORK_WIFI -> ConnectionType.WIFI
                DeviceInfoUtils.NETWORK_2G -> ConnectionType.CELL_2G
                DeviceInfoUtils.NETWORK_3G -> ConnectionType.CELL_3G
                DeviceInfoUtils.NETWORK_4G -> ConnectionType.CELL_4G
                DeviceInfoUtils.NETWORK_5G -> ConnectionType.CELL_5G
                DeviceInfoUtils.NETWORK_MOBILE -> ConnectionType.CELL_UNKNOWN
                else -> ConnectionType.CONNECTION_UNKNOWN
            }
        }

        /**
         * Any value that matches none of the five constants falls back to UNKNOWN_OPERATOR.
         */
        internal fun getOperatorType(): OperatorType {
            return when (DeviceInfoUtils.operatorType) {
                DeviceInfoUtils.UNKNOWN_OPERATOR -> OperatorType.UNKNOWN_OPERATOR
                DeviceInfoUtils.CHINA_MOBILE -> OperatorType.CHINA_MOBILE
                DeviceInfoUtils.CHINA_TELECOM -> OperatorType.CHINA_TELECOM
                DeviceInfoUtils.CHINA_UNICOM -> OperatorType.CHINA_UNICOM
                DeviceInfoUtils.OTHER_OPERATOR -> OperatorType.OTHER_OPERATOR
                else -> OperatorType.UNKNOWN_OPERATOR
            }
        }
    }
}
