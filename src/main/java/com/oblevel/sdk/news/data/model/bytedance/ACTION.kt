/*
 * Event actions, each with the string sent for it. The END actions send "video_over" and
 * "video_auto_over".
 */
package com.oblevel.sdk.news.data.model.bytedance

/**
 * 火山事件回传ACTION
 */
enum class ACTION(val value: String) {
    CLICK("click"),
    STAY("stay"),
    VIDEO_PLAY("video_play"),
    VIDEO_AUTO_PLAY("video_auto_play"),
    VIDEO_END("video_over"),
    VIDEO_AUTO_END("video_auto_over"),
    READ("read"),
    SHARE("share");
}
