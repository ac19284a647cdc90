/*
 * Lists the Retrofit calls to the backend at URL: news list configuration, news and ad tokens,
 * news and ad action reports, and Baidu news fetched through this backend. Every call is a suspend
 * POST with a request body and returns the raw Response for the caller to check.
 */
package com.oblevel.sdk.news.data.api

import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelBaiduRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsActionRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsConfigResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsListConfigRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsTokenResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelTokenRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface OblevelService {

    @POST("newslistconfig")
    suspend fun getNewsConfig(@Body request: OblevelNewsListConfigRequest): Response<OblevelNewsConfigResponse>

    /**
     * getNewsToken and getAdToken take the same request type but reach different paths and parse
     * different response types.
     */
    @POST("newstoken")
    suspend fun getNewsToken(@Body request: OblevelTokenRequest): Response<OblevelNewsTokenResponse>

    @POST("advertoken")
    suspend fun getAdToken(@Body request: OblevelTokenRequest): Response<OblevelResponse>

    @POST("newsaction")
    suspend fun reportNewsAction(@Body request: OblevelNewsActionRequest): Response<OblevelResponse>

    @POST("adveraction")
    suspend fun reportAdverAction(@Body request: OblevelAdActionRequest): Response<OblevelResponse>

    @POST("baidunews")
    suspend fun getBaiduNews(@Body request: OblevelBaiduRequest): Response<OblevelNewsResponse>

    companion object {

        // The relative paths above have no leading slash, so each resolves beneath this URL's api/
        // segment instead of replacing it.
        const val URL = "https://api.newsfeed.example:7820/api/"
    }
}
