package com.oblevel.sdk.news.data.model.oblevel

import androidx.annotation.Keep
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.bean.toNewsSource
import com.oblevel.sdk.news.data.model.baidu.BAIDU_CUSTOM_CHANNEL_LOCAL
import com.oblevel.sdk.news.data.model.bytedance.BYTEDANCE_CHANNEL_LOCAL

/**
 * 有聊新闻配置响应
 * 
 * @property code 响应码（默认 -1）
 * @property msg 返回描述
 * @property sourceKey 新闻源配置信息
 * @property tabList 频道列表配置
 * @property limitRules 限制规则
 */
@Keep
data class OblevelNewsConfigResponse(
    val code: Int = -1,
    val msg: String,
    val sourceKey: List<SourceKey>,
    val tabList: List<RemoteChannelConfig>,
    val limitRules: LimitRules?
) {

    @Keep
    data class LimitRules(
        val rules: List<Rule>?,
        val failCount: Int?,
        val captchaType: List<String>?
    )

    @Keep
    data class Rule(
        val seconds: Int,
        val limit: Int
    )

    /**
     * 频道配置
     * 
     * @property tabType 频道列表标识
     * @property list 频道列表
     * @property adver 广告配置信息
     * @property version 频道版本号
     */
    @Keep
    data class RemoteChannelConfig(
        val tabType: String,
        val list: List<Tab>?,
        val adver: List<AdverConfig>?,
        val version: Int
    )

    @Keep
    data class Tab(
        // 分类ID
        val catId: String,
        // 来源标识
        val source: String,
        val fixed: Boolean,
        val name: String,
        // 内容类型：news/video
        val type: String,
        val perCount: Int,
        // 视频样式：normal/little-vertical/little-immerse/little-gongge（仅 video 有效）
        val style: String
    ) {
        /**
         * 转换为 TabBean，无法识别来源或类型时返回 null
         */
        fun toTabBean(): TabBean? {
            // An unrecognised source rejects the tab before its type or style is looked at.
            val newsSource = source.toNewsSource() ?: return null
            // A tab is kept only for type "news", or for type "video" with one of the four listed
            // styles; style is ignored for news tabs, and any other type or style makes this
            // return null.
            val channelType = when (this.type) {
                "news" -> TabBean.ChannelType.NEWS
                "video" -> when (this.style) {
                    "normal" -> TabBean.ChannelType.VIDEO
                    "little-vertical" -> TabBean.ChannelType.SMALL_VIDEO
                    "little-immerse" -> TabBean.ChannelType.SMALL_VIDEO_IMMERSIVE
                    "little-gongge" -> TabBean.ChannelType.SMALL_VIDEO_GRID
                    else -> null // 其他视频样式暂不支持
                }
                else -> null
            } ?: return null
            // 根据 newsSource 和 catId 判断是否为本地频道
            val isLocal = when (newsSource) {
                // Local-channel ids are per source: only BAIDU and BYTEDANCE have one, so the same
                // catId under any other source is never local.
                NewsBean.NewsSource.BAIDU -> catId == BAIDU_CUSTOM_CHANNEL_LOCAL
                NewsBean.NewsSource.BYTEDANCE -> catId == BYTEDANCE_CHANNEL_LOCAL
                else -> false
            }
            return TabBean(
                title = name,
                channel = catId,
                inactive = fixed,
                channelType = channelType,
                perCount = perCount,
                newsSource = newsSource,
                isLocalChannel = isLocal
            )
        }
    }

    /**
     * 广告配置
     * 
     * @property list 广告列表
     * @property source 广告来源
     * @property newsType 广告数据源类型（默认 news）
     */
    @Keep
    data class AdverConfig(
        val list: List<AdConfig>,
        val source: String,
        val newsType: String? = "news"
    )

    /**
     * 广告项配置
     * 
     * @property location 广告展示位置数组
     * @property source 广告渠道
     * @property extend 扩展字段
     */
    @Keep
    data class AdConfig(
        val location: List<Int>?,
        val source: String,
        val extend: Extend?
    )
    
    /**
     * 扩展字段
     * 
     * @property slot 广告位
     */
    @Keep
    data class Extend(
        val slot: String
    )

    /**
     * 新闻源配置
     * 
     * @property source 新闻源
     * @property type 类型
     * @property redirect 是否跳转
     * @property config 具体配置
     */
    @Keep
    data class SourceKey(
        val source: String,
        val type: String,
        val redirect: Boolean?,
        val config: Config
    ) {
        @Keep
        data class Config(
            val appid: String?,
            val secret: String?
        )
    }
    
    companion object {
        fun toTabBeanList(list: List<Tab>?): List<TabBean>? {
            // A null list stays null instead of becoming empty, letting callers tell a missing
            // list from one with no usable tabs.
            if (list == null) return null
            // Tabs rejected by toTabBean are skipped, so the result keeps input order but may be
            // shorter than the input, or empty.
            return list.mapNotNull { it.toTabBean() }
        }
    }
}
