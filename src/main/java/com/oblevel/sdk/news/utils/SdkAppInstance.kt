/*
 * Holds the SDK's process-wide state in one object. OblevelNewsSdk.init fills the lateinit fields,
 * and reading any of them before that throws. The nullable fields are optional hooks and values
 * that are set or read later. The three API addresses are read from the host's settings on each
 * access, so a changed setting takes effect on the next read.
 */
package com.oblevel.sdk.news.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.oblevel.sdk.news.data.api.BaiduService
import com.oblevel.sdk.news.data.api.BytedanceService
import com.oblevel.sdk.news.data.api.OblevelService
import com.oblevel.sdk.news.provider.AnalyticsProvider
import com.oblevel.sdk.news.provider.ClickActionProvider
import com.oblevel.sdk.news.provider.LocationProvider
import com.oblevel.sdk.news.provider.OaidProvider
import com.oblevel.sdk.news.ui.share.ShareConfig
import okhttp3.OkHttpClient
import retrofit2.Converter

/**
 * The SDK's state, filled by OblevelNewsSdk.init.
 */
object SdkAppInstance {
    /** Keys of the host's settings that name the servers; unset means the code's address. */
    const val SETTING_OBLEVEL_API = "oblevel_api_server"
    const val SETTING_BAIDU_API = "baidu_api_server"
    const val SETTING_BYTEDANCE_API = "bytedance_api_server"

    lateinit var applicationContext: Context
    lateinit var appViewModel: SdkAppViewModel
    lateinit var gson: Gson
    lateinit var gsonConverterFactory: Converter.Factory
    lateinit var okHttpClient: OkHttpClient
    /**
     * These two clients have connect, read and write timeouts of one and three seconds. Unlike
     * okHttpClient, they carry no interceptor.
     */
    lateinit var oneSecondOkHttpClient: OkHttpClient
    lateinit var threeSecondOkHttpClient: OkHttpClient
    lateinit var sharedPreferences: SharedPreferences
    /**
     * The host's preferences passed to init. sharedPreferences above is the SDK's own file.
     */
    lateinit var settings: SharedPreferences
    lateinit var appId: String
    /** The salt of the requests' signatures. */
    lateinit var apiKey: String
    /**
     * Passed to init as is and may stay null.
     */
    var channel: String? = null
    var oaid: String? = null
    /** The address the news API reports for this device. */
    var ip: String? = null
    /**
     * Defaults to false until something sets it.
     */
    var isReview: Boolean = false
    var bytedanceAdOffset: Int = 0
    var locationProvider: LocationProvider? = null
    var oaidProvider: OaidProvider? = null
    var analyticsProvider: AnalyticsProvider? = null
    var clickActionProvider: ClickActionProvider? = null
    var shareConfig: ShareConfig? = null

    /**
     * A settings value of null falls back to the address in OblevelService; the next two getters
     * work the same way for their services.
     */
    val oblevelApiUrl: String
        get() = settings.getString(SETTING_OBLEVEL_API, null) ?: OblevelService.URL
    val baiduApiUrl: String
        get() = settings.getString(SETTING_BAIDU_API, null) ?: BaiduService.URL
    val bytedanceApiUrl: String
        get() = settings.getString(SETTING_BYTEDANCE_API, null) ?: BytedanceService.URL
}
