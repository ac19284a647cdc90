package com.oblevel.sdk.news.ui

import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.bean.CustomBaseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 自定义混排数据（在主线程调用 provider，未设置 provider 时返回 null）。*/
internal suspend fun fetchCustomResult(
    viewModel: SubNewsViewModel,
    tabBean: TabBean,
    isInit: Boolean,
): List<CustomBaseBean>? = withContext(Dispatchers.Main) {
    // Null when customProvider is unset; otherwise getCustomList always runs on the main thread.
    viewModel.customProvider?.getCustomList(tabBean, isInit)
}

/** The host's items for the loader's page, or null when there is no provider. */
internal suspend fun loadCustomResult(loader: NewsListLoader): List<CustomBaseBean>? =
    fetchCustomResult(loader.viewModel, loader.tabBean, loader.isInit)
