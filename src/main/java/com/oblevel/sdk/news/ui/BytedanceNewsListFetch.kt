/*
 * Fetches one Bytedance feed page for a channel and city, and returns the items with the flag, or
 * null.
 */
package com.oblevel.sdk.news.ui

import com.oblevel.sdk.news.data.BytedanceDataSource
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.NewsResult

/** 字节信息流列表：成功且列表非空时返回列表项与 third，否则返回 null。*/
internal suspend fun fetchBytedanceNewsList(
    channel: String,
    channelType: TabBean.ChannelType,
    newsTab: String,
    city: String,
): Triple<List<NewsBean>, Nothing?, Boolean>? {
    val (first, second, third) = BytedanceDataSource.getList(channel, channelType, newsTab, city)
    // Here an empty list also counts as failure, unlike the Baidu fetchers, which only reject a
    // null payload.
    return if (first == NewsResult.SUCCESS && !second.isNullOrEmpty()) {
        // The middle slot is always null, which is why it is typed Nothing?.
        Triple(second, null, third)
    } else null
}
