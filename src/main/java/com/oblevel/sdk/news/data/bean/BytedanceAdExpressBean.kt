/*
 * Wraps one loaded Bytedance native express ad as a feed ad item. onShow attaches the ad's view to
 * a host ViewGroup and registers listeners on it. Those listeners report clicks and the first show
 * through AnalyticsUtil, and they pass a dislike choice to the caller's callback. onDestroy
 * releases the ad. The Activity is held weakly, so if it is gone when the view is bound, no
 * dislike callback is registered.
 */
package com.oblevel.sdk.news.data.bean

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep

import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.bean.AdBean.AdSource
import com.oblevel.sdk.news.data.bean.BaseBean.DisplayType
import com.oblevel.sdk.news.data.bean.TabBean.ChannelType
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest.Adver
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest.Type
import com.oblevel.sdk.news.utils.AnalyticsUtil

import java.lang.ref.WeakReference

/**
 * mDismissCallback is declared in the body, not the constructor, so it plays no part in the
 * generated equals, hashCode or copy.
 */
@Keep
data class BytedanceAdExpressBean(
    override val id: String,
    override val slotId: String,
    override val displayType: DisplayType,
    override val channelType: ChannelType,
    override val newsTab: String,
    override val adSource: AdSource = AdSource.BYTEDANCE,
    val activityRef: WeakReference<Activity>,
    val ttNativeExpressAd: TTNativeExpressAd,
    val index: Int,
) : AdBean(id, slotId, displayType, channelType, newsTab, adSource = adSource) {

    /**
     * The dislike listener reads this field when a reason is picked. A later onShow for the same
     * group therefore still swaps the callback, even though the listeners are not registered
     * again.
     */
    var mDismissCallback: ((String) -> Unit)? = null

    /**
     * The dislike handler also calls ttNativeExpressAd.destroy() directly after notifying the
     * caller.
     */
    override fun onDestroy() {
        ttNativeExpressAd.destroy()
    }

    /**
     * Locks on this bean, so two threads binding it at once cannot both move the view and register
     * listeners.
     */
    @Synchronized
    fun onShow(group: ViewGroup, mDismissCallback: (String) -> Unit) {
        SdkLogger.error("onShow${group.hashCode()}")
        this.mDismissCallback = mDismissCallback
        // If the SDK returns no view, nothing is attached or registered, but the callback passed
        // in is still stored.
        val expressAdView = ttNativeExpressAd.expressAdView
        // A repeat call for the same group leaves the existing binding and listeners as they are.
        // A new group, such as a recycled row, takes the view out of its old one, because adding a
        // view that is already in another group makes addView throw.
        if (expressAdView != null && expressAdView.parent != group) {
            (expressAdView.parent as? ViewGroup)?.removeView(expressAdView)
            // Clears whatever the recycled group held before, such as another ad's view, so only
            // this ad is shown in it.
            group.removeAllViews()
            group.addView(ttNativeExpressAd.expressAdView)
            ttNativeExpressAd.setExpressInteractionListener(object :
                TTNativeExpressAd.ExpressAdInteractionListener {
                override fun onAdClicked(view: View, type: Int) {
                    SdkLogger.error("onAdClicked:${type}")
                    // Every click is reported. Shows are limited to one report.
                    AnalyticsUtil.doAdClickReport(
                        Adver(
                            index = index,
                            slot = slotId,
                            tag = id,
                            type = Type.NATIVE_AD,
                            source = adSource.value
                        ), newsTab
                    )
                }

                override fun onAdShow(view: View, type: Int) {
                    // The SDK can report a show more than once. While showed is true, rebinding
                    // this bean to new groups sends no further impression.
                    if (showed) return
                    showed = true
                    AnalyticsUtil.doAdShowReport(
                        Adver(
                            index = index,
                            slot = slotId,
                            tag = id,
                            type = Type.NATIVE_AD,
                            source = adSource.value
                        ), newsTab
                    )
                }

                override fun onRenderFail(view: View, msg: String, code: Int) {
                    SdkLogger.error("onRenderFail")
                }

                override fun onRenderSuccess(view: View, width: Float, height: Float) {
                    SdkLogger.error("onRenderSuccess:${id}")
                }

            })
            // get() returns null once the Activity has been collected. In that case the ad is
            // shown without a dislike callback.
            activityRef.get()?.let {
                ttNativeExpressAd.setDislikeCallback(it, object :
                    TTAdDislike.DislikeInteractionCallback {
                    override fun onSelected(id: Int, value: String) {
                        // value is the chosen reason text. The ad is destroyed right after the
                        // caller is told.
                        this@BytedanceAdExpressBean.mDismissCallback?.invoke(value)
                        ttNativeExpressAd.destroy()
                    }

                    override fun onCancel() {

                    }

                    override fun onRefuse() {

                    }
                })
            }
        }
    }
}
