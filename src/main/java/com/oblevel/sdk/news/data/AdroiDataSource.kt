/*
 * Requests native ads from the Adroi SDK and turns each response into a feed item bean. getAds
 * suspends on getNativeAdsResponseList, which bridges the SDK listener callbacks into a coroutine.
 * It then maps each response, with its position in the batch, through nativeAdsResponseToAdBean.
 * Express ads are wrapped as they are, while self-rendered ads get a display type and a brand
 * label. A request that throws or that the SDK reports as failed yields an empty list.
 */
package com.oblevel.sdk.news.data

import android.app.Activity
import com.adroi.polyunion.bean.AdSource
import com.adroi.polyunion.listener.NativeAdsListener
import com.adroi.polyunion.view.AdRequestConfig
import com.adroi.polyunion.view.NativeAd
import com.adroi.polyunion.view.NativeAdsResponse
import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.bean.AdroiAdBaseBean
import com.oblevel.sdk.news.data.bean.AdroiAdBean
import com.oblevel.sdk.news.data.bean.AdroiAdExpressBean
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkAppInstance
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AdroiDataSource {
    companion object {
        private fun nativeAdsResponseToAdBean(
            nativeAdsResponse: NativeAdsResponse,
            channelType: TabBean.ChannelType,
            slotId: String,
            newsTab: String,
            index: Int,
        ): AdroiAdBaseBean {
            // The id joins the prefix, the response hash code and the current time in
            // milliseconds, e.g. hash 42 at time 1000 gives "adroi421000". Two responses with
            // equal hash codes mapped in the same millisecond would share an id.
            val uuid = "adroi${nativeAdsResponse.hashCode()}${System.currentTimeMillis()}"
            // Express ads keep only the response itself, and no image, title or brand data is
            // pulled out.
            return if(nativeAdsResponse.isExpressAd) {
                AdroiAdExpressBean(
                    uuid,
                    slotId,
                    BaseBean.DisplayType.EXPRESS_NATIVE_AD,
                    channelType,
                    newsTab,
                    nativeAdsResponse,
                    index,
                )
            }else{
                val imageUrls = nativeAdsResponse.imageUrls
                // The base layout comes from the number of image URLs: null or none gives NO, one
                // or two give BIG, and three or more give THREE.
                var type = when (imageUrls?.size) {
                    null, 0 -> BaseBean.DisplayType.NO
                    in 3..Int.MAX_VALUE -> BaseBean.DisplayType.THREE
                    else ->BaseBean.DisplayType.BIG
                }
                // The channel overrides the image-based type. The video channel ends as VIDEO or
                // its video-ad variant, and the small-video channel always ends as SMALL_VIDEO.
                // Only other channels can become SELF_RENDER_VIDEO_AD.
                if (channelType == TabBean.ChannelType.VIDEO) {
                    type =BaseBean.DisplayType.VIDEO
                    if (nativeAdsResponse.selfRenderAdMediaType == 2) { // 视频广告
                        type = BaseBean.DisplayType.VIDEO_SELF_RENDER_VIDEO_AD
                    }
                } else if (channelType == TabBean.ChannelType.SMALL_VIDEO) {
                    type = BaseBean.DisplayType.SMALL_VIDEO
                } else if (nativeAdsResponse.selfRenderAdMediaType == 2) { // 视频广告
                    type = BaseBean.DisplayType.SELF_RENDER_VIDEO_AD
                }
                // A blank brand name is replaced by a fixed label for the ad source. The generic
                // label covers both unlisted sources and a null source.
                var brandName = nativeAdsResponse.brandName
                if (brandName.isNullOrBlank()) {
                    brandName = nativeAdsResponse.adSource?.run {
                        when (this) {
                            AdSource.ADROI-> "Adroi"
                            AdSource.BAIDU -> "百度"
                            AdSource.GDT -> "广点通"
                            AdSource.SOUGOU -> "搜狗"
                            AdSource.TOUTIAO -> "穿山甲"
                            AdSource.KUAISHOU -> "快手"
                            else -> "广告"
                        }
                    } ?: "广告"
                }
                AdroiAdBean(
                    uuid,
                    slotId,
                    type,
                    channelType,
                    newsTab,
                    nativeAdsResponse.title,
                    brandName,
                    brandName,
                    imageUrls,
                    false,
                    System.currentTimeMillis(),
                    nativeAdsResponse,
                    index
                )
            }
        }

        /**
         * Returns an empty list on a thrown request, a reported failure or no ads. Otherwise it
         * returns one bean per response in SDK order, with indices from 0.
         */
        suspend fun getAds(
            activity: Activity,
            slotId: String,
            count: Int,
            channelType: TabBean.ChannelType,
            newsTab: String,
        ): List<BaseBean> {
            SdkLogger.info("getAds")
            val list = try {
                getNativeAdsResponseList(activity, slotId, count)
            }catch (e:Throwable){
                emptyList<NativeAdsResponse>()
            }
            if(list.isNullOrEmpty()){
                return emptyList()
            }
            return list.mapIndexed { index, nativeAdsResponse ->
                nativeAdsResponseToAdBean(
                    nativeAdsResponse,
                    channelType,
                    slotId,
                    newsTab,
                    index,
                )
            }
        }

        /**
         * 请求 Adroi 广告
         */
        private suspend fun getNativeAdsResponseList(
            activity: Activity,
            adsCodeId: String,
            adsNum: Int,
        ): List<NativeAdsResponse>? = suspendCoroutine {
            // Requests adsNum ads for the slot. The dp width is the current screen width in dp,
            // and the dp height is 0.
            val adRequestConfig: AdRequestConfig = AdRequestConfig.Builder()
                .requestCount(adsNum)
                .slotId(adsCodeId) //广告位ID
                .heightPX(720) //请求高度，单位：px
                .widthPX(1280) //请求宽度，单位：px
                .heightDp(0)
                .widthDp(DeviceInfoUtils.getScreenWidthInDp(context = SdkAppInstance.applicationContext))
                .isVideoVoiceOn(false)
                .build()
            val nativeAd = NativeAd(activity, adRequestConfig)
            nativeAd.setListener(object : NativeAdsListener {
                override fun onAdReady(nativeAdsResponseList: ArrayList<NativeAdsResponse>?) {
                    SdkLogger.error("onAdReady:" + nativeAdsResponseList?.size)
                    if(nativeAdsResponseList == null){
                        it.resume(emptyList())
                    }else{
                        // Inside this loop, it names each response, so render() runs on every ad
                        // before the outer it, the continuation, resumes with the list.
                        nativeAdsResponseList.forEach {
                            it.render()
                        }
                        it.resume(nativeAdsResponseList)
                    }
                }

                override fun onAdFailed(message: String) {
                    SdkLogger.error("onAdFailed:" + message)
                    it.resume(emptyList())
                }
            })
        }
    }
}
