/*
 * Shows one news tab as a refreshable, endlessly loading list that is backed by a SubNewsViewModel
 * shared through the parent NewsFragment's provider. User actions and list events call init and
 * loadMore, which ask the view model to fetch. Results come back through the mNewsInfo and
 * mLoadStatus LiveData observers, which update the adapter and the refresh and footer states.
 * Before a fetch or a detail page opens, LimitUtils may require a captcha; its result clears or
 * increases the block counters and is reported to analytics. Local channels with no city argument
 * also watch the app's location, and they only load once a city is known.
 */
package com.oblevel.sdk.news.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.oblevel.sdk.captcha.CaptchaUtil
import com.oblevel.sdk.captcha.widget.CaptchaBaseDialog
import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.AdBean
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.provider.LocationStatus
import com.oblevel.sdk.news.ui.city.ChooseCityActivity
import com.oblevel.sdk.news.utils.AnalyticsUtil
import com.oblevel.sdk.news.utils.CityPreferencesUtil
import com.oblevel.sdk.news.utils.LimitUtils
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.view.GridItemDecoration
import com.oblevel.sdk.news.view.HintView
import com.oblevel.sdk.news.view.SwipeRefreshLayout
import com.oblevel.sdk.news.view.recyclerview2.LoadStatus
import com.oblevel.sdk.news.view.recyclerview2.RecyclerView2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 一般页面
 */
internal class CommonSubNewsFragment : SubNewsFragment(), ViewTreeObserver.OnGlobalLayoutListener {

  /**
   * Lazy, so it is first built in onCreateView. By then parentFragment must be a NewsFragment,
   * because its mCustomProvider feeds the factory; any other parent throws ClassCastException.
   */
  private val viewModel by lazy {
    ViewModelProviders.of(
        this, SubNewsViewModel.ViewModeFactory((parentFragment as NewsFragment).mCustomProvider)
    ).get(SubNewsViewModel::class.java)
  }
  private var mTabBean: TabBean? = null
  private lateinit var mType: String
  private lateinit var mRecyclerView: RecyclerView2
  private var mCaptchaBaseDialog: CaptchaBaseDialog? = null
  private lateinit var mLayoutManager: LinearLayoutManager
  private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
  private lateinit var mHintView: HintView
  private var mAdapter: SubNewsRecyclerViewAdapter? = null
  /**
   * City passed in by newInstance. When it is null or blank on a local channel, the fragment shows
   * the city-picker row and depends on location updates instead.
   */
  private var mCity: String? = null

  companion object {
    /**
     * The bundle keys here must match the ones onCreate reads back.
     */
    fun newInstance(tabBean: TabBean, type: String, city: String?): CommonSubNewsFragment {
      val fragment = CommonSubNewsFragment()
      val args = Bundle()

      args.putParcelable("tabBean", tabBean)
      args.putString("type", type)
      args.putString("city", city)

      fragment.arguments = args
      return fragment
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    mTabBean = arguments?.getParcelable("tabBean")
    // A missing "type" argument falls back to "news", which is then used for channel config and
    // analytics.
    mType = arguments?.getString("type") ?: "news"
    mCity = arguments?.getString("city")
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Copies the arguments into the view model before any observer or init reads them. The channel
    // config is derived from both the type and the tab.
    viewModel.mCity = mCity
    mTabBean?.let {
      viewModel.mTabBean = it
      viewModel.mTabChannelConfig = SdkConfig.getTabChannelConfig(mType, it)
    }

    val contentView = inflater.inflate(R.layout.oblevel_sdk_fragment_sub_news2, container, false)

    mSwipeRefreshLayout = contentView.findViewById(R.id.swipe_refresh_layout)
    mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
      override fun onRefresh() {
        init(true)
      }
    })
    mRecyclerView = contentView.findViewById(R.id.sub_recyclerView)
    mHintView = contentView.findViewById(R.id.hint_view)
    // Small-video tabs use a two-column grid. GridLayoutManager extends LinearLayoutManager, so it
    // fits mLayoutManager, and onGlobalLayout can query it in the same way.
    if (viewModel.mTabBean?.channelType == TabBean.ChannelType.SMALL_VIDEO) {
      mRecyclerView.addItemDecoration(GridItemDecoration(3))
    }

