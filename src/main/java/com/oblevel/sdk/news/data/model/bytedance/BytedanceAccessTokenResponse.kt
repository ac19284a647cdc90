/*
 * Models an access-token reply: status code, message, request id and an optional token with its
 * lifetime.
 */
package com.oblevel.sdk.news.data.model.bytedance

import androidx.annotation.Keep

@Keep
data class BytedanceAccessTokenResponse(val ret: Int = -1, val msg: String?, val req_id: String?, val data: Data?) {

    @Keep
    data class Data(val access_token: String?, val expires_in: Long)
}
