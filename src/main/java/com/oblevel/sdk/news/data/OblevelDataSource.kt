/*
 * Wraps the Retrofit service for the news SDK's backend: two fetches (news config and news token)
 * and a set of news and ad action reports that log failures and return nothing. Every network call
 * goes through safeApiCall and is mapped the same way: an HTTP success whose body has code 0
 * becomes Result.Success, a missing body or another code becomes Result.Error with the server's
 * msg or a fallback, and a non-success HTTP status becomes a network error. The public fetches
 * turn that Result into the body or null. Shown-news reports are queued in a synchronized list and
 * sent in batches of at most SHOW_LIMIT from a coroutine, with an atomic flag allowing one batch
 * in flight. All state lives in the companion object, so every caller in the process shares it.
 */
package com.oblevel.sdk.news.data

import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.api.OblevelService
import com.oblevel.sdk.news.data.model.oblevel.Action
import com.oblevel.sdk.news.data.model.oblevel.ReportResult
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsActionRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsConfigResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsListConfigRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsTokenResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelTokenRequest
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.safeApiCall

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Retrofit

/**
 * Has no instance members; callers use the companion's functions directly, such as
 * OblevelDataSource.getNewsConfig().
 */
internal class OblevelDataSource {

    companion object {

        // 找到youliaoService的实现
        private val oblevelService: OblevelService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Retrofit.Builder()
                .baseUrl(SdkAppInstance.oblevelApiUrl)
                .callFactory(SdkAppInstance.okHttpClient)
                .addConverterFactory(SdkAppInstance.gsonConverterFactory)
                .build()
                .create(OblevelService::class.java)
        }

        /**
         * 获取新闻配置信息
         */
        suspend fun getNewsConfig(): OblevelNewsConfigResponse? {
            // Collapses the Result to the body on success; any Error is logged and turned into
            // null, so callers cannot tell a server refusal from a network failure.
            val result = getNewsConfigApi()
            if (result is Result.Success) {
                return result.data
            }
            SdkLogger.error("getNewsConfig.error:$result")
            return null
        }

        /**
         * 获取新闻配置信息
         */
        private suspend fun getNewsConfigApi(): Result<OblevelNewsConfigResponse> {
            return safeApiCall({
                SdkLogger.info("getNewsConfig")
                DeviceInfoUtils.getOaid()
                val reportBean = OblevelNewsListConfigRequest.generateRequest()
                val response = oblevelService.getNewsConfig(reportBean)
                if (response.isSuccessful) {
                    SdkLogger.info("getNewsConfig:body" + response.body())
                    // return@safeApiCall leaves the whole block from inside let, so the
                    // network-error fallback below is reached only when isSuccessful is false.
                    response.body().let {
                        return@safeApiCall if (it != null && it.code == 0) {
                            Result.Success(it)
                        } else {
                            Result.Error(it?.msg ?: "失败")
                        }
                    }
                }
                Result.Error("失败，请检查网络")
            }, errorMessage = "失败，异常")
        }

        /**
         * 获取新闻Token
         */
        suspend fun getNewsToken(source: String): OblevelNewsTokenResponse? {
            // Same shape as getNewsConfig: source goes into the token request, and any failure
            // yields null after logging.
            val result = getNewsTokenApi(source)
            if (result is Result.Success) {
                return result.data
            }
            SdkLogger.error("getNewsToken.error:$result")
            return null
        }

        /**
         * 获取新闻服务Token
         */
        private suspend fun getNewsTokenApi(source: String): Result<OblevelNewsTokenResponse> {
            // Uses the same body-code mapping as getNewsConfigApi, against the token endpoint.
            return safeApiCall({
                SdkLogger.info("getNewsConfig")
                DeviceInfoUtils.getOaid()
                val reportBean = OblevelTokenRequest.generateRequest(source)
                val response = oblevelService.getNewsToken(reportBean)
                if (response.isSuccessful) {
                    response.body().let {
                        return@safeApiCall if (it != null && it.code == 0) {
                            Result.Success(it)
                        } else {
                            Result.Error(it?.msg ?: "失败")
                        }
                    }
                }
                Result.Error("失败，请检查网络")
            }, errorMessage = "失败，异常")
        }

