/*
 * Models a show report carrying one category and a list of group-id and event-time pairs.
 */
package com.oblevel.sdk.news.data.model.bytedance

import androidx.annotation.Keep

/**
 * 字节跳动模块 - 展示上报
 */
@Keep
data class BytedanceShowReportRequest(val category: String, val params:List<Param>) {
    @Keep
    data class Param(val group_id:Long, val event_time:Long)

    companion object {
        /**
         * Passes both arguments unchanged to the constructor, with no checks.
         */
        fun generateRequest(category: String, params:List<Param>): BytedanceShowReportRequest {
            return BytedanceShowReportRequest(category, params)
        }
    }
}
