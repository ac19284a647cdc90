package com.oblevel.sdk.news.provider

import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean

interface ResultCallback {
    fun onResult(result: String?)
}

/** Finds the device's OAID; may answer more than once, and only the first answer counts. */
interface OaidProvider {
    fun getOaid(callback: ResultCallback)
}

/** Receives the SDK's analytics events. */
interface AnalyticsProvider {
    fun onEventObject(event: String, params: Map<String, Any?>, flag: Boolean = false)
}

/** Opens a tapped news item in the host's own way, instead of the SDK's detail page. */
interface ClickActionProvider {
    fun onItemClick(bean: NewsBean, type: String, tab: TabBean?)
}

enum class LocationStatus {
    INIT, POSITIONING, SUCCESS, FAILED, ACTIVITY_SUCCESS
}
