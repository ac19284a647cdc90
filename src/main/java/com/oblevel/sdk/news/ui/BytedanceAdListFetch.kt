package com.oblevel.sdk.news.ui

import android.app.Activity
import com.oblevel.sdk.news.data.BytedanceAdDataSource
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.TabBean

/** 字节广告列表拉取。*/
internal suspend fun fetchBytedanceAdList(
    activity: Activity,
    slotId: String,
    count: Int,
    channelType: TabBean.ChannelType,
    newsTab: String,
): List<BaseBean> = BytedanceAdDataSource.getAds(
    activity,
    slotId,
    count,
    channelType,
    newsTab,
)
