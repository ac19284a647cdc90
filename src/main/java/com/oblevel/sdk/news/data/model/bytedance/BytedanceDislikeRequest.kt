/*
 * Sends a dislike report for one news item to the Bytedance feed service. doDislikeReport reads
 * the partner settings from the SDK's current config and fetches an access token when the stored
 * one is blank. It signs the call with a timestamp, a nonce and the security key, then posts a
 * one-action request. Missing config, a failed token fetch or a network error returns null.
 */
package com.oblevel.sdk.news.data.model.bytedance

import androidx.annotation.Keep
import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.BytedanceDataSource
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.UUIDUtils
import com.oblevel.sdk.news.utils.Utils
import java.io.IOException

@Keep
data class BytedanceDislikeRequest(val actions: List<Action>) {

    @Keep
    data class Action(val category: String, val type: Int, val id: Long, val item_id: Long, val filter_words: List<String>, val timestamp: Long, val ad_id: Long? = null, val ad_extra: Map<String, Boolean>? = null, val action: String = "dislike")

    companion object {

        /**
         * Callers start with retryCount 0, and each retry adds one, so a call arriving with 3
         * stops before doing any network work.
         */
        suspend fun doDislikeReport(action: Action, retryCount: Int = 0): BaseResponse? {

            if (retryCount >= 3) {
                return null
            }

            val sdkConfig = SdkAppInstance.appViewModel.sdkConfigLiveData.value

            sdkConfig ?: return null

            val config = sdkConfig.bytedanceNewsConfig

            config ?: return null

            val securityKey = config.securityKey
            val partner = config.partner

            var accessToken = config.accessToken

            val uuid = UUIDUtils.getUUID()

            // If the stored token is blank, a new one is fetched using the UUID from UUIDUtils,
            // and if that fetch gives null the report is dropped.
            if (accessToken.isNullOrBlank()) {
                accessToken = BytedanceAccessTokenRequest.getAccessToken(uuid) ?: return null
            }

            val timestamp = Utils.timestamp
            val nonce = Utils.nonce.toString()

            val signature = generateSignature(timestamp, nonce, securityKey)

            val queryMap = mapOf("signature" to signature, "timestamp" to timestamp.toString(), "nonce" to nonce, "partner" to partner, "access_token" to accessToken)

            val request = BytedanceDislikeRequest(listOf(action))

            SdkLogger.info("request:${SdkAppInstance.gson.toJson(request)}")

            // Only IOException is turned into null here, so other exceptions reach the caller.
            val response = try {
                BytedanceDataSource.oneSecondBytedanceService.doDislikeReport(queryMap, request)
            } catch (e: IOException) {
                null
            }

            if (response != null && response.isSuccessful) {
                val body = response.body()

                if (body != null) {
                    SdkLogger.info("body:${SdkAppInstance.gson.toJson(body)}")

                    if (body.ret == 0) {
                        return body
                    } else if (body.ret == 1) {
                        // ret == 1 asks for another attempt, up to three in total
                        return doDislikeReport(action, retryCount + 1)
                    }
                }
            }

            // Reached on a non-successful HTTP status, a null body, or any ret other than 0 or 1.
            return null
        }
    }
}
