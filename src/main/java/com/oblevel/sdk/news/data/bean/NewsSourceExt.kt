package com.oblevel.sdk.news.data.bean

/** The news source whose value this is, or null. */
fun String.toNewsSource(): NewsBean.NewsSource? = NewsBean.NewsSource.values().firstOrNull { it.value == this }
