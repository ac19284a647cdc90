package com.oblevel.sdk.news.data.bean

import android.os.Parcelable

import androidx.annotation.Keep

import com.oblevel.sdk.news.data.bean.BaseBean.DisplayType
import com.oblevel.sdk.news.data.bean.TabBean.ChannelType

import kotlinx.android.parcel.Parcelize

/**
 * 自定义基础Item类型
 */
@Keep
@Parcelize
open class CustomBaseBean(
    open val type: Int,
    open val position: Int,
    override val id: String,
    override val newsTab: String,
    //是否显示最后一个分割线
    open val showLastItemDivider: Boolean = true
) : BaseBean(id, DisplayType.CUSTOM, ChannelType.NEWS, newsTab, emptyList()), Parcelable
