/*
 * Base type for the pager's per-tab fragments. newInstance picks a subclass from the tab's news
 * source and channel type. The open members give defaults, with no tab and nothing to refresh,
 * click or scroll, reporting already at top, for subclasses to override.
 */
package com.oblevel.sdk.news.ui

import androidx.fragment.app.Fragment
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean

/**
 * 子频道 Fragment
 */
open class SubNewsFragment : Fragment() {

    companion object {
        const val ARGUMENT_TAB_BEAN = "tabBean"
        const val ARGUMENT_TYPE = "type"
        const val ARGUMENT_CITY = "city"

        /**
         * Bytedance DSP tabs and Baidu CPU small-video tabs get their own fragments. All other
         * tabs, the only case that receives the city, get CommonSubNewsFragment.
         */
        fun newInstance(tabBean: TabBean, type: String, city: String?): SubNewsFragment {
            return if (tabBean.newsSource == NewsBean.NewsSource.BYTEDANCE_DSP) {
                BytedanceDspSubNewsFragment.newInstance(tabBean, type)
            } else if (tabBean.newsSource == NewsBean.NewsSource.BAIDU_CPU && tabBean.channelType == TabBean.ChannelType.SMALL_VIDEO) {
                BaiduCpuVideoFragment.newInstance(tabBean, type)
            } else {
                CommonSubNewsFragment.newInstance(tabBean, type, city)
            }
        }
    }

    /**
     * Null unless overridden; NewsPagerAdapter.sortList uses it to match fragments to tabs.
     */
    open val tabBean: TabBean?
        get() = null

    open fun refreshData() {

    }

    open fun emulateClick(position: Int) {

    }

    open fun scrollToTop(smooth: Boolean = false) {

    }

    open val isScrollTop: Boolean
        get() = true
}
