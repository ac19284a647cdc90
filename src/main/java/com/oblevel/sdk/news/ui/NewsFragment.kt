/*
 * Shows the tabs of one configuration type over a pager, driven by the SDK-wide view model. Each
 * change to the config live data does one of three things: it fills the pager on success, shows a
 * retry hint on failure, or shows a loading hint in any other status. The pager adapter is made on
 * the first successful config. Later configs only replace its tab list. Location changes redraw
 * the adapter. The type and the status-bar padding come from the arguments that newInstance sets,
 * read in onCreate and onCreateView.
 */
package com.oblevel.sdk.news.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.oblevel.sdk.news.OblevelNewsSdk
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.provider.CustomProvider
import com.oblevel.sdk.news.ui.channel.EditChannelActivity
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.view.HintView

/**
 * The news screen: the configured tabs of one type over a pager of their feeds.
 */
class NewsFragment : Fragment() {
    /** The host's own items for the feeds, if it has any. */
    var mCustomProvider: CustomProvider? = null

    /**
     * Read from the arguments in onCreate, with "news" when none is given. It selects the tab list
     * from SdkConfig and is passed on to the channel editor.
     */
    private lateinit var mType: String
    /**
     * Read from the "city" argument and handed to the pager adapter; null when that argument is
     * absent.
     */
    private var mCity: String? = null
    private var mAdapter: NewsPagerAdapter? = null
    private lateinit var mViewPager: ViewPager
    private lateinit var mHintView: HintView

    companion object {
        /**
         * type picks the tab configuration; with padStatusBar the screen keeps clear of a
         * transparent status bar.
         */
        @JvmStatic
        fun newInstance(type: String, padStatusBar: Boolean): NewsFragment = NewsFragment().apply {
            arguments = Bundle().apply {
                putString("type", type)
                putBoolean("padStatusBar", padStatusBar)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mType = arguments?.getString("type") ?: "news"
        mCity = arguments?.getString("city")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.oblevel_sdk_fragment_news, container, false)
        if (arguments?.getBoolean("padStatusBar") == true) {
            // Looks up the platform's status bar height resource by name. An id of 0 means it was
            // not found, and the top padding is then 0.
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            view.setPadding(0, if (id > 0) resources.getDimensionPixelSize(id) else 0, 0, 0)
        }
        mViewPager = view.findViewById(R.id.news_view_pager)
        mHintView = view.findViewById(R.id.news_hint_view)
        // Links the tab strip to the pager, so the tab titles come from the pager adapter.
        view.findViewById<TabLayout>(R.id.news_tabs).setupWithViewPager(mViewPager)
        view.findViewById<View>(R.id.news_edit_channel).setOnClickListener {
            startActivity(Intent(requireContext(), EditChannelActivity::class.java).putExtra("type", mType))
        }
        // Observed with the view's lifecycle, so the observer goes away with the view. LiveData
        // delivers its current value to a new observer, so a config loaded before this view
        // existed still fills the pager.
        SdkAppInstance.appViewModel.sdkConfigLiveData.observe(viewLifecycleOwner, Observer { config ->
            when (config.getConfigStatus) {
                // A type with no tab config gives an empty pager rather than an error.
                SdkConfig.GetConfigStatus.SUCCESS -> showTabs(SdkConfig.getTabConfig(mType) ?: emptyList())
                // The retry button asks for the config again, and the status it ends in comes back
                // through this same observer.
                SdkConfig.GetConfigStatus.FAILED -> mHintView.changeToNetworkErrorView {
                    OblevelNewsSdk.requestSdkConfig()
                }
                else -> mHintView.changeErrorView(R.string.oblevel_loading, R.mipmap.oblevel_sdk_config, null, null)
            }
        })
        // The local tab is titled with the city.
        SdkAppInstance.appViewModel.locationInfo.observe(viewLifecycleOwner, Observer {
            // mAdapter is null until a config has succeeded, so a location that arrives before
            // that changes nothing.
            mAdapter?.notifyDataSetChanged()
        })
        return view
    }

    private fun showTabs(tabs: List<TabBean>) {
        mHintView.visibility = View.GONE
        val adapter = mAdapter
        // The adapter is made once. Later configs reuse it and only hand it the new tab list.
        if (adapter == null) {
            mAdapter = NewsPagerAdapter(childFragmentManager, tabs, mType, mCity)
            mViewPager.adapter = mAdapter
        } else {
            adapter.setDataList(tabs)
        }
    }
}
