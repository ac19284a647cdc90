/*
 * Holds a server reply's message and a code that defaults to -1.
 */
package com.oblevel.sdk.news.data.model.oblevel

import androidx.annotation.Keep

@Keep
data class OblevelResponse(val msg: String, val code: Int = -1)
