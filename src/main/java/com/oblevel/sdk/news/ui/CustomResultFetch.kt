package com.oblevel.sdk.news.ui

import com.oblevel.sdk.news.data.bean.TabBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 自定义混排数据（在主线程调用 provider，未设置 provider 时返回 null）。*/
internal suspend fun fetchCustomResult(
    viewModel: SubNewsViewModel,
    tabBean: TabBean,
    isInti: Boolean,
): Triple<MutableList<Any?>?, Nothing?, Any?>? = withContext(Dispatchers.Main) {
    // Null when customProvider is unset; otherwise getCustomList always runs on the main thread.
    viewModel.customProvider?.getCustomList(tabBean, isInti)
}
