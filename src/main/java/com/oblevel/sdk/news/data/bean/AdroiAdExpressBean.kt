/*
 * Carries an express ad entry with no content fields of its own; every property overrides one in
 * AdroiAdBaseBean and is forwarded to it.
 */
package com.oblevel.sdk.news.data.bean

import androidx.annotation.Keep
import com.adroi.polyunion.view.NativeAdsResponse

@Keep
data class AdroiAdExpressBean(
    override val id: String,
    override val slotId: String,
    override val displayType: BaseBean.DisplayType,
    override val channelType: TabBean.ChannelType,
    override val newsTab: String,
    override val nativeAdsResponse: NativeAdsResponse,
    override val index: Int,
) : AdroiAdBaseBean(id, slotId, displayType, channelType, newsTab, nativeAdsResponse = nativeAdsResponse, index = index)