        /**
         * 上报新闻列表请求
         */
        suspend fun doRequestReport(
            count: Int? = null,
            adCount: Int? = null,
            newsTab: String? = null,
            result: ReportResult? = null,
            newsSource: String? = null
        ) {
            // Sends Action.APPLY for the news list; every argument may be null and is passed
            // through as is, with newsSource passed as source.
            reportNewsAction(
                action = Action.APPLY,
                count = count,
                adCount = adCount,
                newsTab = newsTab,
                source = newsSource,
                result = result
            )
        }

        /**
         * 上报广告展示
         */
        suspend fun doAdShowReport(adver: OblevelAdActionRequest.Adver, newsTab: String? = null) {
            SdkLogger.info("doAdShowReport")
            // Show, click and request reports for ads differ only in the Action they pass; only
            // the request report carries a ReportResult.
            reportAdverAction(action = Action.SHOW, adver = adver, newsTab = newsTab)
        }

        /**
         * 上报广告点击
         */
        suspend fun doAdClickReport(adver: OblevelAdActionRequest.Adver, newsTab: String? = null) {
            SdkLogger.info("doAdClickReport")
            reportAdverAction(action = Action.CLICK, adver = adver, newsTab = newsTab)
        }

        /**
         * 上报广告请求
         */
        suspend fun doAdRequestReport(
            adver: OblevelAdActionRequest.Adver,
            newsTab: String? = null,
            result: ReportResult? = null
        ) {
            SdkLogger.info("doAdRequestReport")
            reportAdverAction(action = Action.APPLY, adver = adver, newsTab = newsTab, result = result)
        }

        /**
         * 上报新闻列表点击
         */
        suspend fun doClickReport(news: String, newsSource: String, newsTab: String? = null) {
            SdkLogger.info("doClickReport")
            reportNewsAction(action = Action.CLICK, news = news, source = newsSource, newsTab = newsTab)
        }

        /**
         * 上报新闻停留
         */
        suspend fun doStayReport(news: String, timeCost: Long, newsSource: String, newsTab: String? = null) {
            // timeCost is divided by 1000 with integer division before sending, so 2500 becomes 2
            // and any value under 1000 becomes 0.
            SdkLogger.info("doStayReport")
            // 特殊：单位是秒
            reportNewsAction(action = Action.READ, news = news, source = newsSource, newsTab = newsTab, timeCost = timeCost / 1000)
        }


        /**
         * Queue of shown news items waiting to be reported; doShowReport(news) appends, and
         * doShowReport() removes only what the server accepted, so items from a failed batch stay
         * for the next one.
         */
        private val showNewsList = Collections.synchronizedList(mutableListOf<String>())
        /**
         * True from when a flush is launched until it finishes, whether the report succeeded or
         * not.
         */
        private var showReporting = AtomicBoolean(false)

        @Synchronized
        fun doShowReport(news: String) {
            SdkLogger.info("doShowReport")
            synchronized(showNewsList) {
                showNewsList.add(news)
            }
            // A flush starts only once at least SHOW_LIMIT items are queued and no other flush
            // holds the flag; getAndSet claims it atomically. Items added while a flush runs do
            // not start another one, so they wait for a later call made after the flag is cleared.
            if (showNewsList.size >= SHOW_LIMIT &&
                !showReporting.getAndSet(true)
            ) {
                // The coroutine runs in GlobalScope on the main dispatcher, so this non-suspending
                // function returns at once and the flush is not tied to the caller's lifetime.
                GlobalScope.launch(Dispatchers.Main) {
                    // 上报show
                    doShowReport()
                    showReporting.set(false)
                }
            }
        }

