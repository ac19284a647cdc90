/*
 * Turns a Baidu CPU content item into the app's news model. The extension function reads the
 * item's type string and picks an image list and a display layout from that type and the target
 * channel. It then builds a BaiduCpuBean that keeps the raw item in `original`. The id, detail URL
 * and share URL are not taken from the item, and the timestamp records when the conversion ran.
 */
package com.oblevel.sdk.news.data.bean

import androidx.annotation.Keep
import com.baidu.mobads.nativecpu.IBasicCPUData
import com.oblevel.sdk.news.data.bean.BaseBean.DisplayType
import com.oblevel.sdk.news.data.bean.NewsBean.NewsSource
import com.oblevel.sdk.news.data.bean.TabBean.ChannelType
import com.oblevel.sdk.news.data.bean.TabBean.ChannelType.NEWS
import com.oblevel.sdk.news.data.bean.TabBean.ChannelType.SMALL_VIDEO
import com.oblevel.sdk.news.data.bean.TabBean.ChannelType.VIDEO

/**
 * Every overridden field is passed straight through to NewsBaseBean. `original` adds the source
 * IBasicCPUData, so code holding the bean can still reach the SDK object.
 */
@Keep
data class BaiduCpuBean(
    override val id: String,
    override val title: String,
    override val abstract: String?,
    override val source: String,
    override val newsSource: NewsSource,
    override val displayType: DisplayType,
    override val channelType: ChannelType,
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
    val original: IBasicCPUData
) : NewsBaseBean(
    id = id,
    title = title,
    abstract = abstract,
    source = source,
    newsSource = newsSource,
    displayType = displayType,
    channelType = channelType,
    newsTab = newsTab,
    dislikeReasonList = dislikeReasonList,
    duration = duration,
    playCount = playCount,
    detailUrl = detailUrl,
    images = images,
    timestamp = timestamp,
    shareUrl = shareUrl,
    appId = appId,
    isVideo = isVideo,
    isAd = isAd
)

/**
 * Caller supplies channel, tab and appId because the item itself carries none of them. An item
 * whose type is not "news", "video" or "ad" gets no images, DisplayType.NO and both flags false.
 */
fun IBasicCPUData.toBaiduCpuBean(
    channelType: ChannelType, newsTab: String, appId: String
): BaiduCpuBean {
    // news and ad prefer the small images, falling back to the large ones
    val images = when (type) {
        "news", "ad" -> {
            (if (smallImageUrls.isNullOrEmpty()) imageUrls else smallImageUrls)
        }
        "video" -> listOf(thumbUrl)
        else -> emptyList()
    }
    /**
     * Layout follows the images chosen above. For example, a "news" item with two small images
     * yields SMALL, while three or more yield THREE.
     */
    val displayType = when (type) {
        "news" -> {
            if (images.size >= 3) {
                DisplayType.THREE
            } else if (images.isNullOrEmpty()) {
                DisplayType.NO
            } else {
                DisplayType.SMALL
            }
        }
        "video" -> if (channelType == NEWS) DisplayType.BIG else DisplayType.VIDEO
        "ad" -> when (channelType) {
            // In the NEWS channel, ads use the same image-count rule as news items, so they blend
            // into the feed layout.
            NEWS -> if (images.size >= 3) {
                DisplayType.THREE
            } else if (images.isNullOrEmpty()) {
                DisplayType.NO
            } else {
                DisplayType.SMALL
            }
            VIDEO -> DisplayType.VIDEO
            SMALL_VIDEO -> DisplayType.SMALL_VIDEO
            else -> DisplayType.NO
        }
        else -> DisplayType.NO
    }
    /**
     * Ads report brandName as their source and other types report author. isVideo and isAd come
     * from the same type string used for the layout.
     */
    return BaiduCpuBean(
        id = "",
        title = title,
        abstract = desc,
        source = if (type == "ad") brandName else author,
        newsSource = NewsSource.BAIDU_CPU,
        displayType = displayType,
        channelType = channelType,
        newsTab = newsTab,
        dislikeReasonList = emptyList(),
        duration = duration,
        playCount = playCounts,
        detailUrl = "",
        images = images,
        timestamp = System.currentTimeMillis(),
        shareUrl = "",
        appId = appId,
        isVideo = type == "video",
        isAd = type == "ad",
        original = this
    )
}
