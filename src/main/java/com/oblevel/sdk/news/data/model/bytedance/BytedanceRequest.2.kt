package com.oblevel.sdk.news.data.model.bytedance

import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.BytedanceDataSource
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.UUIDUtils
import com.oblevel.sdk.news.utils.Utils
import com.oblevel.sdk.news.utils.sha1
import java.io.IOException

const val BYTEDANCE_CHANNEL_LOCAL = "news_local"
const val BYTEDANCE_CHANNEL_RECOMMEND = "__all__"

suspend fun doReport(
    action: ACTION, params: Map<String, String>,
    retryCount: Int = 0
): BaseResponse? {
    // The counts are 0, 1 and 2, so there are at most 3 attempts per call, including the first.
    if (retryCount >= MAX_RETRY_COUNT) {
        // 最多尝试 3 次
        return null
    }
    // Without loaded config there is nothing to sign, so no request is made.
    val sdkConfig = SdkAppInstance.appViewModel.sdkConfigLiveData.value ?: return null
    val bytedanceConfig = sdkConfig.bytedanceNewsConfig ?: return null
    val securityKey = bytedanceConfig.securityKey
    val partner = bytedanceConfig.partner
    val configToken = bytedanceConfig.accessToken
    val uuid = UUIDUtils.getUUID()
    // The configured token is used unless it is null or blank. Otherwise a token is fetched for
    // this device's UUID, and if none comes back the call is dropped.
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
        // On a key clash, params override the signed fields, because the right-hand map wins in
        // Map plus.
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
            // Only ret 1 is retried. Each retry gets a new timestamp, nonce and signature, and
            // looks up the token again. Any other ret returns null.
            return doReport(
                action,
                params,
                retryCount + 1
            )
        }
    }
    return null
}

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
        // The show report goes as a separate body and is not merged into the signed query fields.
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

const val MAX_RETRY_COUNT = 3

fun generateSignature(timestamp: Long, nonce: String, securityKey: String): String {
    // The three strings are sorted as text, not by role, before joining. With nonce "55", key "k"
    // and timestamp 9, the order is "55", "9", "k", so "559k" is hashed.
    val list = listOf(nonce, securityKey, timestamp.toString()).sorted()
    val str = list.joinToString("")
    return str.sha1()
}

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