    mLayoutManager = if (viewModel.mTabBean?.channelType == TabBean.ChannelType.SMALL_VIDEO) {
      GridLayoutManager(context, 2)
    } else {
      LinearLayoutManager(context)
    }
    mRecyclerView.layoutManager = mLayoutManager

    // The adapter is a field that outlives the view, so a recreated view reuses it and its data
    // instead of building a new one.
    if (mAdapter == null) {
      mAdapter = SubNewsRecyclerViewAdapter(
          context!!, this, ArrayList(),
          (parentFragment as NewsFragment).mCustomProvider
      )
    }

    mAdapter?.setOnItemListener(object : SubNewsRecyclerViewAdapter.OnItemListener {
      override fun onClose(position: Int) {
        viewModel.removeAt(position)
      }

      override fun onNewsItemClick(
        newsBean: NewsBean,
        position: Int
      ) {
        // The limit check runs on the IO dispatcher and switches to Main for UI work. When the
        // limit is exceeded, the captcha replaces normal navigation, and return@launch skips the
        // plain navigateDetail below.
        GlobalScope.launch(Dispatchers.IO) {
          val (limit, limitTime) = LimitUtils.isExceedLimit()
          if (limit) {
            withContext(Dispatchers.Main) {
              mCaptchaBaseDialog = CaptchaUtil.startCaptcha(
                  requireActivity(), LimitUtils.getCaptchaType()
              ) {
                // A non-null captcha result counts as passed. It opens the item, clears the
                // exceeded limit recorded at limitTime, and resets the refresh block. A failure
                // instead raises the block counter, so later refreshes and load-more calls also
                // ask for a captcha.
                if (it != null) {
                  navigateDetail(newsBean, mTabBean, position)
                  GlobalScope.launch(Dispatchers.IO) {
                    LimitUtils.clearExceedLimit(limitTime)
                  }
                  LimitUtils.clearBlockRefresh()
                  SdkAppInstance.analyticsProvider?.onEventObject(
                      "oblevel_captcha_result", mapOf("result" to "success"), true
                  )
                } else {
                  LimitUtils.increaseBlockRefresh()
                  SdkAppInstance.analyticsProvider?.onEventObject(
                      "oblevel_captcha_result", mapOf("result" to "failed"), true
                  )
                }
              }
              SdkAppInstance.analyticsProvider?.onEventObject(
                  "oblevel_captcha_show", mapOf("reason" to "limit"), true
              )
            }
            return@launch
          }

          withContext(Dispatchers.Main) {
            navigateDetail(newsBean, mTabBean, position)
          }
        }
      }

      override fun onChooseCityClick() {
        startActivity(
            Intent(
                activity,
                ChooseCityActivity::class.java
            )
        )
      }
    })
    mRecyclerView.adapter = mAdapter

