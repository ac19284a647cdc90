/*
 * Gives the two report outcomes, which EnumByValueAdapter writes to and reads from JSON as
 * "success" or "fail" via the HasValue value.
 */
package com.oblevel.sdk.news.data.model.oblevel

import com.google.gson.annotations.JsonAdapter
import com.oblevel.sdk.news.utils.gson.EnumByValueAdapter
import com.oblevel.sdk.news.utils.gson.HasValue

@JsonAdapter(EnumByValueAdapter::class)
enum class ReportResult(override val value: String) : HasValue<String> {
    SUCCESS("success"),          // 成功
    FAIL("fail"),                // 失败
}
