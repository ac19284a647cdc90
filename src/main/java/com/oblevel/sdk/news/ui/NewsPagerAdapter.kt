/*
 * Pages news tabs: each TabBean in mDataList gets a SubNewsFragment that is cached in mFragments
 * with its saved state in mSavedState. setDataList replaces the tabs, reorders the cache to follow
 * them, and then notifies the pager. getItemPosition lets the pager drop fragments whose tab is
 * gone. Local-channel tabs are titled with the city when one is known.
 */
package com.oblevel.sdk.news.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.view.FragmentStatePagerAdapter

class NewsPagerAdapter(fm: FragmentManager, var mDataList: List<TabBean>,
                       private val mType: String, private val mCity: String?) : FragmentStatePagerAdapter(fm) {
    /**
     * Rebuilds the fragment and state lists in the order of mDataList by matching each fragment's
     * tabBean to a tab with ==. Tabs with no fragment get null, and fragments of removed tabs are
     * dropped. For example, old tabs [A, B] and new tabs [B, C] give [fragB, null]. mSavedState is
     * padded with nulls so index i can be read.
     */
    private fun sortList() {
        val list = arrayListOf<Fragment?>()
        val listOfStateList = arrayListOf<Fragment.SavedState?>()
        for (dataListIndex in mDataList.indices) {
            for (i in mFragments.indices) {
                if ((mFragments[i] as SubNewsFragment?)?.tabBean == mDataList[dataListIndex]) {
                    while (list.size <= dataListIndex || list.size <= i) {
                        list.add(null)
                    }
                    while (listOfStateList.size <= dataListIndex || listOfStateList.size <= i) {
                        listOfStateList.add(null)
                    }
                    list[dataListIndex] = mFragments[i]
                    while (mSavedState.size <= dataListIndex || mSavedState.size <= i) {
                        mSavedState.add(null)
                    }
                    listOfStateList[dataListIndex] = mSavedState[i]
                    break
                }
            }
        }

        mFragments = list
        mSavedState = listOfStateList
    }

    override fun getCount(): Int = mDataList.size

    /**
     * A missing or null slot builds a new fragment after storing the index as the tab's position.
     * Otherwise the cached fragment is returned.
     */
    override fun getItem(index: Int): Fragment = if (mFragments.size <= index || mFragments.size > index && mFragments[index] == null) {
        mDataList[index].position = index
        SubNewsFragment.newInstance(mDataList[index], mType, mCity)
    } else {
        mFragments[index]
    }

    /**
     * Fragments dropped by sortList report POSITION_NONE so the pager removes them. Kept fragments
     * report their new index.
     */
    override fun getItemPosition(obj: Any): Int {
        val position = mFragments.indexOf(obj as SubNewsFragment)
        return if (position == -1) {
            PagerAdapter.POSITION_NONE
        } else {
            position
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (mDataList[position].isLocalChannel) {
            // Uses the city given to the adapter first, then the located city, and falls back to
            // the tab title when both are null or blank.
            val city = mCity ?: SdkAppInstance.appViewModel.locationInfo.value?.city
            if (city.isNullOrBlank()) {
                mDataList[position].title
            } else {
                city
            }
        } else {
            mDataList[position].title
        }
    }

    /**
     * sortList must run before notifyDataSetChanged so getItemPosition sees the new order.
     */
    fun setDataList(dataList: List<TabBean>) {
        mDataList = dataList
        sortList()
        notifyDataSetChanged()
    }
}
