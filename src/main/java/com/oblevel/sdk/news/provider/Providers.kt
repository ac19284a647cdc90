package com.oblevel.sdk.news.provider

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
    fun onItemClick(bean: com.oblevel.sdk.news.data.bean.NewsBean, type: String, tab: com.oblevel.sdk.news.data.bean.TabBean?)
}

enum class LocationStatus {
    INIT, POSITIONING, SUCCESS, FAILED, ACTIVITY_SUCCESS
}
