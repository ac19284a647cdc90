/*
 * Lists the tracked event kinds; EnumByValueAdapter reads and writes each constant in JSON by its
 * lowercase string value rather than its constant name.
 */
package com.oblevel.sdk.news.data.model.oblevel

import com.google.gson.annotations.JsonAdapter
import com.oblevel.sdk.news.utils.gson.EnumByValueAdapter
import com.oblevel.sdk.news.utils.gson.HasValue

@JsonAdapter(EnumByValueAdapter::class)
enum class Action(override val value: String) : HasValue<String> {
    SHOW("show"),            // 展示
    CLICK("click"),          // 点击
    READ("read"),            // 阅读
    APPLY("apply"),          // 申请
}
