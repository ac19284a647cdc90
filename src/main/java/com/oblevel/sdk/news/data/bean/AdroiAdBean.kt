/*
 * Holds a native ad's display content (title, optional abstract, label, image URLs, timestamp) and
 * passes the shared feed fields and ad response up to AdroiAdBaseBean.
 */
package com.oblevel.sdk.news.data.bean

import androidx.annotation.Keep
import com.adroi.polyunion.view.NativeAdsResponse

@Keep
data class AdroiAdBean(
    override val id: String,
    override val slotId: String,
    override val displayType: BaseBean.DisplayType,
    override val channelType: TabBean.ChannelType,
    override val newsTab: String,
    val title: String,
    val abstract: String?,
    val label: String,
    val images: List<String>,
    val isAd: Boolean = true,
    val timestamp: Long,
    override val nativeAdsResponse: NativeAdsResponse,
    override val index: Int,
) : AdroiAdBaseBean(id, slotId, displayType, channelType, newsTab, nativeAdsResponse = nativeAdsResponse, index = index)
