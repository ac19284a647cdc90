package com.oblevel.sdk.news.utils

import e.c0
import e.k0

/**
 * Stores the client address that the news API reports in the "addr" response header.
 */
class OblevelIpInterceptor : c0 {

    /**
     * Every response is passed back unchanged; only the stored address may be updated.
     */
    override fun intercept(chain: c0.a): k0 {
        val request = chain.request()
        val response = chain.f(request)
        if (response.C()) {
            val url = request.k().toString()
            // Only responses from the news API base URL update the stored address.
            if (url.startsWith("https://api.news.example:7820/api/")) {
                val addr = response.s().d("addr")
                // A missing or blank header keeps the previously stored address.
                if (!addr.isNullOrBlank()) {
                    SdkAppInstance.ip = addr
                }
            }
        }
        return response
    }

}
