package com.oblevel.sdk.news.data.model.baidu

import android.os.Parcelable
import com.oblevel.sdk.news.data.bean.BaiduNewsBean
import com.oblevel.sdk.news.data.bean.TabBean

/**
 * An item or ad of Baidu's list, as the server sent it.
 */
abstract class BaiduBaseBean : Parcelable {
    abstract fun toNewsBean(channelType: TabBean.ChannelType, newsTab: String, appsid: String): BaiduNewsBean?
}
