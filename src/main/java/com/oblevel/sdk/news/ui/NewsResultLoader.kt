/*
 * Picks the view-model fetch that matches the tab's news source and passes it the tab's channel
 * data, the city and the paging values. NewsListLoader calls this once per page load.
 */
package com.oblevel.sdk.news.ui

import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.NewsBean.NewsSource

internal class NewsResultLoader(private val listLoader: NewsListLoader, private val newsCount: Int, private val selfAdCount: Int) {

    /**
     * Returns news, ads and whether more pages follow; null for any other source.
     */
    suspend fun load(): Triple<List<BaseBean>, List<BaseBean>?, Boolean>? {
        val vm = listLoader.viewModel
        val tabBean = listLoader.tabBean
        return when (tabBean.newsSource) {
            NewsSource.BAIDU -> {
                vm.getBaiduNewsList(
                    tabBean.channel, tabBean.channelType, tabBean.title, vm.mCity,
                    vm.pageIndex, newsCount, selfAdCount
                )
            }
            // The Bytedance request takes no page index and no counts.
            NewsSource.BYTEDANCE -> {
                vm.getBytedanceNewsList(tabBean.channel, tabBean.channelType, tabBean.title, vm.mCity)
            }
            NewsSource.BAIDU_CPU -> {
                // Baidu CPU gets one combined count of news and self-ad slots. For example, 7 news
                // and 1 self-ad request 8.
                vm.getBaiduCpuList(
                    listLoader.activity, tabBean.channel, tabBean.channelType,
                    tabBean.title, "", vm.pageIndex, newsCount + selfAdCount
                )
            }
            else -> null
        }
    }
}
