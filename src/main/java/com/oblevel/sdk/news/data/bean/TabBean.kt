/*
 * A parcelable description of one feed tab: its title, channel, channel type, perCount and the
 * news source that fills it.
 */
package com.oblevel.sdk.news.data.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Parcelize
@Keep
data class TabBean(
    var position: Int = 0,
    val title: String,
    val channel: String,
    val inactive: Boolean = false,
    val channelType: ChannelType,
    val perCount: Int,
    val newsSource: NewsBean.NewsSource,
    val isLocalChannel: Boolean = false
) : Parcelable {

    /**
     * Each value is a fixed string key; the three SMALL_VIDEO types all begin with
     * "video-little-".
     */
    enum class ChannelType(val value: String) {
        /** 新闻 */
        NEWS("news"),

        /** 视频(大) */
        VIDEO("video"),

        /** 视频(小) */
        SMALL_VIDEO("video-little-vertical"),

        /** 视频(小, 九宫格) */
        SMALL_VIDEO_GRID("video-little-gongge"),

        /** 视频(小 沉浸式) */
        SMALL_VIDEO_IMMERSIVE("video-little-immerse");
    }
}
