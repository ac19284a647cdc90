/*
 * Builds and sends the signed access-token request, then caches the token it gets back.
 * getAccessToken reads securityKey and partner from the current SDK config. generateRequest adds a
 * fresh timestamp and nonce and signs them together with the uuid and key. The request is sent as
 * a map through oneSecondBytedanceService. A missing config, an IOException, an unsuccessful HTTP
 * response, an empty body or a nonzero ret returns null.
 */
package com.oblevel.sdk.news.data.model.bytedance

import android.widget.Toast
import androidx.annotation.Keep
import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.BytedanceDataSource
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.utils.Utils
import com.oblevel.sdk.news.utils.serializeToMap
import com.oblevel.sdk.news.utils.sha1
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * 火山access_token请求体
 */
@Keep
data class BytedanceAccessTokenRequest(
    val signature: String,
    val timestamp: String,
    val nonce: String,
    val uuid: String,
    val partner: String
) {
    companion object {
        private fun generateRequest(
            uuid: String,
            partner: String,
            securityKey: String
        ): BytedanceAccessTokenRequest? {
            val timestamp = Utils.timestamp.toString()
            val nonce = Utils.nonce.toString()
            val signature = generateSignature(timestamp, nonce, uuid, securityKey) ?: return null

            return BytedanceAccessTokenRequest(signature, timestamp, nonce, uuid, partner)
        }

        private fun generateSignature(
            timestamp: String,
            nonce: String,
            uuid: String,
            securityKey: String
        ): String? {
            // The values are sorted as strings, not by field. For example, nonce "42", key "k",
            // timestamp "100" and uuid "u" sort to "100", "42", "k", "u", so "10042ku" is hashed.
            val sortedKeys = listOf(nonce, securityKey, timestamp, uuid).sortedBy { it }
            return sortedKeys.joinToString("").sha1()
        }
        suspend fun getAccessToken(uuid: String): String? {
            // Returns null until the config LiveData holds a value that has a bytedanceNewsConfig.
            val bytedanceNewsConfig = SdkAppInstance.appViewModel.sdkConfigLiveData.value?.bytedanceNewsConfig ?: return null
            val securityKey = bytedanceNewsConfig.securityKey
            val partner = bytedanceNewsConfig.partner
            val request = generateRequest(uuid, partner, securityKey) ?: return null
            SdkLogger.info("request:${SdkAppInstance.gson.toJson(request)}")

            var response: Response<BytedanceAccessTokenResponse>? = null
            // Only IOException is caught and treated as a failed call; other exceptions reach the
            // caller.
            try {
                response = BytedanceDataSource.oneSecondBytedanceService.getAccessToken(
                    request.serializeToMap()
                )
            } catch (ignored: IOException) {
            }
            if (response == null || !response.isSuccessful) {
                return null
            }

            val body = response.body()
            SdkLogger.info("body:${SdkAppInstance.gson.toJson(body)}")
            // On ret 0, data.access_token is returned as received. It is cached in the config and
            // in SharedPreferences only when non-blank, so a blank token is returned but not
            // stored. apply writes the preference asynchronously.
            return if (body != null && body.ret == 0) {
                val accessToken = body.data?.access_token
                if (accessToken != null && accessToken.isNotBlank()) {
                    bytedanceNewsConfig.accessToken = accessToken
                    with(SdkAppInstance.sharedPreferences.edit()) {
                        putString("bytedance_access_token", accessToken).apply()
                    }
                }
                accessToken
            } else {
                // Toast needs the main thread, so the suspend function switches to
                // Dispatchers.Main before showing it. It still returns null afterwards.
                if (body != null && body.ret == 1) {
                    // 请检查手机时间是否正确
                    withContext(Dispatchers.Main) {
                        Toast.makeText(
                            SdkAppInstance.applicationContext,
                            "请检查手机时间是否正确",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                null
            }
        }
    }
}
