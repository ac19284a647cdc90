package com.oblevel.sdk.news.data.bean

/**
 * onResume and onDestroy do nothing here. Subclasses that hold a native ad override them.
 */
open class AdBean(
    override val id: String,
    open val slotId: String,
    override val displayType: BaseBean.DisplayType,
    override val channelType: TabBean.ChannelType,
    override val newsTab: String,
    override val dislikeReasonList: List<String> = listOf(),
    open val adSource: AdSource,
) :
    BaseBean(
        id,
        displayType,
        channelType,
        newsTab,
        dislikeReasonList
    ) {

    fun onDislike(reason: String?) {
    }

    open fun onResume() {
    }

    open fun onDestroy() {
    }

    /**
     * value is the name sent in reports. AdroiAdBaseBean sends it as source, so renaming it
     * changes the reported data.
     */
    enum class AdSource(val value: String) {
        BYTEDANCE("toutiao"),
        ADROI("adroi"),
        SELF("self"),
        DETAIL("detail"),
        NEWS1("news1"),
        NEWS2("news2"),
        VIDEO1("video1"),
        VIDEO2("video2"),
    }
}
