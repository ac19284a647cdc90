/*
 * Wraps one Baidu feed item as the SDK's NewsBean and turns user events on it into fire-and-forget
 * HTTP GET reports. Each handler checks the runtime type of `original`: ad items report clicks and
 * exposures, and content items report dislikes and stay time. Requests run on Dispatchers.IO in
 * GlobalScope, and the URLs come from `original`. Each block is wrapped in runCatching, so a
 * failure is not thrown back to the caller.
 */
package com.oblevel.sdk.news.data.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.model.baidu.BaiduBaseBean
import com.oblevel.sdk.news.data.model.baidu.BaiduResponse
import com.oblevel.sdk.news.ui.share.ShareType
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.executeSafe
import kotlinx.android.parcel.Parcelize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Request

/**
 * Every field but `original` is forwarded to NewsBean, where appId goes before isVideo and isAd.
 * `original` keeps the raw response item so the handlers can read its tracking URLs.
 */
@Keep
@Parcelize
data class BaiduNewsBean(
    override val id: String,
    override val title: String,
    override val abstract: String?,
    override val source: String,
    override val newsSource: NewsBean.NewsSource,
    override val displayType: BaseBean.DisplayType,
    override val channelType: TabBean.ChannelType,
    override val newsTab: String,
    override val dislikeReasonList: List<String>,
    override val duration: Int = 0,
    override val playCount: Int = 0,
    override val detailUrl: String,
    override val images: List<String>,
    override val timestamp: Long,
    override val shareUrl: String,
    override val isVideo: Boolean = false,
    override val isAd: Boolean = false,
    override val appId: String,
    val original: BaiduBaseBean,
) :
    NewsBean(
        id,
        title,
        abstract,
        source,
        newsSource,
        displayType,
        channelType,
        newsTab,
        dislikeReasonList,
        duration,
        playCount,
        detailUrl,
        images,
        timestamp,
        shareUrl,
        appId,
        isVideo,
        isAd,
    ),
    Parcelable {

    /**
     * Base click handling runs first. For ads, one coroutine then GETs each adClickTrackingUrl in
     * turn. A null trackingPlain or list sends nothing, and a throw from one request ends the rest
     * of the loop.
     */
    override fun onClick() {
        super.onClick()
        if (original is BaiduResponse.Ad) {
            GlobalScope.launch(Dispatchers.IO) {
                runCatching {
                    original.trackingPlain?.adClickTrackingUrl?.forEach {
                        SdkLogger.info("onClick:$it")
                        val request = Request.Builder().get().url(it).build()
                        val call = SdkAppInstance.okHttpClient.newCall(request)
                        call.executeSafe()
                    }
                }
            }
        }
    }

    /**
     * Video start, share and read events send no report for Baidu items.
     */
    override fun onVideoStart(position: String) = Unit

    override fun onShare(shareType: ShareType) = Unit

    override fun onRead(percent: Long) = Unit

    /**
     * indexList is not used and the base handler is not called. Only content items with a non-null
     * reportUrl send one GET.
     */
    override fun onDislike(indexList: List<Int>) {
        if (original is BaiduResponse.Item.Data) {
            GlobalScope.launch(Dispatchers.IO) {
                runCatching {
                    original.reportUrl?.let {
                        SdkLogger.info("onDislike:$it")
                        val request = Request.Builder().get().url(it).build()
                        val call = SdkAppInstance.okHttpClient.newCall(request)
                        call.executeSafe()
                    }
                }
            }
        }
    }

    /**
     * The showed flag makes every call after the first return early, so win notices and exposures
     * are sent at most once per bean instance.
     */
    override fun onShow() {
        if (showed) return
        showed = true
        super.onShow()
        if (original is BaiduResponse.Ad) {
            GlobalScope.launch(Dispatchers.IO) {
                runCatching {
                    original.winNoticeUrl?.forEach {
                        SdkLogger.info("onShow:$it")
                        val request = Request.Builder().get().url(it).build()
                        val call = SdkAppInstance.okHttpClient.newCall(request)
                        call.executeSafe()
                    }
                }
            }

            // This is a separate coroutine, so exposure tracking runs alongside the win notices
            // and is not stopped by a failure there.
            GlobalScope.launch(Dispatchers.IO) {
                runCatching {
                    original.trackingPlain?.adExposureTrackingUrl?.forEach {
                        SdkLogger.info("onClick:$it")
                        val request = Request.Builder().get().url(it).build()
                        val call = SdkAppInstance.okHttpClient.newCall(request)
                        call.executeSafe()
                    }
                }
            }
        }
    }

    override fun onStay(stayTime: Long) {
        super.onStay(stayTime)
        if (original is BaiduResponse.Item.Data) {
            GlobalScope.launch(Dispatchers.IO) {
                runCatching {
                    original.vbUrl?.let {
                        SdkLogger.info("onStay:$it")
                        // This relies on vbUrl already having a query string. For example, "…?a=1"
                        // with stayTime 3000 becomes "…?a=1&play_duration=3000".
                        val request = Request.Builder().get().url("$it&play_duration=$stayTime").build()
                        val call = SdkAppInstance.okHttpClient.newCall(request)
                        call.executeSafe()
                    }
                }
            }
        }
    }

    /**
     * Video end sends no report.
     */
    override fun onVideoEnd(position: String, percent: Long, duration: Long) {
    }
}
