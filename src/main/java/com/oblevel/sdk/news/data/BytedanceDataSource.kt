/*
 * Sends user-activity reports (click, read, share, stay, show, dislike) to the news feed API and
 * fetches feed lists. Each report method logs its own name and builds a request. Click, read,
 * share and stay use a string parameter map stamped with Utils.timestamp and go through doReport.
 * Show and dislike build typed request objects instead. Every report converts any thrown Throwable
 * into a null result, so callers see failure only as null. The companion also lazily builds two
 * Retrofit services that share the base URL and Gson converter and differ only in the OkHttp
 * client they call through.
 */
package com.oblevel.sdk.news.data

import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.api.BytedanceService
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.model.bytedance.ACTION
import com.oblevel.sdk.news.data.model.bytedance.BaseResponse
import com.oblevel.sdk.news.data.model.bytedance.BytedanceDislikeRequest
import com.oblevel.sdk.news.data.model.bytedance.BytedanceRequest
import com.oblevel.sdk.news.data.model.bytedance.BytedanceShowReportRequest
import com.oblevel.sdk.news.data.model.bytedance.doReport
import com.oblevel.sdk.news.data.model.bytedance.doShowReport
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.NewsResult
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.Utils
import retrofit2.Retrofit

class BytedanceDataSource {

    companion object {

        /**
         * Reports a click: group_id is sent as its decimal string (42 becomes "42") and event_time
         * is read when the call is made.
         */
        suspend fun doClickReport(category:String,  group_id:Long): BaseResponse? {
            SdkLogger.info("doClickReport")
            return try {

                val parameter = mapOf(
                    "category" to category,
                    "group_id" to group_id.toString(),
                    "event_time" to Utils.timestamp.toString()
                )

                doReport(action = ACTION.CLICK,params = parameter)

            } catch (e: Throwable) {
                null
            }
        }

        /**
         * Unlike the map-based reports, the event time comes from the caller's timestamp, not
         * Utils.timestamp. group_id is passed as the Action's id field, and ad_id and ad_extra
         * stay null unless given.
         */
        suspend fun doDislikeReport(category: String, type: Int, group_id: Long, item_id: Long, filter_words: List<String>, timestamp: Long, ad_id: Long?=null,ad_extra: Map<String, Boolean>?=null): BaseResponse? {
            SdkLogger.info("doDislikeReport")
            return try {
                val action = BytedanceDislikeRequest.Action(category = category, type = type, id = group_id, item_id = item_id, filter_words = filter_words, timestamp = timestamp, ad_id = ad_id, ad_extra = ad_extra)
                BytedanceDislikeRequest.doDislikeReport(action)
            } catch (e: Throwable) {
                null
            }
        }

        /**
         * Same map as the click report, plus percent as a decimal string, sent with ACTION.READ.
         */
        suspend fun doReadReport(category:String,  group_id:Long,percent:Long): BaseResponse? {
            SdkLogger.info("doReadReport")
            return try {
                val parameter = mapOf(
                    "category" to category,
                    "group_id" to group_id.toString(),
                    "event_time" to Utils.timestamp.toString(),
                    "percent" to percent.toString()
                )
                doReport(action = ACTION.READ,params = parameter)
            } catch (e: Throwable) {
                null
            }
        }


        /**
         * The platform string is sent unchanged next to the usual category, id and event time.
         */
        suspend fun doShareReport(category:String,  group_id:Long, platform: String): BaseResponse? {
            SdkLogger.info("doShareReport")
            return try {
                val parameter = mapOf(
                    "category" to category,
                    "group_id" to group_id.toString(),
                    "event_time" to Utils.timestamp.toString(),
                    "platform" to platform
                )
                doReport(action = ACTION.SHARE,params = parameter)
            } catch (e: Throwable) {
                null
            }
        }


        /**
         * Builds a show request holding a one-element list that pairs group_id with the current
         * timestamp.
         */
        suspend fun doShowReport(category:String, group_id:Long):BaseResponse? {
            SdkLogger.info("doShowReport")
            return try {
                val show_request = BytedanceShowReportRequest.generateRequest(
                    category = category,
                    params = listOf(BytedanceShowReportRequest.Param(group_id, Utils.timestamp))
                )
                doShowReport(show_request)
            } catch (e: Throwable) {
                null
            }

        }

        /**
         * Adds stay_time as a decimal string and sends with ACTION.STAY.
         */
        suspend fun doStayReport(category:String,  group_id:Long, stay_time:Long): BaseResponse? {
            SdkLogger.info("doStayReport")
            return try {
                val parameter = mapOf(
                    "category" to category,
                    "group_id" to group_id.toString(),
                    "event_time" to Utils.timestamp.toString(),
                    "stay_time" to stay_time.toString()
                )
                doReport(action = ACTION.STAY,params = parameter)
            } catch (e: Throwable) {
                null
            }
        }

        /**
         * Returns a result status, an optional list and a flag in a Triple. There is no try/catch,
         * so exceptions from BytedanceRequest.getList reach the caller, unlike in the report
         * methods.
         */
        suspend fun getList(category: String,channelType:TabBean.ChannelType,newsTab: String, city: String?): Triple<NewsResult, List<NewsBean>?, Boolean> {
            SdkLogger.info("getList")
            // The return value is discarded. The call only has to run before the list request is
            // issued.
            DeviceInfoUtils.getOaid() // 加载oaid
            return BytedanceRequest.getList(category,channelType, newsTab, city)
        }


        /**
         * SYNCHRONIZED lazy builds the service once, on first access, so concurrent first reads
         * share one instance.
         */
        val oneSecondBytedanceService by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            val retrofit = Retrofit.Builder()
                .baseUrl(SdkAppInstance.bytedanceApiUrl)
                .callFactory(SdkAppInstance.oneSecondOkHttpClient)
                .addConverterFactory(SdkAppInstance.gsonConverterFactory)
                .build()
            retrofit.create(BytedanceService::class.java)
        }

        /**
         * Identical to the service above except that it calls through threeSecondOkHttpClient.
         */
        val threeSecondBytedanceService by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            val retrofit = Retrofit.Builder()
                .baseUrl(SdkAppInstance.bytedanceApiUrl)
                .callFactory(SdkAppInstance.threeSecondOkHttpClient)
                .addConverterFactory(SdkAppInstance.gsonConverterFactory)
                .build()
            retrofit.create(BytedanceService::class.java)
        }

    }
}