        private suspend fun doShowReport() {
            SdkLogger.info("doShowReport2")
            // Any Throwable is caught here, so the launching coroutine always reaches its reset of
            // showReporting.
            try {
                val list = synchronized(showNewsList) {
                    // Takes at most SHOW_LIMIT items from the front: with 7 queued, the first 5
                    // are sent and 2 stay; with 5 queued, all 5 are sent.
                    if (showNewsList.size > SHOW_LIMIT) {
                        // toList copies the subList view, under the lock that doShowReport(news)
                        // adds under. The removal below changes the backing list, and that would
                        // invalidate a live view.
                        showNewsList.subList(0, SHOW_LIMIT)
                    } else {
                        showNewsList.subList(0, showNewsList.size)
                    }.toList()
                }
                // Unlike the other reports, the Result is needed here to decide whether to drop
                // the batch from the queue.
                val result = reportNewsAction(action = Action.SHOW, newsList = list)
                if (result is Result.Success) {
                    synchronized(showNewsList) {
                        // One entry per item sent, so a repeat queued after the batch stays.
                        list.forEach { showNewsList.remove(it) }
                    }
                }
            } catch (e: Throwable) {}
        }

        // region 上报新闻/广告请求
        /**
         * 上报请求
         */
        private suspend fun reportNewsAction(
            action: Action,
            adCount: Int? = null,
            count: Int? = null,
            news: String? = null,
            newsList: List<String>? = null,
            newsTab: String? = null,
            result: ReportResult? = null,
            source: String? = null,
            timeCost: Long? = null
        ): Result<OblevelResponse> {
            val reportResult = doReportNewsAction(
                action = action,
                adCount = adCount,
                count = count,
                news = news,
                newsList = newsList,
                newsTab = newsTab,
                result = result,
                source = source,
                timeCost = timeCost
            )
            // Only logs a failure; the Result is returned unchanged so doShowReport can act on it,
            // while the other callers ignore it.
            if (reportResult !is Result.Success) {
                SdkLogger.error("reportNewsAction.error:$reportResult")
            }
            return reportResult
        }

        /**
         * 上报请求
         */
        private suspend fun reportAdverAction(
            action: Action,
            adver: OblevelAdActionRequest.Adver,
            newsTab: String? = null,
            result: ReportResult? = null
        ) {
            val reportResult = doReportAdverAction(
                action = action,
                adver = adver,
                newsTab = newsTab,
                result = result
            )
            // Unlike reportNewsAction, the Result is not returned, so ad report failures show up
            // only in the log.
            if (reportResult !is Result.Success) {
                SdkLogger.error("reportAdverAction.error:$reportResult")
            }
        }

        /**
         * 具体做上报的业务
         */
        private suspend fun doReportAdverAction(
            action: Action,
            adver: OblevelAdActionRequest.Adver,
            newsTab: String? = null,
            result: ReportResult? = null
        ): Result<OblevelResponse> {
            return safeApiCall({
                // generateRequest receives action, adver, newsTab and result by position; the
                // body-code mapping below matches the other calls.
                val reportBean = OblevelAdActionRequest.generateRequest(
                    action, adver, newsTab, result
                )
                val response = oblevelService.reportAdverAction(reportBean)
                if (response.isSuccessful) {
                    response.body().let {
                        return@safeApiCall if (it != null && it.code == 0) {
                            Result.Success(it)
                        } else {
                            Result.Error(it?.msg ?: "失败")
                        }
                    }
                }
                Result.Error("失败，请检查网络")
            }, errorMessage = "失败，异常")
        }

        /**
         * 具体做上报的业务
         */
        private suspend fun doReportNewsAction(
            action: Action,
            adCount: Int? = null,
            count: Int? = null,
            news: String? = null,
            newsList: List<String>? = null,
            newsTab: String? = null,
            result: ReportResult? = null,
            source: String? = null,
            timeCost: Long? = null
        ): Result<OblevelResponse> {
            return safeApiCall({
                // Arguments are passed by position, so their order here must match
                // generateRequest's parameter order; adding or reordering a field needs both sides
                // changed together.
                val reportBean = OblevelNewsActionRequest.generateRequest(
                    action,
                    adCount, count, news, newsList, newsTab, result, source, timeCost
                )
                val response = oblevelService.reportNewsAction(reportBean)
                if (response.isSuccessful) {
                    response.body().let {
                        return@safeApiCall if (it != null && it.code == 0) {
                            Result.Success(it)
                        } else {
                            Result.Error(it?.msg ?: "失败")
                        }
                    }
                }
                Result.Error("失败，请检查网络")
            }, errorMessage = "失败，异常")
        }
        // endregion

        const val SHOW_LIMIT = 5
    }
}
