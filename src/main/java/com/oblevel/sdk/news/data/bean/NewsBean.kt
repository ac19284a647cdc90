/*
 * A parcelable news feed item that sends analytics reports for its clicks, impressions and stay
 * time. Each handler picks an ad or a non-ad report by isAd. Ad reports identify the item with an
 * Adver built from newsSource, appId and id, while non-ad reports use shareUrl. Click and show
 * reports call AnalyticsUtil on the caller's thread. Stay time goes to OblevelDataSource on an IO
 * coroutine, and only for non-ad items.
 */
package com.oblevel.sdk.news.data.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.oblevel.sdk.news.data.OblevelDataSource
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest
import com.oblevel.sdk.news.utils.AnalyticsUtil
import kotlinx.android.parcel.Parcelize
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every constructor value except showed, clicked and index is handed to NewsBaseBean; these three
 * are the only mutable fields, so their state can change after construction.
 */
@Parcelize
@Keep
open class NewsBean(
    override val id: String,
    override val title: String,
    override val abstract: String?,
    override val source: String,
    override val newsSource: NewsSource,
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
    override val appId: String,
    override val isVideo: Boolean = false,
    override val isAd: Boolean = false,
    override var showed: Boolean = false,
    override var clicked: Boolean = false,
    override var index: Int = 0
) : NewsBaseBean(
    id, title, abstract, source, newsSource, displayType, channelType,
    newsTab, dislikeReasonList, duration, playCount, detailUrl, images, timestamp, shareUrl,
    appId, isVideo, isAd
), Parcelable {

    /**
     * The value string is what reports send as the source, so BAIDU_CPU, for example, reports
     * "baidusdk".
     */
    enum class NewsSource(val value: String) {
        /** 字节 **/
        BYTEDANCE("toutiao"),

        /** 百度 **/
        BAIDU("baidu"),

        BYTEDANCE_DSP("ttvideo"),

        BAIDU_CPU("baidusdk")
    }

    override fun onClick() {
        if (isAd) {
            // tag takes this item's id; source takes the source string, e.g. "toutiao" for BYTEDANCE.
            val adver = OblevelAdActionRequest.Adver(
                source = newsSource.value,
                slot = appId,
                tag = id,
                type = OblevelAdActionRequest.Type.FLOW
            )
            AnalyticsUtil.doAdClickReport(adver, newsTab)
        } else {
            // The non-ad click report passes the enum itself, not its value, along with newsTab.
            AnalyticsUtil.doClickReport(newsSource, shareUrl, newsTab)
        }
    }

    override fun onShow() {
        if (isAd) {
            // Unlike the click report, the show report passes index, so index must be
            // set before onShow.
            val adver = OblevelAdActionRequest.Adver(
                source = newsSource.value,
                slot = appId,
                tag = id,
                type = OblevelAdActionRequest.Type.FLOW,
                index = index
            )
            AnalyticsUtil.doAdShowReport(adver, newsTab)
        } else {
            // Unlike the non-ad click report, newsTab is not passed here.
            AnalyticsUtil.doShowReport(newsSource, shareUrl)
        }
    }

    /**
     * The coroutine runs in GlobalScope, so no lifecycle cancels it; for an ad item it starts and
     * then returns without reporting.
     */
    override fun onStay(stayTime: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            if (!isAd) {
                OblevelDataSource.doStayReport(
                    shareUrl, stayTime,
                    newsSource.value, newsTab
                )
            }
        }
    }
}