    viewModel.mNewsInfo.observe(this, Observer<SubNewsViewModel.NewsInfo> { newsInfo ->
      if (newsInfo != null) {
        // An empty or null list is ignored, so the adapter keeps whatever it showed before.
        if (newsInfo.list.isNullOrEmpty()) {
          return@Observer
        }
        val list = newsInfo.list.toMutableList()
        var localAdd = 0
        // Adds a choose-city row at index 0 for a local channel with no city argument. localAdd
        // shifts every notified position by one to match.
        if (viewModel.mTabBean?.isLocalChannel == true && mCity.isNullOrBlank()) {
          list.add(
              0,
              BaseBean("", BaseBean.DisplayType.CHOOSE_CITY, TabBean.ChannelType.NEWS, "", emptyList())
          )
          localAdd = 1
        }
        mAdapter?.setData(list)
        // When ads were inserted, only their slots are announced, each offset by localAdd.
        if (newsInfo.isAddAd && newsInfo.addPositions.isNotEmpty()) {
          newsInfo.addPositions.forEach {
            mAdapter?.notifyItemInserted(it + localAdd)
          }
        } else if (newsInfo.startPosition == 0) {
          mAdapter?.notifyDataSetChanged()
        } else {
          mAdapter?.notifyItemRangeInserted(
              newsInfo.startPosition + localAdd, list.size - localAdd - newsInfo.startPosition
          )
          mAdapter?.notifyItemRangeChanged(
              newsInfo.startPosition + localAdd, list.size - localAdd - newsInfo.startPosition
          )
        }
      }
    })
    viewModel.mLoadStatus.observe(this, Observer { loadStatusInfo ->
      if (loadStatusInfo != null) {
        // Load-more results set the RecyclerView2 footer state. Refresh results stop the swipe
        // spinner, passing whether it succeeded and the item count to show; no-more counts as
        // success with 0.
        when (loadStatusInfo.status) {
          SubNewsViewModel.LoadStatus.LOAD_MORE_SUCCESS -> {
            mRecyclerView.setLoadStatus(
                if (loadStatusInfo.hasMore) LoadStatus.STATUS_NORMAL else LoadStatus.STATUS_NO_MORE_DATA,
                false
            )
          }
          SubNewsViewModel.LoadStatus.LOAD_MORE_FAILED -> {
            mRecyclerView.setLoadStatus(LoadStatus.STATUS_LOAD_FAILED, false)
          }
          SubNewsViewModel.LoadStatus.LOAD_MORE_NO_MORE -> {
            mRecyclerView.setLoadStatus(LoadStatus.STATUS_NO_MORE_DATA, false)
          }
          SubNewsViewModel.LoadStatus.REFRESH_SUCCESS -> {
            mSwipeRefreshLayout.setRefreshing(false, true, loadStatusInfo.size)
          }
          SubNewsViewModel.LoadStatus.REFRESH_FAILED -> {
            mSwipeRefreshLayout.setRefreshing(false, false, 0)
          }
          SubNewsViewModel.LoadStatus.REFRESH_NO_MORE -> {
            mSwipeRefreshLayout.setRefreshing(false, true, 0)
          }
          else -> {
            //nothing
          }
        }
      }
    })
    // Only a local channel without a city argument reacts to location. This is what later supplies
    // viewModel.mCity and triggers the first load.
    if (viewModel.mTabBean?.isLocalChannel == true && mCity.isNullOrBlank()) {
      SdkAppInstance.appViewModel.locationInfo.observe(this, Observer {
        val status = it?.locationStatus
        if (it != null && status != null) {
          when (status) {
            LocationStatus.INIT -> {
              mHintView.changeToLocationErrorView(object : View.OnClickListener {
                override fun onClick(v: View?) {
                  startActivity(
                      Intent(activity, ChooseCityActivity::class.java)
                  )
                }
              })
            }
            LocationStatus.POSITIONING -> {
              // The "locating" hint appears only while no city has been resolved yet.
              if (it.city.isNullOrBlank()) {
                mHintView.changeToLocationStartView(R.string.oblevel_location_start)
              }
            }
            LocationStatus.SUCCESS -> {
              SdkLogger.info("city:$it")
              val city = it.city
              // A non-null blank city is ignored. A null city still differs from a set
              // viewModel.mCity, so it clears it; init then returns early, because no city is
              // known.
              if (city != null && city.isBlank()) {
                return@Observer
              }

              // Reloads only when the city actually changed, so repeated SUCCESS updates for the
              // same city do not refetch.
              if (viewModel.mCity != city) {
                mHintView.visibility = View.GONE
                viewModel.mCity = city
                init(true)
              }
            }
            // Without a stored city, the user is offered the city picker. Otherwise the stored
            // city is recorded and the list loads for it, unless it already has data.
            LocationStatus.FAILED -> {
              if (CityPreferencesUtil.getCurrentCity().isNullOrBlank()) {
                mHintView.changeToLocationErrorView(object : View.OnClickListener {
                  override fun onClick(v: View?) {
                    startActivity(
                        Intent(activity, ChooseCityActivity::class.java)
                    )
                  }
                })
              } else {
                val city = CityPreferencesUtil.getCurrentCity()
                viewModel.mCity = city

                mHintView.visibility = View.GONE
                // A non-forced init, so a list that already has data is kept.
                init()
              }
            }
            LocationStatus.ACTIVITY_SUCCESS -> {}
          }
        }
      })
    }
    // The footer entering the loading-more state is the only trigger for paging.
    mRecyclerView.setOnLoadStatusChangedListener {
      if (it == LoadStatus.STATUS_LOADING_MORE) {
        loadMore()
      }
    }

