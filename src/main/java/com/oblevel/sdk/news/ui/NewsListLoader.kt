/*
 * Loads one page of a tab's news list and publishes it through the view model. It reports the
 * request, fetches news and self-ads at the same time, drops filtered items, and merges ads and
 * custom items into the page. It then posts the list and a load status. A refresh (isInit)
 * replaces the list and moves the old list's ads to mUselessAdList, while a load-more puts the
 * existing list in front. Every outcome except cancellation ends with a posted status and a
 * customProvider callback.
 */
package com.oblevel.sdk.news.ui

import android.app.Activity

import com.oblevel.sdk.news.data.bean.AdBean
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.BytedanceNewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.model.oblevel.ReportResult
import com.oblevel.sdk.news.utils.AnalyticsUtil

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.supervisorScope

/**
 * isInit is true for a refresh that replaces the list and false for a load-more that adds to it.
 */
internal class NewsListLoader(
    val viewModel: SubNewsViewModel,
    val tabBean: TabBean,
    val activity: Activity,
    val isInit: Boolean
) {

    suspend fun CoroutineScope.load() {
        try {
            // Without a channel config the page gets 10 slots and no ad locations.
            val perCount = viewModel.mTabChannelConfig?.perCount ?: 10

            val adspaceNativeList = viewModel.mTabChannelConfig?.nativeAdConfig?.location
            val selfAdList = viewModel.mTabChannelConfig?.selfAdConfig?.location

            val adsNativeSize = adspaceNativeList?.size ?: 0
            val selfAdSize = selfAdList?.size ?: 0

            // Each configured ad location takes one slot from news. For example, perCount 10 with
            // 2 native and 1 self-ad locations requests 7 news. More locations than perCount make
            // this zero or negative.
            val newsCount = perCount - adsNativeSize - selfAdSize

            //请求上报
            AnalyticsUtil.doRequestReport(tabBean.newsSource, newsCount, selfAdSize, tabBean.title)
            // The news request and the self-ad request run at the same time; an exception from
            // either await lands in the catch below as a failed load. The supervisor scope keeps
            // such an exception from cancelling the view model's scope, which later loads run in.
            val (newsResult, customList) = supervisorScope {
                val deferredNewsResult = async { NewsResultLoader(this@NewsListLoader, newsCount, selfAdSize).load() }
                val deferredSelfAdResult = async { loadCustomResult(this@NewsListLoader) }

                Pair(deferredNewsResult.await(), deferredSelfAdResult.await())
            }

            // A null result, such as a source that NewsResultLoader does not handle, is reported
            // as a failed request and a failed load.
            if (newsResult == null) {
                AnalyticsUtil.doRequestReport(tabBean.newsSource, 0, 0, tabBean.title, ReportResult.FAIL)
                viewModel.mLoadStatus.postValue(
                    SubNewsViewModel.LoadStatusInfo(
                        if (isInit) {
                            SubNewsViewModel.LoadStatus.REFRESH_FAILED
                        } else {
                            SubNewsViewModel.LoadStatus.LOAD_MORE_FAILED
                        },
                        0
                    )
                )
                viewModel.customProvider?.loadResult(false, tabBean, isInit)
                return
            }


            val newsList = ArrayList<BaseBean>()

            newsResult.first.forEach {
                //移除字节跳动的精彩小视频
                if (it is BytedanceNewsBean && it.title == "精彩小视频") {
                } else {
                    newsList.add(it)
                }
            }
            val ads = newsResult.second
            val hasMore = newsResult.third

            // If nothing is left after filtering, a refresh reposts the current list with offset 0
            // and fails. A load-more reports that there are no more pages.
            if (newsList.isEmpty()) {
                AnalyticsUtil.doRequestReport(tabBean.newsSource, 0, 0, tabBean.title, ReportResult.FAIL)

                if (isInit) {
                    viewModel.mNewsInfo.postValue(
                        SubNewsViewModel.NewsInfo(
                            viewModel.mNewsInfo.value?.list ?: emptyList(),
                            0
                        )
                    )
                }

                viewModel.mLoadStatus.postValue(
                    SubNewsViewModel.LoadStatusInfo(
                        if (isInit) {
                            SubNewsViewModel.LoadStatus.REFRESH_FAILED
                        } else {
                            SubNewsViewModel.LoadStatus.LOAD_MORE_NO_MORE
                        },
                        0
                    )
                )
                viewModel.customProvider?.loadResult(false, tabBean, isInit)
                return
            }

            // The page index advances only after a non-empty page, so failed or empty loads retry
            // the same page.
            viewModel.pageIndex++

            AnalyticsUtil.doRequestReport(tabBean.newsSource, newsList.size, ads?.size, tabBean.title, ReportResult.SUCCESS)

            //构建列表
            val sortAdResult = viewModel.sortNewsAndAd(newsList, ads)

            // This list must be mutable because custom items are inserted into it and, on
            // load-more, the previous list is put in front of it.
            val tempData = sortAdResult.first.toMutableList()
            // Inserting in ascending position keeps earlier inserts from moving later targets; a
            // position past the current size, as on a short last page, goes at the end.
            customList?.sortedBy {
                it.position
            }?.forEach {
                tempData.add(minOf(it.position, tempData.size), it)
            }

            // Taken before the previous list is prepended, so it counts only this page's items.
            val totalSize = tempData.size

            // The count from sortNewsAndAd, minus the ads already held in mAdList, is the number
            // getAdList is asked to load below.
            val loadAdCount = sortAdResult.second - viewModel.mAdList.size

            val preListSize: Int
            if (!isInit) {
                //列表添加到头部
                val preList = viewModel.mNewsInfo.value?.list ?: emptyList()
                // The offset tells observers where the new items start. For example, 20 old items
                // plus 8 new ones post a 28-item list with offset 20.
                preListSize = preList.size
                tempData.addAll(0, preList)
            } else {
                preListSize = 0
                //下拉刷新时把旧列表中的广告加入无用广告列表
                viewModel.mNewsInfo.value?.list?.forEach {
                    if (it is AdBean) {
                        // Each add locks the list itself, so it cannot interleave with other code
                        // that synchronizes on the same list.
                        synchronized(viewModel.mUselessAdList) {
                            viewModel.mUselessAdList.add(it)
                        }
                    }
                }
            }

            // postValue lets this run off the main thread.
            viewModel.mNewsInfo.postValue(SubNewsViewModel.NewsInfo(tempData, preListSize))

            viewModel.mLoadStatus.postValue(
                SubNewsViewModel.LoadStatusInfo(
                    if (isInit) {
                        SubNewsViewModel.LoadStatus.REFRESH_SUCCESS
                    } else SubNewsViewModel.LoadStatus.LOAD_MORE_SUCCESS,
                    totalSize, hasMore
                )
            )
            viewModel.customProvider?.loadResult(true, tabBean, isInit)

            // Ads are requested only after the list is posted, and only while the coroutine is
            // still active.
            if (isActive) {
                viewModel.getAdList(activity, loadAdCount, tabBean.title, customList)
            }
        } catch (e: CancellationException) {
            // A cancelled load stops here and reports nothing.
            throw e
        } catch (ignore: Throwable) {
            // Unlike the null and empty branches, this path sends no failure report to
            // AnalyticsUtil.
            viewModel.mLoadStatus.postValue(
                SubNewsViewModel.LoadStatusInfo(
                    if (isInit) {
                        SubNewsViewModel.LoadStatus.REFRESH_FAILED
                    } else {
                        SubNewsViewModel.LoadStatus.LOAD_MORE_FAILED
                    },
                    0
                )
            )
            viewModel.customProvider?.loadResult(false, tabBean, isInit)
        }
    }
}
