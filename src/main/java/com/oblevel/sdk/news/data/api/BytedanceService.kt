/*
 * Declares the Retrofit calls to the news service at URL: token registration and the article
 * stream go as form fields, dislike and show logs as JSON bodies plus query parameters, other
 * action logs as forms under a caller-chosen path, and video URLs by GET. Each is a suspend
 * function returning the raw Response, leaving status and body checks to the caller.
 */
package com.oblevel.sdk.news.data.api

import com.oblevel.sdk.news.data.model.bytedance.BaseResponse
import com.oblevel.sdk.news.data.model.bytedance.BytedanceAccessTokenResponse
import com.oblevel.sdk.news.data.model.bytedance.BytedanceDislikeRequest
import com.oblevel.sdk.news.data.model.bytedance.BytedanceResponse
import com.oblevel.sdk.news.data.model.bytedance.BytedanceShowReportRequest
import com.oblevel.sdk.news.data.model.bytedance.BytedanceVideoResponse
import java.util.HashMap
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface BytedanceService {

    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded",
    )
    /**
     * Map values are typed Any; Retrofit turns each into a form field through its string
     * converter, by default toString().
     */
    @POST("access_token/register/wap/v4/")
    suspend fun getAccessToken(@FieldMap request: HashMap<String, Any>): Response<BytedanceAccessTokenResponse>

    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded",
    )
    @POST("data/stream/v3/")
    suspend fun getList(@FieldMap request: HashMap<String, Any>): Response<BytedanceResponse>

    @Headers(
        "Content-Type: application/json",
    )
    /**
     * queryMap is appended to the URL query string while request is serialized as the JSON body;
     * both go in the same call.
     */
    @POST("user/action/batch/v1/")
    suspend fun doDislikeReport(
        @QueryMap queryMap: Map<String, String>,
        @Body request: BytedanceDislikeRequest
    ): Response<BaseResponse>

    @Headers(
        "Content-Type: application/json",
    )
    @POST("user/action/log/show/v1/")
    suspend fun doShowReport(
        @QueryMap queryMap: Map<String, String>,
        @Body request: BytedanceShowReportRequest
    ): Response<BaseResponse>

    @FormUrlEncoded
    @Headers(
        "Content-Type: application/x-www-form-urlencoded",
    )
    /**
     * action fills the path, e.g. "click" posts to user/action/log/click/v1/; Retrofit URL-encodes
     * the value, so a slash inside it does not add a segment.
     */
    @POST("user/action/log/{action}/v1/")
    suspend fun doReport(
        @Path("action") action: String,
        @FieldMap request: Map<String, String>
    ): Response<BaseResponse>

    /**
     * A GET, so every parameter in the map travels in the query string.
     */
    @GET("data/video/url/v1/")
    suspend fun getVideoUrl(@QueryMap request: Map<String, String>): Response<BytedanceVideoResponse>

    companion object {

        const val URL = "https://open.snssdk.com/"
    }
}
