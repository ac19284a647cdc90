/*
 * Wraps one raw BytedanceItem as a parcelable news bean and turns user interactions on it into
 * reports sent through BytedanceDataSource. Each handler launches a coroutine on the IO dispatcher
 * in GlobalScope, so the caller returns before the report runs. A report is skipped when the
 * item's category is null. Click, show and stay call the base handler first, while dislike, read
 * and share do not.
 */
package com.oblevel.sdk.news.data.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.oblevel.sdk.news.data.BytedanceDataSource
import com.oblevel.sdk.news.data.model.bytedance.BytedanceItem
import com.oblevel.sdk.news.ui.share.ShareType
import com.oblevel.sdk.news.utils.Utils
import kotlinx.android.parcel.Parcelize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Every constructor property except original is passed straight to NewsBean; original keeps the
 * raw item whose category, group_id and other fields the handlers read.
 */
@Parcelize
@Keep
data class BytedanceNewsBean(
    override val id: String,
    override val title: String,
    override val abstract: String,
    override val source: String,
    override val newsSource: NewsBean.NewsSource,
    override val displayType: BaseBean.DisplayType,
    override val newsTab: String,
    override val channelType: TabBean.ChannelType,
    override val dislikeReasonList: List<String>,
    override val duration: Int = 0,
    override val playCount: Int = 0,
    override val detailUrl: String,
    override val images: List<String>,
    override val timestamp: Long,
    override val shareUrl: String,
    override val appId: String,
    override val isVideo: Boolean = false,
    override val isAd: Boolean = false,
    val original: BytedanceItem
) : NewsBean(
    id,
    title,
    abstract,
    source,
    newsSource,
    displayType,
    channelType,
    newsTab,
    dislikeReasonList,
    duration,
    playCount,
    detailUrl,
    images,
    timestamp,
    shareUrl,
    appId,
    isVideo,
    isAd,
), Parcelable {
    override fun onClick() {
        super.onClick()
        GlobalScope.launch(Dispatchers.IO) {
            original.category?.let {
                BytedanceDataSource.doClickReport(it, original.group_id)
            }
        }
    }

    /**
     * indexList holds positions into original.filter_words, and each position is mapped to that
     * word's id.
     */
    override fun onDislike(indexList: List<Int>) {
        GlobalScope.launch(Dispatchers.IO) {
            // Any Throwable thrown inside this block is caught and dropped, so a failed dislike
            // report never reaches the caller.
            try {
                val category = original.category
                val itemId = original.item_id
                val filterWords = original.filter_words

                // No report is sent unless category, item_id and filter_words are all present.
                if (category != null && itemId != null && filterWords != null) {
                    val filterWordIds = mutableListOf<String>()
                    indexList.forEach { index ->
                        if (index < filterWords.size) {
                            filterWordIds.add(filterWords[index].id)
                        }
                    }

                    // The timestamp is read from Utils.timestamp at the moment the report is
                    // built.
                    BytedanceDataSource.doDislikeReport(
                        category,
                        1,
                        original.group_id,
                        itemId,
                        filterWordIds.toList(),
                        Utils.timestamp,
                        original.ad_id
                    )
                }
            } catch (error: Throwable) {
            }
        }
    }

    override fun onRead(percent: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            original.category?.let {
                BytedanceDataSource.doReadReport(it, original.group_id, percent)
            }
        }
    }

    override fun onShare(shareType: ShareType) {
        GlobalScope.launch(Dispatchers.IO) {
            original.category?.let {
                // Each known ShareType is mapped to a fixed channel string, and any other type is
                // reported as "system".
                BytedanceDataSource.doShareReport(it, original.group_id, when (shareType) {
                    ShareType.WX -> "weixin"
                    ShareType.WX_CIRCLE -> "weixin_moments"
                    ShareType.QZONE -> "qzone"
                    ShareType.QQ -> "qq"
                    else -> "system"
                })
            }
        }
    }

    override fun onShow() {
        // The flag is checked and set on the calling thread before launching, so while showed is
        // true neither super.onShow nor the show report runs again.
        if (showed) return
        showed = true
        super.onShow()

        GlobalScope.launch(Dispatchers.IO) {
            original.category?.let {
                BytedanceDataSource.doShowReport(it, original.group_id)
            }
        }
    }

    override fun onStay(stayTime: Long) {
        // The same stayTime value is passed to both the base handler and the stay report.
        super.onStay(stayTime)
        GlobalScope.launch(Dispatchers.IO) {
            original.category?.let {
                BytedanceDataSource.doStayReport(it, original.group_id, stayTime)
            }
        }
    }
}
