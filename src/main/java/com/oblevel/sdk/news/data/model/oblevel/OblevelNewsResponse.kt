/*
 * Response wrapper whose newsData holds a BaiduResponse; code defaults to -1 if not given.
 */
package com.oblevel.sdk.news.data.model.oblevel

import androidx.annotation.Keep
import com.oblevel.sdk.news.data.model.baidu.BaiduResponse

@Keep
data class OblevelNewsResponse(
    val msg: String,
    val code: Int = -1,
    val newsData: BaiduResponse?
)
