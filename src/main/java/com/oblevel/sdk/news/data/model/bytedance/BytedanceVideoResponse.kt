/*
 * Models a video reply with status fields, a total and a Data block holding duration, poster and
 * variants, each with size, bitrate, dimensions and nullable main and backup URLs.
 */
package com.oblevel.sdk.news.data.model.bytedance

import androidx.annotation.Keep

/**
 * 字节跳动模块 - 视频返回值封装
 */
@Keep
data class BytedanceVideoResponse(
    val ret: Int,
    val msg: String,
    val req_id: String,
    val data: Data,
    val total: Int
) {
    @Keep
    data class Data(
        val status: Int,
        val video_duration: Float,
        val video_id: String,
        val video_list: List<Video>?,
        val poster_url: String
    ) {
        @Keep
        data class Video(
            val definition: String,
            val vtype: String,
            val bitrate: Int,
            val vheight: Int,
            val vwidth: Int,
            val size: Int,
            val main_url: String?,
            val backup_url_1: String?
        )
    }
}
