/*
 * Hosts a content widget from the Bytedance DP SDK inside a news tab, picking a grid, immersive
 * draw or news-list widget from the tab's channel type. The tab arguments from newInstance are
 * read in onCreate and copied into the view model in onCreateView. From then on, the SDK init
 * status LiveData either shows a hint view or calls setupNews. setupNews builds the widget once,
 * when the fragment is visible and attached, and puts the widget's fragment into the container
 * through the child fragment manager. Lifecycle and visibility calls are forwarded to that inner
 * fragment, and onDestroy releases it, the widget and the coroutine scope.
 */
package com.oblevel.sdk.news.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.dp.IDPDrawListener
import com.bytedance.sdk.dp.IDPGridListener
import com.bytedance.sdk.dp.IDPNewsListener
import com.bytedance.sdk.dp.IDPWidget
import com.bytedance.sdk.dp.core.view.refresh.DPRefreshLayout
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.OblevelNewsSdk
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.AnalyticsUtil
import com.oblevel.sdk.news.utils.BytedanceDpUtils
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.view.HintView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Implements CoroutineScope so the init-status observer can launch work and then switch to the
 * main thread; onDestroy cancels the scope's Job.
 */
class BytedanceDspSubNewsFragment : SubNewsFragment(), CoroutineScope {

    /**
     * Each instance gets its own Job on the IO dispatcher, so launched coroutines start off the
     * main thread and must switch to Main for any UI work.
     */
    override val coroutineContext: CoroutineContext = Job() + Dispatchers.IO

    private val viewModel: SubNewsViewModel by lazy {
        // The cast is unchecked, so the parent must be a NewsFragment the first time the view
        // model is read.
        val customProvider = (parentFragment as NewsFragment).mCustomProvider
        ViewModelProviders.of(
            this,
            SubNewsViewModel.ViewModeFactory(customProvider)
        ).get(SubNewsViewModel::class.java)
    }

    override val tabBean: TabBean? get() {
        // Stays null until onCreateView copies the argument tab into the view model.
        return viewModel.mTabBean
    }

    /**
     * Scrolling up is checked with direction -1, and a list that cannot be found counts as not at
     * the top. The immersive widget instead relies on the last page index reported by
     * onDPPageChange.
     */
    override val isScrollTop: Boolean get() {
        return when (viewModel.mTabBean?.channelType) {
            TabBean.ChannelType.SMALL_VIDEO_GRID -> {
                val recyclerView = getGridRecyclerView()
                recyclerView != null && !recyclerView.canScrollVertically(-1)
            }
            TabBean.ChannelType.SMALL_VIDEO_IMMERSIVE -> {
                mCurrentPosition == 0
            }
            else -> {
                val recyclerView = getNewsRecyclerView()
                recyclerView != null && !recyclerView.canScrollVertically(-1)
            }
        }
    }

    /**
     * Parsed from the arguments; setupNews checks this copy, while the widget type is taken from
     * the view model's copy.
     */
    private var mTabBean: TabBean? = null
    private var mIDPWidget: IDPWidget? = null
    /**
     * Kept so lifecycle and visibility calls can be forwarded to it and so it can be removed in
     * onDestroy.
     */
    private var mFragment: Fragment? = null
    private lateinit var mHintView: HintView
    private lateinit var mType: String
    /**
     * Starts at 0, so an immersive tab counts as at the top until its page changes.
     */
    private var mCurrentPosition = 0

    // Finds the list inside the widget's fragment: root -> DPRefreshLayout -> RecyclerView
    private fun getGridRecyclerView(): RecyclerView? {
        (mFragment?.view as? ViewGroup)?.let {
            // Only direct children are scanned, and the first match is returned; if the inner
            // fragment has no view yet, the result is null.
            for (i in 0 until it.childCount) {
                val child = it.getChildAt(i)
                if (child is DPRefreshLayout) {
                    for (j in 0 until child.childCount) {
                        val grandChild = child.getChildAt(j)
                        if (grandChild is RecyclerView) {
                            return grandChild
                        }
                    }
                }
            }
        }
        return null
    }

