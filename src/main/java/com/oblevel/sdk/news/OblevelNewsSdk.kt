package com.oblevel.sdk.news

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.sdk.dp.DPSdk
import com.google.gson.Gson
import com.oblevel.sdk.location.AmapLocationProvider
import com.oblevel.sdk.msa.MsaOaidProvider
import com.oblevel.sdk.msa.MsaSdk
import com.oblevel.sdk.news.ui.share.ShareConfig
import com.oblevel.sdk.news.ui.share.ShareUtils
import com.oblevel.sdk.news.utils.CityPreferencesUtil
import com.oblevel.sdk.news.utils.OblevelIpInterceptor
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.SdkAppViewModel
import com.oblevel.sdk.news.utils.SdkConfig
import okhttp3.OkHttpClient
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The news SDK's entry points for its host.
 */
object OblevelNewsSdk {
    /** Keys of the host's settings with the share app ids; unset hides those share targets. */
    const val SETTING_WX_APP_ID = "wx_app_id"
    const val SETTING_QQ_APP_ID = "qq_app_id"

    /**
     * Starts the SDK: its clients, providers and state. settings are the host's, where the
     * servers' addresses and the share app ids may be set.
     */
    @JvmStatic
    fun init(context: Context, appId: String, apiKey: String, channel: String?, settings: SharedPreferences) {
        val appContext = context.applicationContext
        SdkAppInstance.applicationContext = appContext
        SdkAppInstance.settings = settings
        SdkAppInstance.sharedPreferences = appContext.getSharedPreferences("oblevel_sdk", Context.MODE_PRIVATE)
        SdkAppInstance.appViewModel = SdkAppViewModel()
        SdkAppInstance.appId = appId
        SdkAppInstance.apiKey = apiKey
        SdkAppInstance.channel = channel
        SdkAppInstance.gson = Gson()
        SdkAppInstance.gsonConverterFactory = GsonConverterFactory.create(SdkAppInstance.gson)
        SdkAppInstance.okHttpClient = OkHttpClient.Builder().addInterceptor(OblevelIpInterceptor()).build()
        SdkAppInstance.oneSecondOkHttpClient = client(1)
        SdkAppInstance.threeSecondOkHttpClient = client(3)
        MsaSdk.init(appContext)
        SdkAppInstance.oaidProvider = MsaOaidProvider(appContext)
        SdkAppInstance.locationProvider = AmapLocationProvider(appContext)
        SdkAppInstance.shareConfig = ShareConfig(
            settings.getString(SETTING_QQ_APP_ID, null),
            settings.getString(SETTING_WX_APP_ID, null)
        )
        ShareUtils.initWX(appContext)
        ShareUtils.initQQ(appContext)
    }

    private fun client(seconds: Long) = OkHttpClient.Builder()
        .connectTimeout(seconds, TimeUnit.SECONDS)
        .readTimeout(seconds, TimeUnit.SECONDS)
        .writeTimeout(seconds, TimeUnit.SECONDS)
        .build()

    /** Fetches the tab configuration from the SDK's server. */
    @JvmStatic
    fun requestSdkConfig() = SdkConfig.initSdkConfig()

    /** Finds the city for the local tab. */
    @JvmStatic
    fun requestLocation() = CityPreferencesUtil.requestLocation()

    /**
     * Starts Bytedance's content SDK for the video tabs: 2 while it starts, then 1 or 0.
     */
    @JvmStatic
    fun initBytedanceInternal() {
        val status = SdkAppInstance.appViewModel.bytedanceDspInitStatus
        status.postValue(2)
        val partner = SdkAppInstance.appViewModel.sdkConfigLiveData.value?.bytedanceNewsConfig?.partner
        DPSdk.init(SdkAppInstance.applicationContext, partner) { success -> status.postValue(if (success) 1 else 0) }
    }
}
