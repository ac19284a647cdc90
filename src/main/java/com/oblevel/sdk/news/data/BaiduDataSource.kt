/*
 * Fetches one page of Baidu news and ad items and maps them into NewsBean lists, either by
 * relaying through the oblevel backend or by calling the Baidu API directly. getList reads
 * baiduNewsConfig from the shared app view model's LiveData and picks the mode from
 * config.redirect. In direct mode, a missing config token is fetched from OblevelDataSource and
 * posted back into the LiveData, so later calls can reuse it. A Baidu 404 clears that saved token.
 * Every path returns a Triple of result code, a (news, ads) pair or null, and a flag that is true
 * only together with SUCCESS.
 */
package com.oblevel.sdk.news.data

import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.api.BaiduService
import com.oblevel.sdk.news.data.api.OblevelService
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.model.baidu.BaiduRequest
import com.oblevel.sdk.news.data.model.baidu.BaiduResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelBaiduRequest
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.NewsResult
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.SdkConfig
import java.io.IOException
import kotlin.LazyThreadSafetyMode
import retrofit2.Retrofit
import retrofit2.Response

class BaiduDataSource {

    companion object {
        /**
         * The Baidu Retrofit client is built once, on first use, and shared by all callers;
         * SYNCHRONIZED keeps concurrent first calls from creating two clients. Its base URL is
         * read only at that moment.
         */
        private val baiduService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Retrofit.Builder()
                .baseUrl(SdkAppInstance.baiduApiUrl)
                .callFactory(SdkAppInstance.okHttpClient)
                .addConverterFactory(SdkAppInstance.gsonConverterFactory)
                .build()
                .create(BaiduService::class.java)
        }
        /**
         * This is the same lazy, shared construction for the oblevel backend client used in
         * redirect mode.
         */
        private val oblevelService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Retrofit.Builder()
                .baseUrl(SdkAppInstance.oblevelApiUrl)
                .callFactory(SdkAppInstance.okHttpClient)
                .addConverterFactory(SdkAppInstance.gsonConverterFactory)
                .build()
                .create(OblevelService::class.java)
        }

        /**
         * 从服务端获取百度token
         */
        private suspend fun getBaiduToken(): Pair<String?, String?> {
            // A null backend response yields (null, null). The caller only checks the token for
            // blankness, so a missing appid falls back to the configured appSid later.
            val tokenResponse = OblevelDataSource.getNewsToken("baidu")
            return if (tokenResponse != null) {
                Pair(tokenResponse.token, tokenResponse.appid)
            } else {
                Pair(null, null)
            }
        }

        /**
         * 获取新闻列表
         */
        suspend fun getList(
            channel: String,
            channelType: TabBean.ChannelType,
            newsTab: String,
            city: String?,
            pageIndex: Int,
            newsCount: Int,
            adCount: Int,
        ): Triple<NewsResult, Pair<List<NewsBean>, List<NewsBean>>?, Boolean> {
            // A missing config fails with CONFIG_ERROR before any network call. Only redirect ==
            // true selects redirect mode; null and false both go direct.
            val config = SdkAppInstance.appViewModel.sdkConfigLiveData.value?.baiduNewsConfig
                ?: return Triple(NewsResult.CONFIG_ERROR, null, false)
            return if (config.redirect == true) {
                getListRedirect(channel, channelType, newsTab, city, pageIndex, newsCount, adCount)
            } else {
                getListDirect(channel, channelType, newsTab, city, pageIndex, newsCount, adCount)
            }
        }

        /**
         * 二次跳转模式
         */
        private suspend fun getListRedirect(
            channel: String,
            channelType: TabBean.ChannelType,
            newsTab: String,
            city: String?,
            pageIndex: Int,
            newsCount: Int,
            adCount: Int,
        ): Triple<NewsResult, Pair<List<NewsBean>, List<NewsBean>>?, Boolean> {
            SdkLogger.info("getListRedirect")
            val config = SdkAppInstance.appViewModel.sdkConfigLiveData.value?.baiduNewsConfig
                ?: return Triple(NewsResult.CONFIG_ERROR, null, false)
            // appSid is passed to the mapping so each produced NewsBean carries it.
            val appSid = config.appSid
            DeviceInfoUtils.getOaid()
            // Any channel type other than the three listed falls back to the NEWS content type.
            val contentType = when (channelType) {
                TabBean.ChannelType.NEWS -> {
                    BaiduRequest.ContentType.NEWS
                }
                TabBean.ChannelType.VIDEO -> {
                    BaiduRequest.ContentType.VIDEO
                }
                TabBean.ChannelType.SMALL_VIDEO -> {
                    BaiduRequest.ContentType.SMALL_VIDEO
                }
                else -> {
                    BaiduRequest.ContentType.NEWS
                }
            }
            val request = OblevelBaiduRequest.generateRequest(
                channel, contentType.value, city, pageIndex, newsCount, adCount, null
            )
            SdkLogger.info("request:${SdkAppInstance.gson.toJson(request)}")
            // Only IOException becomes NETWORK_ERROR; any other exception thrown by the call
            // propagates to the caller.
            val response = try {
                oblevelService.getBaiduNews(request)
            } catch (ex: IOException) {
                return Triple(NewsResult.NETWORK_ERROR, null, false)
            }
            // A non-2xx HTTP status is reported as NETWORK_ERROR, not SERVER_ERROR.
            if (!response.isSuccessful) {
                return Triple(NewsResult.NETWORK_ERROR, null, false)
            }
            val oblevelResponse = response.body()
            // Both the backend code and the nested Baidu code must match. For example, backend
            // code 0 with an inner code of 404 falls through to SERVER_ERROR.
            if (oblevelResponse?.code == 0 && oblevelResponse.newsData?.baseResponse?.code == 200) {
                val ads = BaiduResponse.toNewsBean(oblevelResponse.newsData.ads, channelType, newsTab, appSid)
                val news = BaiduResponse.toNewsBean(oblevelResponse.newsData.items, channelType, newsTab, appSid)
                // The pair order is news first, ads second, and the same order is used in direct
                // mode.
                return Triple(NewsResult.SUCCESS, Pair(news, ads), true)
            }
            return Triple(NewsResult.SERVER_ERROR, null, false)
        }

        /**
         * 直接请求百度模式
         */
        private suspend fun getListDirect(
            channel: String,
            channelType: TabBean.ChannelType,
            newsTab: String,
            city: String?,
            pageIndex: Int,
            newsCount: Int,
            adCount: Int,
        ): Triple<NewsResult, Pair<List<NewsBean>, List<NewsBean>>?, Boolean> {
            SdkLogger.info("getListDirect")
            DeviceInfoUtils.getOaid()
            val config = SdkAppInstance.appViewModel.sdkConfigLiveData.value?.baiduNewsConfig
                ?: return Triple(NewsResult.CONFIG_ERROR, null, false)
            val appSid = config.appSid
            // A token already present in config is preferred. In that case appId stays null, so
            // appSid is used for both the request and the mapping.
            var token = config.token
            var appId: String? = null
            // token 获取
            if (token.isNullOrBlank()) {
                val pair = getBaiduToken()
                token = pair.first
                appId = pair.second
            }
            // This second check catches a backend that returned no token or a blank one.
            if (token.isNullOrBlank()) {
                return Triple(NewsResult.TOKEN_ERROR, null, false)
            }
            // This runs only when the token came from the backend; it saves both token and appid
            // into the config. postValue applies asynchronously, so a call made right afterwards
            // may still read the old config and fetch a token again.
            if (config.token.isNullOrBlank()) {
                val value = SdkAppInstance.appViewModel.sdkConfigLiveData.value
                if (value != null) {
                    SdkAppInstance.appViewModel.sdkConfigLiveData.postValue(
                        value.copy(baiduNewsConfig = config.copy(appSid = appId ?: appSid, token = token))
                    )
                }
            }
            val contentType = when (channelType) {
                TabBean.ChannelType.NEWS -> {
                    BaiduRequest.ContentType.NEWS
                }
                TabBean.ChannelType.VIDEO -> {
                    BaiduRequest.ContentType.VIDEO
                }
                TabBean.ChannelType.SMALL_VIDEO -> {
                    BaiduRequest.ContentType.SMALL_VIDEO
                }
                else -> {
                    BaiduRequest.ContentType.NEWS
                }
            }
            // appsid uses the backend-supplied appid when one exists and the configured appSid
            // otherwise.
            val request = BaiduRequest.generateRequest(
                token = token,
                appsid = appId ?: appSid,
                channel = channel,
                contentType = contentType,
                city = city,
                pageIndex = pageIndex,
                newsCount = newsCount,
                adCount = adCount
            )
            SdkLogger.info("request:${SdkAppInstance.gson.toJson(request)}")
            val response = try {
                baiduService.getList(request)
            } catch (ex: IOException) {
                return Triple(NewsResult.NETWORK_ERROR, null, false)
            }
            if (!response.isSuccessful) {
                return Triple(NewsResult.NETWORK_ERROR, null, false)
            }
            val baiduResponse = response.body()
            // A null body or a missing baseResponse fails this check and falls through to the 404
            // test and then SERVER_ERROR.
            if (baiduResponse?.baseResponse?.code == 200) {
                val ads = BaiduResponse.toNewsBean(baiduResponse.ads, channelType, newsTab, appId ?: appSid)
                val news = BaiduResponse.toNewsBean(baiduResponse.items, channelType, newsTab, appId ?: appSid)
                return Triple(NewsResult.SUCCESS, Pair(news, ads), true)
            }
            // 404 时清除已保存的token
            if (baiduResponse?.baseResponse?.code == 404) {
                val value = SdkAppInstance.appViewModel.sdkConfigLiveData.value
                if (value != null) {
                    // The copy is built from the config captured at the start of this call, with
                    // only the token set to null.
                    SdkAppInstance.appViewModel.sdkConfigLiveData.postValue(value.copy(baiduNewsConfig = config.copy(token = null)))
                }
            }
            return Triple(NewsResult.SERVER_ERROR, null, false)
        }
    }
}
