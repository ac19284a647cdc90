package com.oblevel.sdk.news.utils

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stores the client address that the news API reports in the "addr" response header.
 */
class OblevelIpInterceptor : Interceptor {

    /**
     * Every response is passed back unchanged; only the stored address may be updated.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (response.isSuccessful) {
            val url = request.url.toString()
            // Only responses from the news API base URL update the stored address.
            if (url.startsWith(SdkAppInstance.oblevelApiUrl)) {
                val addr = response.header("addr")
                // A missing or blank header keeps the previously stored address.
                if (!addr.isNullOrBlank()) {
                    SdkAppInstance.ip = addr
                }
            }
        }
        return response
    }

}
