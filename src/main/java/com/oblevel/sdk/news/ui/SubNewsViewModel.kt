/*
 * Holds the state of one news tab. It starts page loads through NewsListLoader, fetches native ads
 * from the tab's configured ad source, and splices those ads into the page already shown. A
 * PROCESSING status in mLoadStatus stops a second page load from starting, and mLoadingAd does the
 * same for ad fetches. getAdList reads the current mNewsInfo on the main thread, inserts pooled
 * ads at the slots given by mTabChannelConfig.positionList from startPosition on, and posts a new
 * NewsInfo with the insert positions. mAdList keeps fetched ads across calls and drops only those
 * that were placed.
 */
package com.oblevel.sdk.news.ui

import android.app.Activity
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.bean.AdBean
import com.oblevel.sdk.news.data.bean.AdroiAdBaseBean
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.CustomBaseBean
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.model.baidu.BAIDU_CUSTOM_CHANNEL_UNIVERSAL
import com.oblevel.sdk.news.data.model.bytedance.BYTEDANCE_CHANNEL_RECOMMEND
import com.oblevel.sdk.news.data.model.oblevel.ReportResult
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest
import com.oblevel.sdk.news.provider.CustomProvider
import com.oblevel.sdk.news.utils.AnalyticsUtil
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.utils.Utils
import java.util.Collections
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SubNewsViewModel(val customProvider: CustomProvider?) : ViewModel(),
    CoroutineScope {

    /**
     * This is a plain Job, so an uncaught failure in any launched coroutine cancels it, and
     * coroutines launched afterwards in this scope don't run.
     */
    private val job = Job()
    /**
     * The work runs on IO, so LiveData is updated from it with postValue. Cancelling job in
     * onCleared stops pending loads.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    /**
     * getAdList returns at once while this is null.
     */
    var mTabBean: TabBean? = null
    var mCity: String? = null

    /**
     * Supplies nativeAdConfig (ad source and slot) and the positionList slot pattern that both
     * sortNewsAndAd and getAdList follow.
     */
    var mTabChannelConfig: SdkConfig.TabChannelConfig? = null
    /**
     * While this holds PROCESSING, getNewsList does nothing, until another status replaces it.
     */
    val mLoadStatus = MutableLiveData<LoadStatusInfo>()
    /**
     * The page being shown. startPosition marks where the newest rows begin, and getAdList counts
     * its slots from there.
     */
    val mNewsInfo = MutableLiveData<NewsInfo>()
    /**
     * A pool of ads that were fetched but not yet placed. It is changed from IO coroutines, and
     * the compound adds and removes also lock on the list itself.
     */
    val mAdList = Collections.synchronizedList(mutableListOf<BaseBean>())
    var pageIndex: Int = 1
    val mUselessAdList = Collections.synchronizedList(mutableListOf<AdBean>())

    /**
     * Set to true when getAdList starts and reset on every exit path of its coroutine, so a call
     * made while a fetch runs is dropped. It is volatile so a reset made on an IO thread is seen
     * by the thread that calls next.
     */
    @Volatile
    var mLoadingAd = false

    /**
     * Loads the first page (isInit = true).
     */
    fun init(activity: Activity) {
        getNewsList(activity, true)
    }

    /**
     * Loads the following page (isInit = false).
     */
    fun loadMore(activity: Activity) {
        getNewsList(activity, false)
    }

    /**
     * The lock together with the PROCESSING check makes check-then-set atomic among callers. The
     * page itself is built by NewsListLoader on the IO scope.
     */
    @Synchronized
    private fun getNewsList(activity: Activity, isInit: Boolean = true) {
        SdkLogger.info("isInit:${isInit};mLoadStatus:${mLoadStatus.value}")
        if (mLoadStatus.value?.status == LoadStatus.PROCESSING) {
            return
        }
        // Set at once on the main thread, where loads are asked for, so a call right after this
        // one already sees it.
        mLoadStatus.value = LoadStatusInfo(LoadStatus.PROCESSING, 0)

        val tabBean = mTabBean ?: return

        // The loader asks the tab's own source for the page.
        launch {
            with(NewsListLoader(this@SubNewsViewModel, tabBean, activity, isInit)) { load() }
        }
    }

    /**
     * Takes the row at position out of the list, and the list is drawn again.
     */
    fun removeAt(position: Int) {
        // Builds a new filtered list, so observers receive a new value with startPosition 0.
        // Having no page or an out-of-range position is ignored. It uses setValue, so it must run
        // on the main thread.
        val list = mNewsInfo.value?.list ?: return
        if (position in list.indices) {
            mNewsInfo.value = NewsInfo(list.filterIndexed { index, _ -> index != position }, 0)
        }
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    /**
     * Does nothing in review mode, while another ad fetch runs, or without a tab. A nativeAdCount
     * of 0 skips fetching but still tries to place ads already in the pool.
     */
    fun getAdList(
        activity: Activity,
        nativeAdCount: Int = 0,
        newsTab: String,
        customList: List<CustomBaseBean>?
    ) {
        if (SdkAppInstance.isReview) {
            return
        }
        if (mLoadingAd) {
            return
        }
        mLoadingAd = true
        val tabBean = mTabBean ?: run {
            mLoadingAd = false
            return
        }

        launch {
            try {
                val fdCount = Utils.getFdCount()
                SdkLogger.info("fdCount:$fdCount")
                // Skip loading ads while too many file descriptors are open
                if (fdCount > 750) {
                    mLoadingAd = false
                    return@launch
                }
                val config = mTabChannelConfig?.nativeAdConfig

                SdkLogger.info("nativeAdConfig:$config")
                // Small-video tabs never get ads inserted.
                if (tabBean.channelType == TabBean.ChannelType.SMALL_VIDEO) {
                    mLoadingAd = false
                    return@launch
                }

                if (config == null) {
                    mLoadingAd = false
                    return@launch
                }

                val slot = config.extend?.slot ?: run {
                    mLoadingAd = false
                    return@launch
                }

                SdkLogger.info("getAdList:nativeAdCount:$nativeAdCount")

                // Reports the request before the fetch and its outcome after it. Sources other
                // than the two handled ones give an empty list.
                if (nativeAdCount > 0) {
                    doAdRequestReport(slot, config.source, null, nativeAdCount, newsTab)
                    val adList = when (config.source) {
                        AdBean.AdSource.ADROI.value -> {
                            getAdroiAdList(activity, tabBean.channelType, tabBean.title, slot, nativeAdCount)
                        }
                        AdBean.AdSource.BYTEDANCE.value -> {
                            getBytedanceAdList(activity, tabBean.channelType, tabBean.title, slot, nativeAdCount)
                        }
                        else -> {
                            emptyList()
                        }
                    }
                    SdkLogger.info("adList.size:${adList.size}")

                    // subSource is taken only from the first ad, and only when that ad is an
                    // AdroiAdBaseBean. The result is SUCCESS if at least one ad came back.
                    doAdRequestReport(
                        slot,
                        config.source,
                        if (adList.isNotEmpty()) (adList[0] as? AdroiAdBaseBean)?.nativeAdsResponse?.adSource?.name else null,
                        adList.size,
                        newsTab,
                        if (adList.isNotEmpty()) ReportResult.SUCCESS else ReportResult.FAIL
                    )
                    // New ads go after any leftovers from earlier calls, so the leftovers are
                    // placed first.
                    synchronized(mAdList) {
                        mAdList.addAll(adList)
                    }
                }
                // Read on the main thread, after the page that the loader posted just before this
                // call has been applied.
                val newsInfo = withContext(Dispatchers.Main) { mNewsInfo.value }
                if ((newsInfo?.list.isNullOrEmpty()) || mAdList.size <= 0) {
                    mLoadingAd = false
                    return@launch
                }

                val startPosition = newsInfo?.startPosition ?: 0

                // A copy of the page, so inserting ads does not change the list that is already
                // posted.
                val resultAdList = mutableListOf<BaseBean>()
                resultAdList.addAll(newsInfo?.list ?: emptyList())
                //构建广告位置List
                val positionList = mTabChannelConfig?.positionList ?: run {
                    mLoadingAd = false
                    return@launch
                }
                val insertPositions = ArrayList<Int>()
                val placedAds = ArrayList<BaseBean>()
                var index = 0
                var newsAdIndex = 0
                var firstInsertAdPosition = -1

                // Slot i maps to row startPosition + i. The loop stops at the first slot past the
                // end of the list or once the pool is used up. For example, with startPosition 10,
                // slots [0,1,2], 20 rows, 2 pooled ads and no custom items: i=0 places nothing,
                // i=1 puts an ad at 11 if row 11 is a non-ad NewsBean, and i=2 puts the second ad
                // at 12, giving positions [11,12].
                for (i in positionList.indices) {
                    val targetIndex = i + startPosition
                    if (targetIndex < resultAdList.size && index < mAdList.size) {
                        when (positionList[i]) {
                            0 -> {
                                // Ignore
                            }
                            1 -> {
                                // newsAdIndex grows with every slot, so this row is the one at
                                // targetIndex. A type 1 slot is filled only over a news row that
                                // is not already an ad. Otherwise it is skipped and keeps its pool
                                // ad for the next slot.
                                if (resultAdList[newsAdIndex + startPosition] is NewsBean && !(resultAdList[newsAdIndex + startPosition] as NewsBean).isAd) {
                                    val ad = mAdList[index]
                                    // Custom items positioned before slot i push the insertion
                                    // down by that many rows.
                                    val customCount = customList?.count { it.position < i } ?: 0
                                    resultAdList.add(targetIndex + customCount, ad)
                                    if (firstInsertAdPosition == -1) {
                                        firstInsertAdPosition = targetIndex
                                    }
                                    insertPositions.add(targetIndex)
                                    placedAds.add(ad)
                                    index++
                                }

                            }
                            2 -> {
                                val ad = mAdList[index]
                                // For example, with custom positions [0,3] and i=2: customCount is
                                // 1, then insetCount counts positions ≤ 3, which gives 2, so the
                                // ad goes to targetIndex + 2.
                                val customCount = customList?.count { it.position < i } ?: 0
                                val insetCount = customList?.count { it.position <= (i + customCount) } ?: 0
                                resultAdList.add(targetIndex + insetCount, ad)
                                if (firstInsertAdPosition == -1) {
                                    firstInsertAdPosition = targetIndex
                                }
                                insertPositions.add(targetIndex)
                                placedAds.add(ad)
                                index++
                            }
                        }
                        newsAdIndex++
                    } else {
                        break
                    }
                }

                // Only placed ads leave the pool, and the rest wait for the next call.
                placedAds.toList().let {
                    synchronized(mAdList) {
                        mAdList.removeAll(it)
                    }
                }
                // isAddAd is true and addPositions holds the slot indexes before the custom
                // offsets. startPosition becomes the first insert slot, or 0 if none was filled.
                mNewsInfo.postValue(
                    NewsInfo(
                        resultAdList,
                        if (firstInsertAdPosition == -1) 0 else firstInsertAdPosition,
                        true,
                        insertPositions
                    )
                )
                mLoadingAd = false

            } catch (t: Throwable) {
                mLoadingAd = false
            }

        }
    }

    /**
     * Wraps the count, slot and sources as a NATIVE_AD Adver and hands it with the tab name to
     * AnalyticsUtil. The first report in getAdList passes no result.
     */
    private fun doAdRequestReport(
        slotId: String,
        adSource: String,
        subSource: String? = null,
        count: Int,
        newsTab: String,
        result: ReportResult? = null
    ) {
        val adver = OblevelAdActionRequest.Adver(
            count,
            slot = slotId,
            source = adSource,
            subSource = subSource,
            type = OblevelAdActionRequest.Type.NATIVE_AD
        )
        AnalyticsUtil.doAdRequestReport(adver, newsTab, result)
    }

    /**
     * Interleaves the feed by positionList. A 0 slot takes the next news item, a 1 slot takes the
     * next feed ad, and a 2 slot or an unfilled 1 slot adds to the returned count of native-ad
     * slots. An empty newsList with a 0 slot throws, which NewsListLoader reports as a failed load.
     */
    fun sortNewsAndAd(
        newsList: List<BaseBean>,
        adList: List<BaseBean>?
    ): Pair<List<BaseBean>, Int> {
        // Without a positionList, newsList is returned unchanged with a count of 0. The loop ends
        // as soon as the last news item is used, even if slots remain. For example, slots
        // [0,1,0,2,0] with 2 news items and no ads give [n0,n1] and a count of 1.
        mTabChannelConfig?.positionList?.let { list ->
            val result = ArrayList<BaseBean>()
            var newsIndex = 0
            var adIndex = 0
            var nativeAdSlotCount = 0

            for (i in list.indices) {
                if (list[i] == 0) {
                    result.add(newsList[newsIndex])
                    newsIndex++

                    if (newsIndex == newsList.size) {
                        break
                    }
                } else {
                    if (list[i] == 1) {
                        if (adList != null && adIndex < adList.size) {
                            result.add(adList[adIndex])
                            adIndex++
                        } else {
                            // No ad left for this slot: count it like a type 2 slot
                            nativeAdSlotCount++
                        }
                    } else if (list[i] == 2) {
                        nativeAdSlotCount++
                    }
                }
            }
            // Ads that no slot took are appended after everything else.
            adList?.let { list ->
                if (adIndex < list.size) {
                    result.addAll(list.subList(adIndex, list.size))
                }
            }
            return@sortNewsAndAd Pair(result, nativeAdSlotCount)
        }
        return Pair(newsList, 0)
    }

    /**
     * Like the other get* wrappers, this runs its fetch call on Dispatchers.IO.
     */
    private suspend fun getAdroiAdList(
        activity: Activity,
        channelType: TabBean.ChannelType,
        newsTab: String,
        slotId: String,
        count: Int
    ): List<BaseBean> {
        return withContext(Dispatchers.IO) {
            fetchAdroiAdList(activity, slotId, count, channelType, newsTab)
        }
    }

    suspend fun getBaiduCpuList(
        activity: Activity,
        channel: String = "1022",
        channelType: TabBean.ChannelType,
        newsTab: String,
        city: String? = null,
        pageIndex: Int,
        count: Int
    ): Triple<List<BaseBean>, List<BaseBean>?, Boolean>? {
        // A null city is passed on as an empty string.
        return withContext(Dispatchers.IO) {
            fetchBaiduCpuList(activity, channel, channelType, newsTab, city ?: "", pageIndex, count)
        }
    }

    suspend fun getBaiduNewsList(
        channel: String = BAIDU_CUSTOM_CHANNEL_UNIVERSAL,
        channelType: TabBean.ChannelType,
        newsTab: String,
        city: String? = null,
        pageIndex: Int,
        newsCount: Int,
        adCount: Int
    ): Triple<List<BaseBean>, List<BaseBean>?, Boolean>? {
        return withContext(Dispatchers.IO) {
            fetchBaiduNewsList(channel, channelType, newsTab, city ?: "", pageIndex, newsCount, adCount)
        }
    }

    private suspend fun getBytedanceAdList(
        activity: Activity,
        channelType: TabBean.ChannelType,
        newsTab: String,
        slotId: String,
        count: Int
    ): List<BaseBean> {
        return withContext(Dispatchers.IO) {
            fetchBytedanceAdList(activity, slotId, count, channelType, newsTab)
        }
    }

    suspend fun getBytedanceNewsList(
        channel: String = BYTEDANCE_CHANNEL_RECOMMEND,
        channelType: TabBean.ChannelType,
        newsTab: String,
        city: String? = null
    ): Triple<List<BaseBean>, List<BaseBean>?, Boolean>? {
        return withContext(Dispatchers.IO) {
            fetchBytedanceNewsList(channel, channelType, newsTab, city ?: "")
        }
    }

    data class LoadStatusInfo(
        val status: LoadStatus,
        val size: Int,
        val hasMore: Boolean = true
    )

    @Keep
    data class NewsInfo(
        val list: List<BaseBean>,
        val startPosition: Int,
        val isAddAd: Boolean = false,
        val addPositions: List<Int> = emptyList()
    )

    enum class LoadStatus {
        PROCESSING,

        REFRESH_NO_MORE,
        REFRESH_FAILED,
        REFRESH_SUCCESS,

        LOAD_MORE_NO_MORE,
        LOAD_MORE_FAILED,
        LOAD_MORE_SUCCESS
    }


    /**
     * Returns a SubNewsViewModel built with the given provider for whatever modelClass is asked
     * for.
     */
    class ViewModeFactory(private val customProvider: CustomProvider?) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SubNewsViewModel(customProvider) as T
        }
    }
}
