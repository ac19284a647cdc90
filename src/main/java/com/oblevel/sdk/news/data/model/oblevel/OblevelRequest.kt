/*
 * Shared helpers for the request models: two device builders, a signature function, network and
 * operator code mappings, and a chunked logger. generateDevice fills the full device record used
 * for token and config requests. generateSimpleDevice fills only channel, ids, package name,
 * timestamp and version for action reports. Both builders read context and settings from
 * SdkAppInstance.
 */
package com.oblevel.sdk.news.data.model.oblevel

import android.util.Log
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.UUIDUtils
import com.oblevel.sdk.news.utils.md5

/**
 * 广告 token 获取需要的设备信息
 */
internal fun generateDevice(ts: Long): Device {
    // One call, so deviceId and uuid come from the same pair.
    val udIds = UUIDUtils.getUUIDPair()
    // Width and height come from one DisplayMetrics read, so both describe the same screen state.
    val displayMetrics = DeviceInfoUtils.getDisplayMetrics(SdkAppInstance.applicationContext)
    // version is fixed at 7 in both builders, and ts is taken from the caller rather than read
    // here.
    return Device(
        androidId = DeviceInfoUtils.getAndroidId(SdkAppInstance.applicationContext),
        brand = DeviceInfoUtils.brand,
        channel = SdkAppInstance.channel,
        deviceId = udIds.first,
        imei = DeviceInfoUtils.getImei(SdkAppInstance.applicationContext),
        model = DeviceInfoUtils.model,
        network = getNetworkType(),
        oaid = SdkAppInstance.oaid,
        operator = getOperatorType(),
        packageName = DeviceInfoUtils.getPackageName(SdkAppInstance.applicationContext),
        screenHeight = displayMetrics.heightPixels,
        screenWidth = displayMetrics.widthPixels,
        ts = ts,
        uuid = udIds.second,
        version = 7,
        versionCode = DeviceInfoUtils.getVersionCode(SdkAppInstance.applicationContext),
        versionName = DeviceInfoUtils.getVersionName(SdkAppInstance.applicationContext),
    )
}

/**
 * 签名：非空参数依次拼接后加上 apiKey 取 md5
 */
internal fun generateSignature(vararg args: String?): String {
    // Null arguments are removed, not turned into empty text, so calls differing only in a null
    // slot sign alike. For example, ("a", null, "b") and ("a", "b") both hash "ab" followed by
    // apiKey.
    return (args.filterNotNull().joinToString("") + SdkAppInstance.apiKey).md5()
}

/**
 * 新闻行为上报需要的设备信息
 */
internal fun generateSimpleDevice(ts: Long): Device {
    // A fresh pair is fetched on each call, so deviceId and uuid always come from one pair.
    val udIds = UUIDUtils.getUUIDPair()
    // Fields not named here keep the Device defaults.
    return Device(
        channel = SdkAppInstance.channel,
        deviceId = udIds.first,
        packageName = DeviceInfoUtils.getPackageName(SdkAppInstance.applicationContext),
        ts = ts,
        uuid = udIds.second,
        version = 7
    )
}

/**
 * 将设备网络状态映射为请求中的网络类型
 */
fun getNetworkType(): Int {
    // State codes are mapped to request codes, for example NETWORK_WIFI becomes 11 and
    // NETWORK_MOBILE becomes 1; NETWORK_NONE and any unlisted state give 0.
    return when (DeviceInfoUtils.getNetWorkState(SdkAppInstance.applicationContext)) {
        // The generation states map to codes 2 to 5, matching their generation number.
        DeviceInfoUtils.NETWORK_WIFI -> 11
        DeviceInfoUtils.NETWORK_2G -> 2
        DeviceInfoUtils.NETWORK_3G -> 3
        DeviceInfoUtils.NETWORK_4G -> 4
        DeviceInfoUtils.NETWORK_5G -> 5
        DeviceInfoUtils.NETWORK_MOBILE -> 1
        else -> 0
    }
}

/**
 * 运营商类型，未知时为 0
 */
fun getOperatorType(): Int {
    // UNKNOWN_OPERATOR and any unlisted value both give 0, so a 0 cannot tell them apart.
    return when (DeviceInfoUtils.operatorType) {
        DeviceInfoUtils.UNKNOWN_OPERATOR -> 0
        DeviceInfoUtils.CHINA_MOBILE -> 1
        DeviceInfoUtils.CHINA_TELECOM -> 2
        DeviceInfoUtils.CHINA_UNICOM -> 3
        else -> 0
    }
}

/**
 * Logs text at error level in pieces of at most showLength characters, recursing while more than
 * one piece remains. For example, 2500 characters with showLength 1000 logs 1000, then recurses on
 * 1500, which logs 1000 and then 500. The recursion ends only when showLength is positive, since
 * each call shortens the text by showLength.
 */
fun showLargeLog(logContent: String, showLength: Int, tag: String) {
    //每次打印要判断截取长度的子字符串和原字符串的长度，是否大于每次能打印的最大长度
    if (logContent.length > showLength) {
        //需要显示的字符串
        val showText = logContent.substring(0, showLength)
        //输出能打印的长度部分的文本
        Log.e(tag, showText)
        //剩余长度
        if (logContent.length - showLength > showLength) {
            //如果剩余的长度大于每次能打印的最大长度，则递归调用自身，
            //传入递归所需要的参数
            val remainingText = logContent.substring(showLength, logContent.length)
            // Recursion depth grows with the text length divided by showLength.
            showLargeLog(remainingText, showLength, tag)
        } else {
            //如果剩余长度小于每次能打印的长度，则直接打印
            //获取剩下的文本
            val remainingText = logContent.substring(showLength, logContent.length)
            // The remainder here is at most showLength, so it goes out in one call.
            Log.e(tag, remainingText)
        }
    } else {
        //如果要打印的内容长度小于能打印的最大长度，则直接打印
        Log.e(tag, logContent)
    }
}
