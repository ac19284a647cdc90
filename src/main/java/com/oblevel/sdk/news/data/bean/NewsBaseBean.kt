/*
 * Holds the data shared by news feed items: title, source, URLs, images, timestamp, and the video
 * and ad flags. It also defines no-op event hooks for click, dislike, share, stay time, read
 * percentage, video start and end, and show. Subclasses override these hooks to react or report.
 * toSimpleNewsBean copies a subset of the fields into a smaller SimpleNewsBean. showed and clicked
 * are mutable and are passed on to BaseBean.
 */
package com.oblevel.sdk.news.data.bean

import com.oblevel.sdk.news.data.bean.BaseBean.DisplayType
import com.oblevel.sdk.news.data.bean.NewsBean.NewsSource
import com.oblevel.sdk.news.data.bean.TabBean.ChannelType
import com.oblevel.sdk.news.ui.share.ShareType

/**
 * The overrides id, displayType, channelType, newsTab, dislikeReasonList, showed and clicked are
 * also passed into BaseBean's constructor, so the base receives the same values.
 */
open class NewsBaseBean(
    override val id: String,
    open val title: String,
    open val `abstract`: String?,
    open val source: String,
    open val newsSource: NewsSource,      // 数据源类型
    override val displayType: DisplayType,
    override val channelType: ChannelType,
    override val newsTab: String,
    override val dislikeReasonList: List<String>,
    open val duration: Int = 0,
    open val playCount: Int = 0,
    open val detailUrl: String,
    open val images: List<String>,
    open val timestamp: Long,
    //原始分享链接
    open val shareUrl: String,
    open val appId: String,
    //是否是视频
    open val isVideo: Boolean = false,
    //是否是广告
    open val isAd: Boolean = false,
    override var showed: Boolean = false,
    override var clicked: Boolean = false,
    open val index: Int = 0
) : BaseBean(id, displayType, channelType, newsTab, dislikeReasonList, showed, clicked) {


    /**
     * 点击item
     */
    open fun onClick() {}

    /**
     * 不感兴趣
     */
    open fun onDislike(indexList: List<Int>) {}

    /**
     * 分享
     */
    open fun onShare(shareType: ShareType) {}

    /**
     * 浏览时长
     */
    open fun onStay(stayTime: Long) {}

    /**
     * 阅读百分比
     */
    open fun onRead(percent: Long) {}

    /**
     * 视频开始播放
     */
    open fun onVideoStart(position: String) {

    }

    /**
     * 视频播放完毕
     */
    open fun onVideoEnd(position: String, percent: Long, duration: Long) {

    }

    /**
     * 展示的时候
     */
    open fun onShow() {

    }

    /**
     * 转换成SimpleNewsBean
     */
    fun toSimpleNewsBean(): SimpleNewsBean {
        // Arguments are positional and must follow SimpleNewsBean's parameter order. Swapping two
        // Strings such as detailUrl and shareUrl would still compile. Duration, playCount,
        // timestamp, newsSource and appId are not carried over.
        return SimpleNewsBean(
            id,
            title,
            `abstract`,
            source,
            detailUrl,
            shareUrl,
            images,
            isVideo,
            isAd
        )
    }
}
