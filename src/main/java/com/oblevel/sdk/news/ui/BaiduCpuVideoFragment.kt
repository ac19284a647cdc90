/*
 * Shows a Baidu CpuAdView video feed for one tab, building the view only once the tab is visible
 * and attached to an activity. onCreate reads the arguments set by newInstance. onCreateView
 * inflates the layout, moves any view already built into it, and tries to build one.
 * setUserVisibleHint builds or resumes the view when shown, pauses it when hidden, and logs tab
 * changes. The view outlives the fragment's own view and is destroyed only in onDestroy.
 */
package com.oblevel.sdk.news.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.baidu.mobads.CpuAdView
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.AnalyticsUtil
import com.oblevel.sdk.news.utils.SdkAppInstance

class BaiduCpuVideoFragment : SubNewsFragment() {

    /**
     * Set from the arguments in onCreate; it supplies the channel number and the title used for
     * analytics.
     */
    private var mTabBean: TabBean? = null
    private lateinit var mType: String
    /**
     * Built at most once per fragment instance and kept across view recreation, so later lifecycle
     * calls reach the same view.
     */
    private var mCpuView: CpuAdView? = null

    companion object {
        fun newInstance(tabBean: TabBean, type: String): BaiduCpuVideoFragment {
            val fragment = BaiduCpuVideoFragment()
            val bundle = Bundle()
            bundle.putParcelable(ARGUMENT_TAB_BEAN, tabBean)
            bundle.putString(ARGUMENT_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mRootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTabBean = arguments?.getParcelable(ARGUMENT_TAB_BEAN)
        // Falls back to "news" when no type argument was passed.
        mType = arguments?.getString(ARGUMENT_TYPE) ?: "news"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.oblevel_sdk_fragment_baidu_cpu_video, container, false)
        // A view made again for this fragment takes over the video view built for the old one.
        mCpuView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            mRootView.findViewById<LinearLayout>(R.id.container).addView(it)
        }

        fetchCPUVideo()

        return mRootView
    }

    override fun onDestroy() {
        super.onDestroy()
        mCpuView?.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mCpuView?.onPause()
    }

    override fun onResume() {
        super.onResume()

        // If this tab is marked visible but its parent is missing or hidden, the mark is cleared.
        // Going through setUserVisibleHint also pauses the view and runs onTabChange.
        if ((parentFragment == null || !parentFragment!!.userVisibleHint) && userVisibleHint) {
            setUserVisibleHint(false)
        }

        // The video view resumes only when this tab and its parent are visible. Errors thrown by
        // resume are ignored.
        if (parentFragment?.userVisibleHint == true && userVisibleHint) {
            try {
                mCpuView?.onResume()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Called by the pager as tabs change. Showing builds the view if needed and resumes it,
     * ignoring resume errors. Hiding pauses it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            fetchCPUVideo()
            try {
                mCpuView?.onResume()
            } catch (e: Exception) {
            }
        } else {
            mCpuView?.onPause()
        }

        // Runs on every hint change, but onTabChange reports only while visible.
        onTabChange()
    }

    private fun onTabChange() {
        // Reports only when visible, attached, and the tab has a title.
        if (userVisibleHint && activity != null) {
            mTabBean?.title?.let {
                AnalyticsUtil.onTabChange(mType, it)
            }
        }
    }

    private fun fetchCPUVideo() {
        // Returns early while hidden, detached or already built, so a later visible call can try
        // again.
        if (!userVisibleHint || activity == null || mCpuView != null) {
            return
        }
        // Nothing is built until the SDK config with a Baidu app sid has loaded.
        val appId = SdkAppInstance.appViewModel.sdkConfigLiveData.value?.baiduNewsSdkConfig?.appSid ?: return

        // The channel must parse as an Int: "1022" gives 1022, while "abc" gives null and stops
        // here.
        val channel = mTabBean?.channel?.toIntOrNull() ?: return

        mCpuView = CpuAdView(requireContext(), appId, channel)

        mRootView.findViewById<LinearLayout>(R.id.container).addView(mCpuView)
    }
}
