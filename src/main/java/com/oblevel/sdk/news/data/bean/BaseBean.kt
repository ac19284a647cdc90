/*
 * Base model for any item shown in a news tab. It holds identity, layout, channel, tab and dislike
 * reasons, plus mutable showed and clicked flags that start false. The nested DisplayType enum
 * gives each layout an integer code.
 */
package com.oblevel.sdk.news.data.bean

import com.oblevel.sdk.news.data.bean.TabBean.ChannelType

open class BaseBean(
    open val id: String,
    open val displayType: DisplayType,
    open val channelType: ChannelType,
    open val newsTab: String,
    open val dislikeReasonList: List<String>,
    open var showed: Boolean = false,
    open var clicked: Boolean = false
) {

    /**
     * 展示类型
     * @param value 值
     */
    enum class DisplayType(val value: Int) {
        /**
         * CHOOSE_CITY uses code 100, set apart from the 0 to 11 range of the other layouts.
         */
        CHOOSE_CITY(100),    // 选择城市
        NO(0),               // 不展示
        BIG(1),              // 大图
        SMALL(2),            // 小图
        THREE(3),            // 组图
        VIDEO(4),            // 视频
        SMALL_VIDEO(5),      // 单视频
        SELF_RENDER_VIDEO_AD(6),    // 自渲染视频通栏
        VIDEO_SELF_RENDER_VIDEO_AD(7),  //视频-自渲染视频通栏
        EXPRESS_NATIVE_AD(10),  // 模版渲染
        CUSTOM(11)
    }
}
