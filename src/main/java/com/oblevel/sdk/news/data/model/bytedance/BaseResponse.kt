/*
 * Open base class holding a response's status code, message and request id.
 */
package com.oblevel.sdk.news.data.model.bytedance

import androidx.annotation.Keep

@Keep
open class BaseResponse(
    val ret: Int = -1,
    val msg: String?,
    val req_id: String?
)
