package com.oblevel.sdk.news.ui

import android.app.Activity
import com.oblevel.sdk.news.data.AdroiDataSource
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.TabBean

/** Adroi 广告列表拉取。*/
internal suspend fun fetchAdroiAdList(
    activity: Activity,
    slotId: String,
    count: Int,
    channelType: TabBean.ChannelType,
    newsTab: String,
): List<BaseBean> = AdroiDataSource.getAds(
    activity,
    slotId,
    count,
    channelType,
    newsTab,
)
