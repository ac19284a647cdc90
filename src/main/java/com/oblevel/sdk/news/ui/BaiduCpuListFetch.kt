/*
 * Runs one paged Baidu CPU list request and collapses its status, payload pair and flag into one
 * nullable triple, where null stands for any unsuccessful result.
 */
package com.oblevel.sdk.news.ui

import android.app.Activity
import com.oblevel.sdk.news.data.BaiduCpuDataSource
import com.oblevel.sdk.news.data.bean.NewsBaseBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.NewsResult

/** 百度 CPU 列表：成功且有数据时返回 (second.first, second.second, third)，否则返回 null。*/
internal suspend fun fetchBaiduCpuList(
    activity: Activity,
    channel: String,
    channelType: TabBean.ChannelType,
    newsTab: String,
    city: String,
    pageIndex: Int,
    pageSize: Int,
): Triple<List<NewsBaseBean>, List<NewsBaseBean>, Boolean>? {
    val (first, second, third) = BaiduCpuDataSource.getList(
        activity, channel, channelType, newsTab, city, pageIndex, pageSize
    )
    // A failed status and a successful status without a payload both end in null, so callers
    // cannot tell them apart.
    return if (first == NewsResult.SUCCESS && second != null) {
        Triple(second.first, second.second, third)
    } else null
}