    // Stays registered until onGlobalLayout removes it, or until onDestroyView does.
    mRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)
    // Loads only if this tab is currently visible; otherwise setUserVisibleHint triggers the load
    // later.
    init()
    onTabChange()
    return contentView
  }

  /**
   * Does nothing unless the tab is visible and attached. Without force, it also skips when the
   * view model already holds data. A local channel with no city from any source never loads.
   */
  internal fun init(force: Boolean = false) {
    if (userVisibleHint && activity != null) {
      if (!force && (viewModel.mNewsInfo.value?.list?.isNotEmpty() == true)) {
        return
      }
      if (viewModel.mCity.isNullOrBlank() && viewModel.mTabBean?.isLocalChannel == true && mCity.isNullOrBlank()) {
        return
      }

      // When refreshes are blocked, the spinner is stopped while the captcha shows. A pass
      // restarts it and loads. A fail only logs the event; unlike the item-click path, it leaves
      // the block count as it is.
      if (LimitUtils.needBlockRefresh()) {
        mSwipeRefreshLayout.isRefreshing = false

        mCaptchaBaseDialog = CaptchaUtil.startCaptcha(
            requireActivity(), LimitUtils.getCaptchaType()
        ) {
          if (it != null) {
            mSwipeRefreshLayout.isRefreshing = true

            viewModel.init(activity!!)
            LimitUtils.clearBlockRefresh()

            SdkAppInstance.analyticsProvider?.onEventObject(
                "oblevel_captcha_result", mapOf("result" to "success"), true
            )
          } else {
            SdkAppInstance.analyticsProvider?.onEventObject(
                "oblevel_captcha_result", mapOf("result" to "failed"), true
            )
          }
        }
        SdkAppInstance.analyticsProvider?.onEventObject(
            "oblevel_captcha_show", mapOf("reason" to "block"), true
        )
      } else {
        mSwipeRefreshLayout.isRefreshing = true
        viewModel.init(activity!!)
      }
    }
  }

  /**
   * Lets a pager load a tab and report its analytics when it becomes visible. init's and
   * onTabChange's visibility guards make the hide case a no-op.
   */
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    init()
    onTabChange()
  }

  /**
   * Reports the tab to analytics only when it is visible and has a title.
   */
  private fun onTabChange() {
    if (userVisibleHint && activity != null) {
      viewModel.mTabBean?.title?.let {
        AnalyticsUtil.onTabChange(mType, it)
      }
    }
  }

  /**
   * Each ad is destroyed, and ad entries are then dropped from the LiveData value, so a view
   * rebuilt from the surviving view model never shows a destroyed ad. Any open captcha dialog is
   * cancelled with the fragment.
   */
  override fun onDestroy() {
    super.onDestroy()
    viewModel.mNewsInfo.value?.list?.forEach {
      if (it is AdBean) {
        it.onDestroy()
      }
    }
    val list = viewModel.mNewsInfo.value?.list?.filter { it !is AdBean } ?: emptyList()
    viewModel.mNewsInfo.value = viewModel.mNewsInfo.value?.copy(list = list)
    viewModel.mUselessAdList.forEach {
      it.onDestroy()
    }
    viewModel.mUselessAdList.clear()
    mCaptchaBaseDialog?.cancel()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The observers were registered with the fragment, not its view, as owner. Without removal, a
    // recreated view would add a second set that drives stale views.
    viewModel.mNewsInfo.removeObservers(this)
    viewModel.mLoadStatus.removeObservers(this)
    SdkAppInstance.appViewModel.locationInfo.removeObservers(this)
    mRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
  }

  override fun onGlobalLayout() {
    // Unregisters itself on the first layout where the last completely visible position is below
    // the adapter's item count.
    val lastPosition = mLayoutManager.findLastCompletelyVisibleItemPosition()
    if (lastPosition < (mAdapter?.itemCount ?: 0)) {
      mRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
  }

  override fun onResume() {
    super.onResume()
    // Forwards resume to every ad currently in the list.
    viewModel.mNewsInfo.value?.list?.forEach {
      if (it is AdBean) {
        it.onResume()
      }
    }
  }

  /**
   * Scrolls to the top and forces a reload, unless a local channel has no city to load for.
   */
  override fun refreshData() {
    if (viewModel.mCity.isNullOrEmpty() && viewModel.mTabBean?.isLocalChannel == true && mCity.isNullOrBlank()) {
      return
    }

    mRecyclerView.smoothScrollToPosition(0)
    init(true)
  }

  private fun loadMore() {
    if (userVisibleHint && activity != null) {
      // Resets the footer to normal while the captcha shows, so it does not stay stuck in the
      // loading state. More items are fetched only after the captcha passes.
      if (LimitUtils.needBlockRefresh()) {
        mRecyclerView.setLoadStatus(LoadStatus.STATUS_NORMAL)
        mCaptchaBaseDialog = CaptchaUtil.startCaptcha(
            requireActivity(), LimitUtils.getCaptchaType()
        ) {
          if (it != null) {
            viewModel.loadMore(activity!!)

            LimitUtils.clearBlockRefresh()

            SdkAppInstance.analyticsProvider?.onEventObject(
                "oblevel_captcha_result", mapOf("result" to "success"), true
            )
          } else {
            SdkAppInstance.analyticsProvider?.onEventObject(
                "oblevel_captcha_result", mapOf("result" to "failed"), true
            )
          }
        }
        SdkAppInstance.analyticsProvider?.onEventObject(
            "oblevel_captcha_show", mapOf("reason" to "block"), true
        )
      } else {
        viewModel.loadMore(activity!!)
      }
    }
  }

  /**
   * Opens WebViewActivity with the bean unless a click-action provider is installed; otherwise the
   * provider handles the item. The item is then marked clicked and its row redrawn. position must
   * be the adapter position, city row included.
   */
  internal fun navigateDetail(newsBean: NewsBean, tabBean: TabBean?, position: Int) {
    if (SdkAppInstance.clickActionProvider == null) {
      val intent = Intent(requireContext(), WebViewActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        putExtra("bean", newsBean)
      }
      startActivity(intent)
    } else {
      SdkAppInstance.clickActionProvider?.onItemClick(newsBean, mType, tabBean)
    }
    newsBean.clicked = true
    mAdapter?.notifyItemChanged(position)
  }

  override val tabBean: TabBean? get() {
    return mTabBean
  }

  /**
   * The list is at the top when it cannot scroll further up.
   */
  override val isScrollTop: Boolean get() {
    return !mRecyclerView.canScrollVertically(-1)
  }

  /**
   * position indexes the view model's list, which has no choose-city row, so it is not the adapter
   * position. Non-news items are ignored. Unlike navigateDetail, this neither marks the item
   * clicked nor redraws it.
   */
  override fun emulateClick(position: Int) {
    viewModel.mNewsInfo.value?.list?.run {
      if (position >= this.size) {
        return
      }
      val newsBean = this[position] as? NewsBean

      newsBean?.run {
        if (SdkAppInstance.clickActionProvider == null) {
          val intent = Intent(requireContext(), WebViewActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("bean", newsBean)
          }
          startActivity(intent)
        } else {
          SdkAppInstance.clickActionProvider?.onItemClick(newsBean, mType, mTabBean)
        }
      }
    }
  }

  override fun scrollToTop(smooth: Boolean) {
    // Same no-city guard as refreshData.
    if (viewModel.mCity.isNullOrEmpty() && viewModel.mTabBean?.isLocalChannel == true && mCity.isNullOrBlank()) {
      return
    }
    if (smooth) {
      mRecyclerView.smoothScrollToPosition(0)
    } else {
      mRecyclerView.scrollToPosition(0)
    }
  }
}
