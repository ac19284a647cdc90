/*
 * Presents one NativeAdsResponse as a feed item: onShow moves the ad's express view into a host
 * container and installs a listener whose callbacks send click and show reports through
 * AnalyticsUtil and pass close messages to the stored dismiss callback. Before onShow no listener
 * is set, so this bean sends no reports. onResume and onDestroy forward to the response.
 */
package com.oblevel.sdk.news.data.bean

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.adroi.polyunion.view.NativeAdsResponse
import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest
import com.oblevel.sdk.news.utils.AnalyticsUtil

open class AdroiAdBaseBean(
    override val id: String, override val slotId: String, override val displayType: BaseBean.DisplayType,
    override val channelType: TabBean.ChannelType, override val newsTab: String,
    override val adSource: AdBean.AdSource = AdBean.AdSource.ADROI,
    open val nativeAdsResponse: NativeAdsResponse, open val index: Int
) : AdBean(
    id,
    slotId,
    displayType, channelType, newsTab, adSource = adSource
) {
    /**
     * Read when the ad closes, not when onShow is called, so each onShow replaces it, even with
     * null.
     */
    var mDismissCallback: ((String?) -> Unit)? = null

    override fun onDestroy() {
        nativeAdsResponse.onDestroy()
    }

    override fun onResume() {
        nativeAdsResponse.onResume()
    }

    fun onShow(group: ViewGroup, mDismissCallback: ((String?) -> Unit)? = null) {
        this.mDismissCallback = mDismissCallback
        val view = nativeAdsResponse.expressAdView
        // With no express view the container is left as it was, yet the listener and click
        // registration below still happen.
        if (view != null) {
            // A View may have only one parent; adding it while still attached elsewhere throws
            // IllegalStateException.
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }
            // Clears whatever the container held before, so it ends up holding only this ad's
            // view.
            group.removeAllViews()
            val params =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // KUAISHOU ads get the horizontal-margin dimen on all four sides; every other
            // sub-source is laid out edge to edge.
            if (nativeAdsResponse.adSource == com.adroi.polyunion.bean.AdSource.KUAISHOU) {
                val margin = group.resources.getDimensionPixelSize(R.dimen.oblevel_news_margin_horizontal)
                params.setMargins(margin, margin, margin, margin)
            } else {
                params.setMargins(0, 0, 0, 0)
            }
            group.addView(view, params)
        }
        nativeAdsResponse.setNativeActionListener(object : NativeAdsResponse.NativeActionListener {
            override fun onAdClose(message: String?) {
                SdkLogger.error("onAdClose" + ":" + message)
                // Qualified with the outer class so the property is read, not onShow's parameter
                // of the same name; the callback runs before the response is destroyed.
                this@AdroiAdBaseBean.mDismissCallback?.invoke(message)
                nativeAdsResponse.onDestroy()
            }

            override fun onAdClick(message: String?) {
                SdkLogger.error("onAdClick")
                // No guard here, so each click sends a report; tag carries the bean id and
                // subSource the ad's own source name.
                AnalyticsUtil.doAdClickReport(
                    OblevelAdActionRequest.Adver(
                        index = index,
                        slot = slotId,
                        source = adSource.value,
                        subSource = nativeAdsResponse.adSource.getName(),
                        tag = id,
                        type = OblevelAdActionRequest.Type.NATIVE_AD
                    ),
                    newsTab
                )
            }

            override fun onAdShow() {
                SdkLogger.error("onAdShow")
                // showed lets the show report go out once while it stays set, even if the SDK
                // fires onAdShow repeatedly.
                if (showed){
                    return
                }
                showed = true
                AnalyticsUtil.doAdShowReport(
                    OblevelAdActionRequest.Adver(
                        index = index,
                        slot = slotId,
                        source = adSource.value,
                        subSource = nativeAdsResponse.adSource.getName(),
                        tag = id,
                        type = OblevelAdActionRequest.Type.NATIVE_AD
                    ),
                    newsTab
                )
            }

            override fun onError(message: String?) {
                SdkLogger.error("onError" + ":" + message)
            }

            override fun onExpressRenderFail(message: String?) {
                SdkLogger.error("onExpressRenderFail" + ":" + message)
            }

            override fun onExpressRenderSuccess(view: View?, width: Float, height: Float) {
                SdkLogger.error("onExpressRenderSuccess")
            }

            override fun onExpressRenderTimeout() {
                SdkLogger.error("onExpressRenderTimeout")
            }
        })

        // The whole container, not only the express view, is registered as clickable.
        nativeAdsResponse.registerNativeClickableView(group)
        //添加ttdislike
        nativeAdsResponse.setTTDefaultDislikeDialog()
    }
}