    // Finds the list inside the widget's fragment: root -> LinearLayout -> DPRefreshLayout -> RecyclerView
    private fun getNewsRecyclerView(): RecyclerView? {
        (mFragment?.view as? ViewGroup)?.let {
            // Any other layout returns null, which makes isScrollTop report false.
            for (i in 0 until it.childCount) {
                val child = it.getChildAt(i)
                if (child is LinearLayout) {
                    for (j in 0 until child.childCount) {
                        val grandChild = child.getChildAt(j)
                        if (grandChild is DPRefreshLayout) {
                            for (k in 0 until grandChild.childCount) {
                                val greatGrandChild = grandChild.getChildAt(k)
                                if (greatGrandChild is RecyclerView) {
                                    return greatGrandChild
                                }
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    private fun onTabChange() {
        // setUserVisibleHint calls this after the hint is updated, so only a change to visible,
        // while attached, is logged, and only for a tab with a title.
        if (userVisibleHint && activity != null) {
            viewModel.mTabBean?.title?.let {
                AnalyticsUtil.onTabChange(mType, it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTabBean = arguments?.getParcelable("tabBean")
        // Falls back to "news" when the argument is missing; being lateinit, it must be set here
        // before onCreateView reads it.
        mType = arguments?.getString("type") ?: "news"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mTabBean?.let {
            viewModel.mTabBean = it
            // The channel config holds the ad slot configs that setupNews reads later.
            viewModel.mTabChannelConfig = SdkConfig.getTabChannelConfig(mType, it)
        }

        val view = inflater.inflate(R.layout.oblevel_sdk_fragment_bytedance_dsp_sub_news, container, false)

        mHintView = view.findViewById(R.id.hint_view)
        // The observer is bound to the fragment rather than its view, so onDestroyView removes it;
        // without that, each recreated view would add another observer.
        SdkAppInstance.appViewModel.bytedanceDspInitStatus.observe(
            this,
            Observer<Int> {
                when (it) {
                    0 -> {
                        // For status 0, the retry action on the network-error view restarts SDK
                        // init.
                        mHintView.changeToNetworkErrorView {
                            OblevelNewsSdk.initBytedanceInternal()
                        }
                    }
                    1 -> {
                        mHintView.visibility = View.GONE
                        // Suspends for 1 ms on IO and then runs setupNews on the main thread;
                        // cancelling the scope in onDestroy drops it if it is still pending.
                        launch {
                            delay(1)
                            withContext(Dispatchers.Main) {
                                setupNews()
                            }
                        }
                    }
                    else -> {
                        // Any status other than 0 or 1 shows the processing hint, with no action.
                        mHintView.changeErrorView(
                            R.string.oblevel_processing,
                            R.mipmap.oblevel_sdk_config,
                            null,
                            null
                        )
                    }
                }
            }
        )

        // For status 0, init starts straight away instead of waiting for the retry tap.
        if (SdkAppInstance.appViewModel.bytedanceDspInitStatus.value == 0) {
            OblevelNewsSdk.initBytedanceInternal()
        }

        return view
    }

    /**
     * Called both from the status observer and on every visibility change. The mIDPWidget null
     * check means the widget is built at most once, so repeated calls after that only act on
     * status 0.
     */
    fun setupNews() {
        if (mTabBean != null) {
            val bytedanceDspInitStatus =
                SdkAppInstance.appViewModel.bytedanceDspInitStatus.value
            if (bytedanceDspInitStatus == 0) {
                OblevelNewsSdk.initBytedanceInternal()
            } else if (bytedanceDspInitStatus == 2) {

            } else if (userVisibleHint && activity != null && mIDPWidget == null) {
                // Each slot falls back to an empty string when any link in its config chain is
                // null.
                val selfAdSlot: String = viewModel.mTabChannelConfig?.selfAdConfig?.extend?.slot ?: ""
                val detailAdSlot: String = viewModel.mTabChannelConfig?.detailAdConfig?.extend?.slot ?: ""
                val news1AdSlot: String = viewModel.mTabChannelConfig?.news1AdConfig?.extend?.slot ?: ""
                val news2AdSlot: String = viewModel.mTabChannelConfig?.news2AdConfig?.extend?.slot ?: ""
                val video1AdSlot: String = viewModel.mTabChannelConfig?.video1AdConfig?.extend?.slot ?: ""
                val video2AdSlot: String = viewModel.mTabChannelConfig?.video2AdConfig?.extend?.slot ?: ""

                // The transaction is committed only if the widget supplies a fragment; otherwise
                // it is left unused.
                val ft = childFragmentManager.beginTransaction()
                if (mIDPWidget == null) {
                    // Grid widgets get the self and detail slots, and immersive widgets only the
                    // detail slot. Every other channel type gets a news widget with the tab's
                    // channel and all six slots.
                    mIDPWidget = when (viewModel.mTabBean?.channelType) {
                        TabBean.ChannelType.SMALL_VIDEO_GRID -> BytedanceDpUtils.getGridWidget(
                            selfAdSlot, detailAdSlot, object : IDPGridListener() {
                                override fun onDPGridItemClick(map: MutableMap<String, Any>?) {

                                }

                                override fun onDPRefreshFinish() {

                                }
                            }
                        )
                        TabBean.ChannelType.SMALL_VIDEO_IMMERSIVE -> BytedanceDpUtils.getDrawWidget(
                            detailAdSlot, object : IDPDrawListener() {
                                override fun onDPRefreshFinish() {

                                }

                                override fun onDPPageChange(position: Int) {
                                    // Read by isScrollTop for immersive tabs.
                                    mCurrentPosition = position
                                }

                                override fun onDPVideoPlay(map: MutableMap<String, Any>?) {
                                    super.onDPVideoPlay(map)

                                    if (!userVisibleHint) {
                                        userVisibleHint = false
                                    }
                                }
                            }
                        )
                        else -> BytedanceDpUtils.getNewsOneTabWidget(mTabBean?.channel ?: "",
                            selfAdSlot, detailAdSlot, news1AdSlot, news2AdSlot, video1AdSlot, video2AdSlot,
                            object : IDPNewsListener() {

                            }
                        )
                    }
                }

                mFragment = mIDPWidget?.getFragment()
                mFragment?.let {
                    // Replaces whatever is in the container with the widget's fragment.
                    ft.replace(R.id.container, it)
                    ft.commit()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a setupNews call still waiting in the observer's coroutine.
        coroutineContext.cancel()
        if (mFragment != null) {
            val ft = childFragmentManager.beginTransaction()
            ft.remove(mFragment!!)
            // onDestroy can run after state has been saved, where a plain commit would throw;
            // commitAllowingStateLoss avoids that.
            ft.commitAllowingStateLoss()
        }
        mFragment = null
        // The widget is destroyed after its fragment has been removed.
        mIDPWidget?.destroy()
        mIDPWidget = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SdkAppInstance.appViewModel.bytedanceDspInitStatus.removeObservers(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Forwards the call directly so the widget's fragment follows this tab being shown or
        // hidden.
        mFragment?.onHiddenChanged(hidden)
    }

    override fun onPause() {
        super.onPause()
        mFragment?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A tab with no parent, or whose parent is not visible, is forced to not visible. This
        // re-enters setUserVisibleHint(false): setupNews builds nothing, false is forwarded to the
        // inner fragment, and onTabChange logs nothing.
        if ((parentFragment == null || parentFragment?.userVisibleHint == false) && userVisibleHint) {
            userVisibleHint = false
        }
        mFragment?.onResume()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // super runs first so setupNews and onTabChange see the new hint. The inner fragment is
        // updated after setupNews, so a fragment created by this call also gets the hint.
        super.setUserVisibleHint(isVisibleToUser)
        setupNews()
        mFragment?.userVisibleHint = isVisibleToUser
        onTabChange()
    }

    override fun refreshData() {
        // Does nothing until setupNews has built the widget.
        mIDPWidget?.refresh()
    }

    override fun scrollToTop(smooth: Boolean) {
        // The smooth flag is not passed on; the widget decides how to scroll.
        mIDPWidget?.scrollToTop()
    }

    companion object {

        fun newInstance(tabBean: TabBean, type: String): BytedanceDspSubNewsFragment {
            val result = BytedanceDspSubNewsFragment()
            val args = Bundle()
            // These keys must match the ones read in onCreate.
            args.putParcelable("tabBean", tabBean)
            args.putString("type", type)
            result.arguments = args
            return result
        }
    }
}
