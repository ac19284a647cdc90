/*
 * Models a Baidu feed response and turns its ads and items into BaiduNewsBean entries for the list
 * UI. BaiduResponse holds a status block plus nullable lists of Ad and Item, all of which share
 * the BaiduBaseBean conversion method. Ad maps its own fields directly, while Item carries a type
 * string and a nested JSON payload that it parses with the shared Gson into Data before mapping.
 * The companion toNewsBean runs any such list through each element's own conversion and drops the
 * nulls. Image choice and display type depend on the channel for ads and on the item type for
 * items.
 */
package com.oblevel.sdk.news.data.model.baidu

import android.annotation.SuppressLint
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.JsonAdapter
import com.oblevel.sdk.news.data.bean.BaiduNewsBean
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.gson.SourceTypeAdapterFactory

import java.util.Date

import kotlinx.android.parcel.Parcelize

@Keep
@SuppressLint("ParcelCreator")
data class BaiduResponse(
    val baseResponse: BaseResponse,
    val ads: List<Ad>?,
    val items: List<Item>?
) {
    @Keep
    data class BaseResponse(
        val code: Int = 0,
        val msg: String
    )

    /**
     * Only the channel type decides an ad's layout, and the whole Ad is passed as original so the
     * resulting bean carries it.
     */
    @Keep
    @SuppressLint("ParcelCreator")
    @Parcelize
    data class Ad(
        val searchKey: String,
        val imageSrc: String,
        val imageSrcList: List<String> = emptyList(),
        val title: String,
        val appname: String,
        val description: String,
        val winNoticeUrl: List<String>?,
        val clickUrl: String,
        val adId: String,
        val size: Size?,
        val adStyleType: Int?,
        val trackingPlain: TrackingPlain?
    ) : BaiduBaseBean(), Parcelable {
        /**
         * The ad's id is built from searchKey, and clickUrl serves as both detailUrl and shareUrl.
         * Ads are the only source here that sets isAd.
         */
        override fun toNewsBean(channelType: TabBean.ChannelType, newsTab: String, appsid: String) =
            BaiduNewsBean(
                id = "baidu-$searchKey",
                title = title,
                abstract = description,
                source = appname,
                newsSource = NewsBean.NewsSource.BAIDU,
                displayType = when (channelType) {
                    // Four entries in imageSrcList give THREE and all four are passed as images,
                    // while two entries give SMALL and only the single imageSrc is used, since
                    // both checks use the same threshold of 3.
                    TabBean.ChannelType.NEWS -> if (imageSrcList.size >= 3)
                        BaseBean.DisplayType.THREE
                    else BaseBean.DisplayType.SMALL
                    TabBean.ChannelType.VIDEO -> BaseBean.DisplayType.VIDEO
                    TabBean.ChannelType.SMALL_VIDEO -> BaseBean.DisplayType.SMALL_VIDEO
                    else -> BaseBean.DisplayType.NO
                },
                channelType = channelType,
                newsTab = newsTab,
                dislikeReasonList = emptyList(),
                duration = 0,
                playCount = 0,
                detailUrl = clickUrl,
                images = if (imageSrcList.size >= 3) imageSrcList else listOf(imageSrc),
                timestamp = System.currentTimeMillis(),
                shareUrl = clickUrl,
                isVideo = false,
                isAd = true,
                appId = appsid,
                original = this
            )

        @SuppressLint("ParcelCreator")
        @Keep
        @Parcelize
        data class Size(val width: Int, val height: Int) : Parcelable

        /**
         * Both tracking URL lists are nullable, and toNewsBean here does not read them.
         */
        @SuppressLint("ParcelCreator")
        @Keep
        @Parcelize
        data class TrackingPlain(
            val adClickTrackingUrl: List<String>?,
            val adExposureTrackingUrl: List<String>?
        ) : Parcelable
    }

    /**
     * The data field holds a JSON string rather than an object, so each Item is decoded lazily at
     * conversion time.
     */
    @Keep
    @SuppressLint("ParcelCreator")
    @Parcelize
    data class Item(
        val type: String, val data: String
    ) : BaiduBaseBean(), Parcelable {
        override fun toNewsBean(channelType: TabBean.ChannelType, newsTab: String, appsid: String): BaiduNewsBean? {
            // The local data shadows the String property. When Gson yields null the method returns
            // null, and a malformed payload raises Gson's exception, which this method does not
            // catch.
            val data = SdkAppInstance.gson.fromJson(this.data, Data::class.java)

            if (data != null) {
                // Which image field is read depends on type, and an item whose image field is null
                // ends up with an empty list.
                val images = run {
                    if (type == "smallvideo") {
                        // Resize the vertical cover to half the screen width at a 9:16 ratio
                        data.verticalImage?.url?.let { url ->
                            val w = DeviceInfoUtils.getScreenWidthInDp(SdkAppInstance.applicationContext) / 2
                            // Integer division runs before the multiply, so a 370 dp screen gives
                            // w = 185, then 185 / 9 = 20, and h = 320.
                            val h = w / 9 * 16
                            // Every w_<digits>,h_<digits> segment in the cover URL is rewritten to
                            // the computed size, and "https:" is prefixed to the stored URL.
                            listOf("https:" + url.replace(Regex("w_\\d+,h_\\d+"), "w_$w,h_$h"))
                        } ?: emptyList<String>()
                    } else if (type == "video") {
                        // A null thumbUrl gives no image, otherwise the one thumbnail is prefixed
                        // with "https:".
                        data.thumbUrl?.run { listOf("https:$this") } ?: emptyList<String>()
                    } else
                        (data.images ?: emptyList<String>())
                }

                // shareUrl keeps only the part of detailUrl before the first "?". Video items are
                // marked isVideo, and a null source falls back to "百度".
                return BaiduNewsBean(
                    id = "baidu-${data.id}",
                    title = data.title,
                    abstract = data.brief,
                    source = data.source ?: "百度",
                    newsSource = NewsBean.NewsSource.BAIDU,
                    displayType = when (type) {
                        "news" -> if (images.size >= 3)
                            // Only news items can get THREE, so a video or smallvideo item never
                            // uses the multi-image layout even with three or more images.
                            BaseBean.DisplayType.THREE
                        else BaseBean.DisplayType.SMALL
                        "video" -> if (channelType == TabBean.ChannelType.NEWS)
                            // A video inside the NEWS channel is shown as a BIG card, and in any
                            // other channel it is shown with the VIDEO layout.
                            BaseBean.DisplayType.BIG
                        else BaseBean.DisplayType.VIDEO
                        "smallvideo" -> BaseBean.DisplayType.SMALL_VIDEO
                        else -> BaseBean.DisplayType.NO
                    },
                    channelType = channelType,
                    newsTab = newsTab,
                    dislikeReasonList = data.dislikeReasons?.map { it.reason } ?: emptyList(),
                    duration = data.duration,
                    playCount = data.playCounts,
                    detailUrl = data.detailUrl,
                    images = images,
                    timestamp = System.currentTimeMillis(),
                    shareUrl = data.detailUrl.split("?")[0],
                    isVideo = type == "video",
                    isAd = false,
                    appId = appsid,
                    original = data
                )
            } else
                return null
        }

        /**
         * Data is a BaiduBaseBean too, so it can reach the companion converter, but it converts to
         * null there and is then filtered out.
         */
        @SuppressLint("ParcelCreator")
        @Keep
        @Parcelize
        data class Data(
            val id: String,
            val title: String,
            val images: List<String>? = emptyList(),
            @JsonAdapter(SourceTypeAdapterFactory::class)
            val source: String?,
            val thumbUrl: String?, val updateTime: Date?,
            val detailUrl: String,
            val clickDc: String?, val createTime: Date?,
            val showDc: String?,
            val readDc: String?,
            val vbUrl: String?,
            val reportUrl: String?,
            val verticalImage: Image?,
            val playCounts: Int = 0, val videoFormat: String?,
            val dislikeReasons: List<DislikeReason>?,
            val brief: String?,
            val duration: Int
        ) : BaiduBaseBean(), Parcelable {
            /**
             * It always returns null. Only Item turns a Data into a bean, and it does that by
             * reading the fields directly.
             */
            override fun toNewsBean(channelType: TabBean.ChannelType, newsTab: String, appsid: String): BaiduNewsBean? =
                    null

            /**
             * The url is read only for smallvideo covers, where its size segment is rewritten.
             */
            @Parcelize
            @Keep
            @SuppressLint("ParcelCreator")
            data class Image(val url: String) : Parcelable

            /**
             * Only the reason text is copied into the bean's dislikeReasonList, and the id is left
             * out.
             */
            @Parcelize
            @Keep
            @SuppressLint("ParcelCreator")
            data class DislikeReason(val id: String, val reason: String) : Parcelable
        }
    }

    companion object {
        /**
         * A null list yields an empty list. Elements whose conversion returns null are skipped,
         * and the rest keep their order.
         */
        fun toNewsBean(
            items: List<BaiduBaseBean>?,
            channelType: TabBean.ChannelType,
            newsTab: String,
            appsid: String
        ): List<BaiduNewsBean> {
            return items?.mapNotNull {
                it.toNewsBean(channelType, newsTab, appsid)
            } ?: emptyList()
        }
    }
}
