/*
 * BytedanceItem holds one parcelable news item, with nested cover-image and filter-word types.
 * toNewsBean turns it into a BytedanceNewsBean. On the way it maps cover_mode to a display type
 * and flattens the image and filter-word lists to strings. It also writes the given category back
 * onto the item, which travels as original.
 */
package com.oblevel.sdk.news.data.model.bytedance

import android.os.Parcelable
import androidx.annotation.Keep
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.BytedanceNewsBean
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class BytedanceItem(
    val group_id: Long,
    val item_id: Long?,
    val video_id: String?,
    val tag: String,
    val title: String,
    val source: String,
    val article_url: String,
    val publish_time: Long,
    val behot_time: Long,
    val abstract: String,
    val share_url: String,
    val has_video: Boolean = false,
    val video_watch_count: Int = 0,
    val video_duration: Int = 0,
    val tip: Long,
    val label: String?,
    val digg_count: Long,
    val bury_count: Long,
    val comment_count: Long,
    val cover_mode: Int,
    val cover_image_list: List<CoverImage>?,
    val filter_words: List<FilterWord>?,
    val ad_id: Long?,
    val show_url: List<String>?,
    val click_url: List<String>?,
    val download_url: String?,
    val is_stick: Boolean,
    var category: String?
) : Parcelable {

    /**
     * toNewsBean reads only url from each cover image; uri, the size fields and url_list are
     * carried but unused there.
     */
    @Keep
    @Parcelize
    data class CoverImage(
        val url: String,
        val uri: String,
        val width: Long,
        val height: Long,
        val url_list: List<Url>
    ) : Parcelable {

        @Keep
        @Parcelize
        data class Url(
            val url: String
        ) : Parcelable
    }

    /**
     * state is mutable and starts false; toNewsBean copies only name into the dislike reasons.
     */
    @Keep
    @Parcelize
    data class FilterWord(
        val name: String,
        val id: String,
        var state: Boolean = false
    ) : Parcelable

    /**
     * Calling this mutates the item, because each call overwrites category with the argument. The
     * returned bean keeps a reference to this same instance.
     */
    fun toNewsBean(
        category: String,
        channelType: TabBean.ChannelType,
        newsTab: String,
        partner: String
    ): BytedanceNewsBean {
        // For example, cover_mode 2 gives THREE, while 7, or any value outside 0 to 3, falls back
        // to NO, the same as 0.
        val coverType = when (cover_mode) {
            0 -> BaseBean.DisplayType.NO
            1 -> BaseBean.DisplayType.BIG
            2 -> BaseBean.DisplayType.THREE
            3 -> BaseBean.DisplayType.SMALL
            else -> BaseBean.DisplayType.NO
        }
        // A null list becomes empty, and the urls keep the order of cover_image_list.
        val coverImageList = cover_image_list?.map { it.url } ?: listOf()

        // This is set before the bean is built, so original already carries the new category.
        this.category = category
        // For example, group_id 42 gives id "bytedance-42". timestamp is the conversion time, not
        // publish_time. isAd is true only when label exactly equals that literal.
        return BytedanceNewsBean(
            id = "bytedance-$group_id",
            title = this.title,
            abstract = abstract,
            source = source,
            newsSource = NewsBean.NewsSource.BYTEDANCE,
            displayType = coverType,
            newsTab = newsTab,
            channelType = channelType,
            dislikeReasonList = filter_words?.map { it.name } ?: listOf(),
            duration = video_duration,
            playCount = video_watch_count,
            detailUrl = article_url,
            images = coverImageList,
            timestamp = System.currentTimeMillis(),
            shareUrl = share_url,
            appId = partner,
            isVideo = has_video,
            isAd = label == "广告",
            original = this
        )
    }
}
