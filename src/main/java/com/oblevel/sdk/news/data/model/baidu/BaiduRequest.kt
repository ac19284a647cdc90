package com.oblevel.sdk.news.data.model.baidu

const val BAIDU_CUSTOM_CHANNEL_UNIVERSAL = "0000"

/**
 * 小视频
 */
const val BAIDU_CUSTOM_CHANNEL_SMALL_VIDEO = "1111"

/**
 * 小视频在tab中的请求
 */
const val BAIDU_CUSTOM_CHANNEL_SMALL_VIDEO_TAB = "2222"

const val BAIDU_CUSTOM_CHANNEL_LOCAL = "6666"

const val BAIDU_CUSTOM_CHANNEL_VIDEO = "8888"

/**
 * Collects every custom channel id defined in this file, in declaration order.
 */
val BAIDU_CUSTOM_CHANNELS = listOf(
    BAIDU_CUSTOM_CHANNEL_UNIVERSAL,
    BAIDU_CUSTOM_CHANNEL_SMALL_VIDEO,
    BAIDU_CUSTOM_CHANNEL_SMALL_VIDEO_TAB,
    BAIDU_CUSTOM_CHANNEL_LOCAL,
    BAIDU_CUSTOM_CHANNEL_VIDEO
)
