/*
 * Loads Bytedance native express ads through TTAdSdk and wraps each one as a
 * BytedanceAdExpressBean for a news feed. getAds calls the suspending getTTNativeExpressAdList,
 * which turns the SDK's callback listener into a coroutine result and asks each ad to render
 * before returning it. getAds then maps each ad, with its position, into a bean carrying the
 * channel, tab and slot. Both an SDK error callback and a thrown exception during loading end as
 * an empty list instead of an error.
 */
package com.oblevel.sdk.news.data

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.BytedanceAdExpressBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkAppInstance
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BytedanceAdDataSource {
    companion object {

        suspend fun getAds(
            activity: Activity,
            slotId: String,
            count: Int = 1,
            channelType: TabBean.ChannelType,
            newsTab: String
        ): List<BaseBean> {
            SdkLogger.info("getAds:$slotId")
            // Any Throwable from the load is swallowed here, so a failed load gives the caller an
            // empty list rather than an exception.
            val ads = try {
                getTTNativeExpressAdList(activity, slotId, count)
            } catch (throwable: Throwable) {
               emptyList()
            }
            return if (ads.isEmpty()) {
                emptyList()
            } else {
                // The index is the ad's position in the SDK's list; for example, the second ad
                // returned gets index 1.
                ads.mapIndexed { index, ttNativeExpressAd ->
                    ttNativeExpressAdToAdBean(
                        ttNativeExpressAd,
                        channelType,
                        newsTab,
                        slotId,
                        activity,
                        index
                    )
                }
            }
        }

        private fun ttNativeExpressAdToAdBean(
            ttNativeExpressAd: TTNativeExpressAd,
            channelType: TabBean.ChannelType,
            newsTab: String,
            slotId: String,
            activity: Activity,
            index: Int
        ): BytedanceAdExpressBean {
            // The id joins the ad object's hash code with the current time in milliseconds. The
            // activity is held through a WeakReference, so the bean alone does not keep it
            // reachable.
            return BytedanceAdExpressBean(
                id = "bytedaceAd${ttNativeExpressAd.hashCode()}${System.currentTimeMillis()}",
                slotId = slotId,
                displayType = BaseBean.DisplayType.EXPRESS_NATIVE_AD,
                channelType = channelType,
                newsTab = newsTab,
                activityRef = WeakReference(activity),
                ttNativeExpressAd = ttNativeExpressAd,
                index = index
            )
        }

        /**
         * The coroutine stays suspended until the listener calls onError or onNativeExpressAdLoad,
         * and each of those paths resumes it with a list.
         */
        private suspend fun getTTNativeExpressAdList(
            activity: Activity,
            slotId: String,
            count: Int
        ): List<TTNativeExpressAd> =
            suspendCoroutine { continuation ->
                val adSlot = AdSlot.Builder()
                    .setCodeId(slotId) //广告id
                    .setSupportDeepLink(true)
                    .setAdCount(count)
                    .setExpressViewAcceptedSize(
                        DeviceInfoUtils.getScreenWidthInDp(SdkAppInstance.applicationContext).toFloat(),
                        0f
                    ) //单位dp 设置支持的模板类型, 并且设置了 0 ,因此宽高自适应
                    .setImageAcceptedSize(640, 320)
                    .build()

                // The ad loader is created from the caller's activity instead of the application
                // context that is used for the screen width.
                TTAdSdk.getAdManager().createAdNative(activity)
                    .loadNativeExpressAd(
                        adSlot,
                        object : TTAdNative.NativeExpressAdListener {
                            override fun onError(code: Int, message: String) {
                                SdkLogger.error("onError:$code,$message")
                                // An SDK error is reported as an empty list, so getAds treats it
                                // the same as receiving no ads.
                                continuation.resume(emptyList())
                            }

                            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                                SdkLogger.error("onNativeExpressAdLoad:${ads.size}")
                                if (ads.isEmpty()) {
                                    continuation.resume(emptyList())
                                } else {
                                   // Each ad is asked to render before the list is handed back, so
                                   // the beans hold ads that have already started rendering.
                                   ads.forEach {
                                      it.render()
                                    }
                                    continuation.resume(ads)
                                }
                            }
                        })
            }

    }
}
