/*
 * Runs one paged Baidu feed request, sized separately for news and ad items, and turns its reply
 * into a nullable triple.
 */
package com.oblevel.sdk.news.ui

import com.oblevel.sdk.news.data.BaiduDataSource
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.NewsResult

/** 百度信息流列表：成功且有数据时返回 (second.first, second.second, third)，否则返回 null。*/
internal suspend fun fetchBaiduNewsList(
    channel: String,
    channelType: TabBean.ChannelType,
    newsTab: String,
    city: String,
    pageIndex: Int,
    newsPageSize: Int,
    adPageSize: Int,
): Triple<List<NewsBean>, List<NewsBean>, Boolean>? {
    val (first, second, third) = BaiduDataSource.getList(
        channel, channelType, newsTab, city, pageIndex, newsPageSize, adPageSize
    )
    // Null covers both a non-success status and a missing payload, while the flag is passed
    // through unchanged.
    return if (first == NewsResult.SUCCESS && second != null) {
        Triple(second.first, second.second, third)
    } else null
}
