/*
 * Declares two Retrofit suspend POSTs against URL, one to the related path and one to the list
 * path, each sending a BaiduRequest body and returning the raw Response so the caller checks
 * status and body itself.
 */
package com.oblevel.sdk.news.data.api

import com.oblevel.sdk.news.data.model.baidu.BaiduRequest
import com.oblevel.sdk.news.data.model.baidu.BaiduResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface BaiduService {

    @POST("api/v2/data/related")
    suspend fun search(@Body request: BaiduRequest): Response<BaiduResponse>

    /**
     * Only getList sets Content-Type explicitly; search takes whatever type the converter
     * supplies.
     */
    @Headers(
        "Content-Type:application/json",
    )
    @POST("api/v2/data/list")
    suspend fun getList(@Body request: BaiduRequest): Response<BaiduResponse>

    companion object {

        const val URL = "https://cpu-openapi.baidu.com/"
    }
}
