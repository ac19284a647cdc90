/*
 * Reports news and ad events along two paths. Each method builds a small parameter map and passes
 * it to the optional analytics provider held by SdkAppInstance, then forwards the raw values to
 * OblevelDataSource. Most of these forwards run in a GlobalScope coroutine on Dispatchers.IO, so
 * the caller doesn't wait and the work isn't tied to any lifecycle. Every method catches any
 * Throwable, so reporting failures never reach the caller.
 */
package com.oblevel.sdk.news.utils

import com.oblevel.sdk.news.data.OblevelDataSource
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.model.oblevel.ReportResult
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AnalyticsUtil {

    fun onTabChange(tabType: String, newsTab: String) {
        try {
            // The tab value joins both arguments with a hyphen, so "video" and "sports" give
            // "video-sports".
            SdkAppInstance.analyticsProvider?.onEventObject("oblevel_tab_change", mapOf("tab" to tabType + "-" + newsTab), true)
        } catch (_: Throwable) {

        }
    }

    fun doRequestReport(
        newsSource: NewsBean.NewsSource,
        count: Int? = null,
        adCount: Int? = null,
        newsTab: String? = null,
        result: ReportResult? = null
    ) {
        try {
            // Keys are built from the enum's value string. For a result value v and source value
            // s, SUCCESS gives the keys v, v_s, ad_v and ad_v_s. A null result falls through to
            // the last branch.
            val params: Map<String, Any?> = if (result == ReportResult.SUCCESS) {
                mapOf(
                    result.value to count,
                    result.value + "_" + newsSource.value to count,
                    "ad_" + result.value to adCount,
                    "ad_" + result.value + "_" + newsSource.value to adCount,
                ).filter {
                    // Drops null counts, so an omitted count or adCount removes its two keys. If
                    // both are null, the event is sent with an empty map.
                    it.value != null
                }
            } else if (result == ReportResult.FAIL) {
                // On FAIL the result value is the key and the source is its value, instead of a
                // "source" key.
                mapOf(
                    result.value to newsSource.value
                )
            } else {
                mapOf(
                    "source" to newsSource.value
                )
            }

            SdkAppInstance.analyticsProvider?.onEventObject("oblevel_news_request", params)

            // The analytics event above is sent first, on the calling thread. The surrounding
            // catch only covers launching the coroutine, not exceptions thrown inside it.
            GlobalScope.launch(Dispatchers.IO) {
                OblevelDataSource.doRequestReport(count, adCount, newsTab, result, newsSource.value)
            }
        } catch (_: Throwable) {

        }
    }

    fun doShowReport(
        newsSource: NewsBean.NewsSource,
        news: String
    ) {
        try {
            val params = mapOf(
                "source" to newsSource.value
            )
            SdkAppInstance.analyticsProvider?.onEventObject("oblevel_news_show", params)

            // Unlike the other reports, this call runs on the caller's thread, so any blocking
            // inside it delays the caller.
            OblevelDataSource.doShowReport(news)
        } catch (_: Throwable) {

        }
    }

    fun doClickReport(
        newsSource: NewsBean.NewsSource,
        news: String,
        newsTab: String? = null,
    ) {
        try {
            val params = mapOf(
                "source" to newsSource.value
            )
            SdkAppInstance.analyticsProvider?.onEventObject("oblevel_news_click", params)

            GlobalScope.launch(Dispatchers.IO) {
                OblevelDataSource.doClickReport(news, newsSource.value, newsTab)
            }
        } catch (_: Throwable) {

        }
    }

    fun doAdRequestReport(
        adver: OblevelAdActionRequest.Adver,
        newsTab: String? = null,
        result: ReportResult? = null
    ) {
        try {
            // The map is mutable so the optional sub-source key can be added, which happens only
            // on SUCCESS.
            val params: MutableMap<String, Any?> = if (result == ReportResult.SUCCESS) {
                mutableMapOf<String, Any?>(
                    result.value to adver.count,
                    result.value + "_" + adver.source to adver.count,
                ).apply {
                    // With sub-source t, a third key v_sub_t carries the same count. FAIL and null
                    // results never include the sub-source.
                    if (adver.subSource != null) this[result.value + "_sub_" + adver.subSource] = adver.count
                }
            } else if (result == ReportResult.FAIL) {
                mutableMapOf(
                    result.value to adver.source
                )
            } else {
                mutableMapOf(
                    "source" to adver.source
                )
            }

            SdkAppInstance.analyticsProvider?.onEventObject("oblevel_ads_request", params)

            GlobalScope.launch(Dispatchers.IO) {
                // newsTab reaches only the data source; it never appears in the analytics
                // parameters.
                OblevelDataSource.doAdRequestReport(adver, newsTab, result)
            }
        } catch (_: Throwable) {

        }
    }

    fun doAdClickReport(
        adver: OblevelAdActionRequest.Adver,
        newsTab: String? = null,
    ) {
        try {
            // FLOW ads get a "news_" prefix on source, so source "x" becomes "news_x". Other types
            // keep the source unchanged. A null subSource or index is filtered out below.
            val params = mapOf(
                "source" to (if (adver.type == OblevelAdActionRequest.Type.FLOW) "news_" else "") + adver.source,
                "subSource" to adver.subSource,
                "index" to adver.index
            ).filter {
                it.value != null
            }
            SdkAppInstance.analyticsProvider?.onEventObject("oblevel_ads_click", params)

            GlobalScope.launch(Dispatchers.IO) {
                OblevelDataSource.doAdClickReport(adver, newsTab)
            }
        } catch (_: Throwable) {

        }
    }

    fun doAdShowReport(
        adver: OblevelAdActionRequest.Adver,
        newsTab: String? = null
    ) {
        try {
            // Built the same way as the click event, so show and click parameters line up for each
            // ad.
            val params = mapOf(
                "source" to (if (adver.type == OblevelAdActionRequest.Type.FLOW) "news_" else "") + adver.source,
                "subSource" to adver.subSource,
                "index" to adver.index
            ).filter {
                it.value != null
            }
            SdkAppInstance.analyticsProvider?.onEventObject("oblevel_ads_show", params)

            GlobalScope.launch(Dispatchers.IO) {
                OblevelDataSource.doAdShowReport(adver, newsTab)
            }
        } catch (_: Throwable) {

        }
    }
}
