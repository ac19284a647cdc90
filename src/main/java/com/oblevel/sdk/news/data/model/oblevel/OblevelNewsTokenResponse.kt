/*
 * Token response with nullable token and app id; code defaults to -1.
 */
package com.oblevel.sdk.news.data.model.oblevel

import androidx.annotation.Keep

@Keep
data class OblevelNewsTokenResponse(
    val code: Int = -1,
    val msg: String,
    val token: String?,
    val appid: String?,
)
