/*
 * Feeds a RecyclerView from one mutable list of beans that mixes news items, ad items and items
 * from an external provider. getItemViewType combines each bean's display value with a family
 * value: news, ad or custom. onCreateViewHolder reads the family and display back through
 * DisplaySpec to pick a layout and holder class. onBindViewHolder then fills the holder according
 * to both the holder's class and the bean's class. User actions leave through the single
 * OnItemListener given to setOnItemListener: news clicks, the choose-city row, and close/dislike
 * commits. Every call reads the list directly, so its contents and the adapter's change
 * notifications have to move together.
 */
package com.oblevel.sdk.news.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.adroi.polyunion.bean.AdSource
import com.oblevel.sdk.glide.ImageLoader
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.AdroiAdBean
import com.oblevel.sdk.news.data.bean.AdroiAdExpressBean
import com.oblevel.sdk.news.data.bean.BaiduCpuBean
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.BytedanceAdExpressBean
import com.oblevel.sdk.news.data.bean.CustomBaseBean
import com.oblevel.sdk.news.data.bean.NewsBaseBean
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.provider.CustomProvider
import com.oblevel.sdk.news.utils.DisplaySpec
import com.oblevel.sdk.news.utils.TimeUtil
import com.oblevel.sdk.news.view.popwindow.FitPopupUtil

/**
 * 子新闻列表的adapter
 */
@Keep
class SubNewsRecyclerViewAdapter(
    private val mContext: Context,
    private val mFragment: Fragment,
    private var mList: MutableList<BaseBean>,
    private var customProvider: CustomProvider?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every use goes through a safe call, so events that happen before setOnItemListener are not
     * delivered anywhere.
     */
    private var mOnItemListener: OnItemListener? = null

    /**
     * Counts every bean, including a leading choose-city row and custom items, so the positions
     * used below are raw list indices.
     */
    override fun getItemCount(): Int {
        return mList.size
    }

    // 类型位: 0 新闻布局, 1073741824 广告布局, -1073741824 自定义布局
    override fun getItemViewType(position: Int): Int {
        // Custom beans use their own type field as the display part, together with the custom
        // family. All other beans use displayType.value, and only NewsBean gets the news family,
        // so any other bean lands in the ad family. onCreateViewHolder compares
        // DisplaySpec.getType against these same family values, so a new family needs a matching
        // branch there.
        val bean = mList[position]
        return if (bean is CustomBaseBean) {
            return DisplaySpec.makeDisplaySpec(bean.type, -1073741824)
        } else {
            // Because the family depends on the bean class, the same DisplayType can inflate a
            // news layout or an ad layout.
            DisplaySpec.makeDisplaySpec(
                bean.displayType.value,
                when (bean) {
                    is NewsBean -> 0
                    else -> 1073741824
                }
            )
        }
    }

    /**
     * RecyclerView reuses holders, so this runs on holders that still show an earlier item. That
     * is why each visibility, alpha and listener below is set in both branches: leaving out one
     * branch would carry the previous item's state into this row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // closePosition is the value sent to onClose. When the first bean is the choose-city row,
        // it is one less than the adapter position, so the header is not counted. For example, an
        // item at position 3 is reported as 2. Without a header, the two values are equal.
        var closePosition = position
        if (mList[0].displayType == BaseBean.DisplayType.CHOOSE_CITY) {
            closePosition -= 1
        }
        // The choose-city row gets only this click listener. Its holder has no fields, and it
        // matches none of the branches below.
        if (holder is ChooseCityViewHolder) {
            holder.itemView.setOnClickListener {
                mOnItemListener?.onChooseCityClick()
            }
        }
        val bean = mList[position]
        when (holder) {
            is BaseViewHolder -> {
                // The following item, if any. With 5 items, position 4 gets null, so its divider
                // shows.
                val nextItem = if(mList.size > position + 1){
                    mList[position + 1]
                }else{
                    null
                }
                // Only a following custom bean can hide this row's divider, through its
                // showLastItemDivider flag. Any other follower, or none at all, keeps the divider.
                val showLastItemDivider = if (nextItem is CustomBaseBean) {
                    nextItem.showLastItemDivider
                } else {
                    true
                }
                // Only the two holder classes that declare a divider are touched. Other rows keep
                // the divider state their layout was inflated with.
                if (holder is ImageBaseViewHolder) {
                    holder.divider.visibility = if(showLastItemDivider) View.VISIBLE else View.GONE
                } else if (holder is SelfRenderVideoAdViewHolder) {
                    holder.divider.visibility = if(showLastItemDivider) View.VISIBLE else View.GONE
                }
                // News beans and Adroi ad beans both fill the same BaseViewHolder subclasses. Only
                // the news branch sets an item click listener and the read-state title alpha, and
                // only it passes dislike reasons to the bean.
                when (bean) {
                    is NewsBaseBean -> {
                        val newsBean: NewsBaseBean = bean
                        holder.titleTextView.text = newsBean.title//标题
                        if (holder is ImageBaseViewHolder) {
                            // The first image goes into the main image view. An empty image list
                            // hides that view, so a recycled holder never keeps the previous
                            // item's picture.
                            if (newsBean.images.isNotEmpty()) {
                                holder.imageView.visibility = View.VISIBLE
                                ImageLoader.loadFragmentImage(
                                    mFragment,
                                    newsBean.images[0],
                                    R.drawable.oblevel_default_bg,
                                    holder.imageView
                                )
                            } else {
                                holder.imageView.visibility = View.GONE
                            }
                            holder.timeView.text = TimeUtil.format(newsBean.timestamp)
                            // The duration label shows only for a positive duration. For example,
                            // a duration of 0 hides it. The text is formatted either way.
                            if (holder is VideoViewHolder) {
                                holder.time.visibility =
                                    if (newsBean.duration > 0) View.VISIBLE else View.GONE
                                holder.time.text = TimeUtil.formatTimeS(newsBean.duration)
                            }
                            // The play icon and its shadow overlay are switched together, and they
                            // show only for video news.
                            if (holder is BigViewHolder) {
                                val visibility = if (newsBean.isVideo) View.VISIBLE else View.GONE
                                holder.videoPlayView.visibility = visibility
                                holder.videoShadowView.visibility = visibility
                            }
                        } else if (holder is SmallVideoViewHolder) {
                            if (newsBean.images.isNotEmpty()) {
                                holder.imageView.visibility = View.VISIBLE
                                ImageLoader.loadFragmentImage(
                                    mFragment,
                                    newsBean.images[0],
                                    R.drawable.oblevel_default_bg,
                                    holder.imageView
                                )
                            } else {
                                holder.imageView.visibility = View.GONE
                            }
                            // A play count of 0 or less hides the label. A positive count is
                            // formatted by TimeUtil.formatNum and followed by the play-count
                            // string resource.
                            holder.playView.visibility =
                                if (newsBean.playCount > 0) View.VISIBLE else View.GONE
                            holder.playView.text =
                                TimeUtil.formatNum(newsBean.playCount.toString()) + mContext.resources.getString(
                                    R.string.oblevel_play_count
                                )
                        }
                        // News rows show the bean's source in the label field, while ad rows show
                        // their label there.
                        holder.labelTextView.text = newsBean.source
                        holder.adFlagLayout.visibility = if (newsBean.isAd) View.VISIBLE else View.GONE
                        // The second and third images need at least three URLs. With one or two
                        // URLs, both extra views are hidden, and the first image still shows if
                        // there is one.
                        if (holder is ThreeViewHolder) {
                            if (newsBean.images.size >= 3) {
                                holder.imageView2.visibility = View.VISIBLE
                                holder.imageView3.visibility = View.VISIBLE
                                ImageLoader.loadFragmentImage(
                                    mFragment,
                                    newsBean.images[1],
                                    R.drawable.oblevel_default_bg,
                                    holder.imageView2
                                )
                                ImageLoader.loadFragmentImage(
                                    mFragment,
                                    newsBean.images[2],
                                    R.drawable.oblevel_default_bg,
                                    holder.imageView3
                                )
                            } else {
                                holder.imageView2.visibility = View.GONE
                                holder.imageView3.visibility = View.GONE
                            }
                        }
                        // A click first calls the bean's own onClick and then routes by class. A
                        // NewsBean goes to the listener together with the adapter position
                        // captured at bind time. A BaiduCpuBean's original object gets handleClick
                        // with the row view. Any other NewsBaseBean kind only gets onClick.
                        holder.itemView.setOnClickListener {
                            newsBean.onClick()
                            if (bean is NewsBean) {
                                mOnItemListener?.onNewsItemClick(bean, position)
                            } else if (bean is BaiduCpuBean) {
                                //百度作物新闻点击处理
                                bean.original.handleClick(holder.itemView)
                            }
                        }
                        // Read state comes from bean.clicked at bind time: a clicked item's title
                        // is dimmed to half opacity.
                        if (bean.clicked) {
                            holder.titleTextView.alpha = 0.5f
                        } else {
                            holder.titleTextView.alpha = 1f
                        }
                        // News rows never show an ad-source logo. Only the ad branch below can
                        // make it visible.
                        holder.adLogoImageView.visibility = View.GONE
                        // Showing the popup casts mContext to Activity, so a non-Activity context
                        // fails when the close button is tapped. A commit removes the row through
                        // onClose with closePosition. Reasons reach the bean only when at least
                        // one was picked, and the toast appears in every case.
                        holder.closeView.setOnClickListener { v: View ->
                            //展示dislike列表
                            FitPopupUtil(
                                mContext as Activity,
                                bean.dislikeReasonList
                            ).apply {
                                setOnClickListener(object : FitPopupUtil.OnCommitClickListener {
                                    override fun onClick(reason: List<Int>) {
                                        mOnItemListener?.onClose(closePosition)
                                        if (reason.isNotEmpty()) {
                                            newsBean.onDislike(reason)
                                        }
                                        Toast.makeText(
                                            mContext,
                                            mContext.getString(R.string.oblevel_dislike_msg),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                })
                                showPopup(v)
                            }
                        }
                        // The Baidu impression and onShow both run on every bind, so they fire
                        // again each time the row is rebound.
                        if (bean is BaiduCpuBean) {
                            bean.original.onImpression(holder.itemView)
                        }
                        newsBean.onShow()
                    }
                    is AdroiAdBean -> {
                        val newsBean: AdroiAdBean = bean
                        holder.titleTextView.text = newsBean.title//标题
                        if (holder is ImageBaseViewHolder) {
                            if (newsBean.images.isNotEmpty()) {
                                holder.imageView.visibility = View.VISIBLE
                                ImageLoader.loadFragmentImage(
                                    mFragment,
                                    newsBean.images[0],
                                    R.drawable.oblevel_default_bg,
                                    holder.imageView
                                )
                            } else {
                                holder.imageView.visibility = View.GONE
                            }
                            holder.timeView.text = TimeUtil.format(newsBean.timestamp)
                            // For ad beans, the duration label is hidden when isAd is true and
                            // shown otherwise. Its text is never set here.
                            if (holder is VideoViewHolder) {
                                holder.time.visibility =
                                    if (newsBean.isAd) View.GONE else View.VISIBLE
                            }
                        }
                        holder.labelTextView.text = newsBean.label
                        holder.adFlagLayout.visibility = if (newsBean.isAd) View.VISIBLE else View.GONE
                        //根据广告来源设置广告标识
                        val adLogoRes = when(newsBean.nativeAdsResponse.adSource){
                            AdSource.ADROI -> R.mipmap.oblevel_ad_adroi_logo
                            AdSource.GDT -> R.mipmap.oblevel_ad_gdt_logo
                            AdSource.TOUTIAO -> R.mipmap.oblevel_ad_bytedance_logo
                            AdSource.KUAISHOU -> R.mipmap.oblevel_ad_ks_logo
                            else -> null
                        }
                        // Sources other than the four mapped ones give null, which hides the logo
                        // view, so a logo from a recycled row never lingers.
                        if (adLogoRes != null) {
                            holder.adLogoImageView.visibility = View.VISIBLE
                            ImageLoader.loadFragmentImageRes(
                                mFragment,
                                adLogoRes,
                                R.drawable.oblevel_default_bg,
                                holder.adLogoImageView
                            )
                        } else {
                            holder.adLogoImageView.visibility = View.GONE
                        }
                        // The same rule as for news applies: both extra images need three or more
                        // URLs, or both views are hidden.
                        if (holder is ThreeViewHolder) {
                            if (newsBean.images.size >= 3) {
                                holder.imageView2.visibility = View.VISIBLE
                                holder.imageView3.visibility = View.VISIBLE
                                ImageLoader.loadFragmentImage(
                                    mFragment,
                                    newsBean.images[1],
                                    R.drawable.oblevel_default_bg,
                                    holder.imageView2
                                )
                                ImageLoader.loadFragmentImage(
                                    mFragment,
                                    newsBean.images[2],
                                    R.drawable.oblevel_default_bg,
                                    holder.imageView3
                                )
                            } else {
                                holder.imageView2.visibility = View.GONE
                                holder.imageView3.visibility = View.GONE
                            }
                        } else if (holder is SelfRenderVideoAdViewHolder) {
                            // An Android view can have only one parent. The ad's video view may
                            // still sit in another holder's container, so it is detached from
                            // there first. When it is already in this container, nothing is moved.
                            val videoView = newsBean.nativeAdsResponse.videoView
                            val parent = videoView.parent as ViewGroup?
                            if (parent != holder.videoContainer) {
                                //可能已经绑定过其他的viewHolder
                                parent?.let {
                                    it.removeView(videoView)
                                }
                                //把videoView add到布局中
                                holder.videoContainer.addView(
                                    videoView,
                                    RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT
                                    )
                                )
                            }
                        }
                        // Unlike the news branch, a commit here only removes the row through
                        // onClose and shows the toast. The picked reasons are not passed to the
                        // bean. The same Activity cast applies.
                        holder.closeView.setOnClickListener { v: View ->
                            //展示dislike列表
                            FitPopupUtil(
                                mContext as Activity,
                                bean.dislikeReasonList
                            ).apply {
                                setOnClickListener(object : FitPopupUtil.OnCommitClickListener {
                                    override fun onClick(reason: List<Int>) {
                                        mOnItemListener?.onClose(closePosition)
                                        Toast.makeText(
                                            mContext,
                                            mContext.getString(R.string.oblevel_dislike_msg),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                })
                                showPopup(v)
                            }
                        }
                        // The row's root view is cast to ViewGroup, so every ad layout bound here
                        // needs a ViewGroup root.
                        newsBean.onShow(holder.itemView as ViewGroup)
                    }
                }
            }
            is ExpressNativeAdViewHolder -> {
                // Template ads draw themselves into containerView. The lambda is called by the
                // bean with a value: it removes the row through onClose and hands that value to
                // the bean's onDislike. Beans of any other class are left unbound.
                when (bean) {
                    is AdroiAdExpressBean -> bean.onShow(holder.containerView){
                        mOnItemListener?.onClose(closePosition)
                        bean.onDislike(it)
                    }
                    is BytedanceAdExpressBean -> bean.onShow(holder.containerView){
                        mOnItemListener?.onClose(closePosition)
                        bean.onDislike(it)
                    }
                }
            }
            is BaseCustomViewHolder -> {
                // Custom rows bind themselves through the holder's bindBaseView. No divider, click
                // or close handling is applied to them here.
                holder.bindBaseView(bean)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The family picks between the news layouts and the ad layouts. Any family other than 0 or
        // 1073741824 goes to customProvider, which therefore must be non-null whenever a
        // CustomBaseBean is in the list.
        return when (DisplaySpec.getType(viewType)) {
            0 -> {
                val type = DisplaySpec.getDisplay(viewType)
                when (type) {
                    // The choose-city row is handled in both families, because its family comes
                    // from the bean class and not from its display type.
                    BaseBean.DisplayType.CHOOSE_CITY.value -> ChooseCityViewHolder(
                        LayoutInflater.from(mContext).inflate(R.layout.oblevel_sdk_news_item_choose_city, parent, false)
                    )
                    BaseBean.DisplayType.SMALL.value -> {
                        val view =
                            LayoutInflater.from(mContext).inflate(R.layout.oblevel_sdk_news_item_small, parent, false)
                        SmallViewHolder(view)
                    }
                    BaseBean.DisplayType.BIG.value -> {
                        val view =
                            LayoutInflater.from(mContext).inflate(R.layout.oblevel_sdk_news_item_big, parent, false)
                        BigViewHolder(view)
                    }
                    BaseBean.DisplayType.THREE.value -> {
                        val view =
                            LayoutInflater.from(mContext).inflate(R.layout.oblevel_sdk_news_item_three, parent, false)
                        ThreeViewHolder(view)
                    }
                    BaseBean.DisplayType.VIDEO.value -> {
                        val view =
                            LayoutInflater.from(mContext).inflate(R.layout.oblevel_sdk_news_item_video, parent, false)
                        VideoViewHolder(view)
                    }
                    BaseBean.DisplayType.SMALL_VIDEO.value -> {
                        val view = LayoutInflater.from(mContext)
                            .inflate(R.layout.oblevel_sdk_news_item_small_video, parent, false)
                        SmallVideoViewHolder(view)
                    }
                    else -> {
                        // Any other display value falls back to the no-image news layout. That
                        // includes the self-render and express values, which only the ad family
                        // maps.
                        val view =
                            LayoutInflater.from(mContext).inflate(R.layout.oblevel_sdk_news_item_no, parent, false)
                        NoViewHolder(view)
                    }
                }
            }
            1073741824 -> {
                val type = DisplaySpec.getDisplay(viewType)
                when (type) {
                    BaseBean.DisplayType.CHOOSE_CITY.value -> ChooseCityViewHolder(
                        LayoutInflater.from(mContext).inflate(R.layout.oblevel_sdk_news_item_choose_city, parent, false)
                    )
                    BaseBean.DisplayType.SMALL.value -> {
                        val view = LayoutInflater.from(mContext)
                            .inflate(R.layout.oblevel_sdk_news_item_small_ad, parent, false)
                        SmallViewHolder(view)
                    }
                    BaseBean.DisplayType.BIG.value -> {
                        val view = LayoutInflater.from(mContext)
                            .inflate(R.layout.oblevel_sdk_news_item_big_ad, parent, false)
                        BigViewHolder(view)
                    }
                    BaseBean.DisplayType.THREE.value -> {
                        val view = LayoutInflater.from(mContext)
                            .inflate(R.layout.oblevel_sdk_news_item_three_ad, parent, false)
                        ThreeViewHolder(view)
                    }
                    BaseBean.DisplayType.VIDEO.value -> {
                        val view = LayoutInflater.from(mContext)
                            .inflate(R.layout.oblevel_sdk_news_item_video_ad, parent, false)
                        VideoViewHolder(view)
                    }
                    // This display type and the next one share SelfRenderVideoAdViewHolder but use
                    // different layouts. Both layouts must therefore contain video_container,
                    // divider and the five base ids.
                    BaseBean.DisplayType.SELF_RENDER_VIDEO_AD.value -> {
                        val view = LayoutInflater.from(mContext)
                            .inflate(R.layout.oblevel_sdk_news_item_selfrender_video_ad, parent, false)
                        SelfRenderVideoAdViewHolder(view)
                    }
                    BaseBean.DisplayType.VIDEO_SELF_RENDER_VIDEO_AD.value -> {
                        val view = LayoutInflater.from(mContext)
                            .inflate(R.layout.oblevel_sdk_news_item_video_selfrender_video_ad, parent, false)
                        SelfRenderVideoAdViewHolder(view)
                    }
                    BaseBean.DisplayType.SMALL_VIDEO.value -> {
                        val view = LayoutInflater.from(mContext)
                            .inflate(R.layout.oblevel_sdk_news_item_small_video_ad, parent, false)
                        SmallVideoViewHolder(view)
                    }
                    // Express ads use a holder that does not derive from BaseViewHolder, so this
                    // layout only needs the container id.
                    BaseBean.DisplayType.EXPRESS_NATIVE_AD.value -> {
                        val view = LayoutInflater.from(mContext)
                            .inflate(R.layout.oblevel_sdk_ad_item_express, parent, false)
                        ExpressNativeAdViewHolder(view)
                    }
                    else -> {
                        // Unmatched display values in the ad family use the no-image ad layout.
                        val view =
                            LayoutInflater.from(mContext).inflate(R.layout.oblevel_sdk_news_item_no_ad, parent, false)
                        NoViewHolder(view)
                    }
                }
            }
            else -> customProvider!!.getCustomViewHolder(mContext, parent, DisplaySpec.getDisplay(viewType))
        }
    }

    /**
     * Replaces the contents in place, inside the list object given to the constructor, and sends
     * no change notification itself. Passing that same list object would empty it before the copy,
     * leaving the adapter with no items.
     */
    fun setData(list: List<BaseBean>) {
        mList.clear()
        mList.addAll(list)
    }

    fun setOnItemListener(listener: OnItemListener) {
        mOnItemListener = listener
    }

    /**
     * onClose receives closePosition, which skips a leading choose-city row. onNewsItemClick
     * receives the raw adapter position.
     */
    interface OnItemListener {
        //新闻点击
        fun onNewsItemClick(newsBean: NewsBean, position: Int)

        //选择城市
        fun onChooseCityClick()

        //点击删除
        fun onClose(position: Int)
    }

    /**
     * 选择城市ViewHolder
     */
    class ChooseCityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 基础ViewHolder
     */
    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each layout bound to a BaseViewHolder subclass must contain all five ids. The lookups
         * run during construction, and a missing id fails there because every field is non-null.
         */
        var titleTextView: TextView = itemView.findViewById(R.id.title)
        var labelTextView: TextView = itemView.findViewById(R.id.label)
        var adFlagLayout: LinearLayout = itemView.findViewById(R.id.ad_flag_layout)
        var adLogoImageView: ImageView = itemView.findViewById(R.id.ad_logo)
        var closeView: View = itemView.findViewById(R.id.close_item)
    }

    /**
     * 无图ViewHolder
     */
    class NoViewHolder(itemView: View) : BaseViewHolder(itemView)

    /**
     * 有图 ViewHolder
     */
    open class ImageBaseViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * The divider is shown or hidden on each bind, depending on the next bean.
         */
        var imageView: ImageView = itemView.findViewById(R.id.image)
        var timeView: TextView = itemView.findViewById(R.id.time_item)
        var divider:View = itemView.findViewById(R.id.divider)
    }

    /**
     * 小图ViewHolder
     */
    class SmallViewHolder(itemView: View) : ImageBaseViewHolder(itemView)

    /**
     * 大图ViewHolder
     */
    class BigViewHolder(itemView: View) : ImageBaseViewHolder(itemView) {
        /**
         * In news rows, both views are shown or hidden together by isVideo. Ad rows never change
         * them.
         */
        var videoShadowView: ImageView = itemView.findViewById(R.id.video_shadow)
        var videoPlayView: ImageView = itemView.findViewById(R.id.video_play_icon)
    }

    /**
     * 三图ViewHolder
     */
    class ThreeViewHolder(itemView: View) : ImageBaseViewHolder(itemView) {
        /**
         * These views load images only when the bean has three or more images.
         */
        var imageView2: ImageView = itemView.findViewById(R.id.image2)
        var imageView3: ImageView = itemView.findViewById(R.id.image3)
    }

    /**
     * Has no image or time views, so ad binding fills the base fields and moves the ad's video
     * view into videoContainer. Its divider is declared separately from ImageBaseViewHolder's and
     * is set by the same next-item rule.
     */
    class SelfRenderVideoAdViewHolder(itemView: View) : BaseViewHolder(itemView){
        var videoContainer: RelativeLayout = itemView.findViewById(R.id.video_container)
        var divider:View = itemView.findViewById(R.id.divider)
    }

    /**
     * 视频ViewHolder
     */
    class VideoViewHolder(itemView: View) : ImageBaseViewHolder(itemView) {
        /**
         * In news rows it shows only for a positive duration. In ad rows it is hidden when isAd is
         * true.
         */
        var time: TextView = itemView.findViewById(R.id.play_time)
    }

    /**
     * 小视频ViewHolder
     */
    class SmallVideoViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * This holder is not an ImageBaseViewHolder, so binding handles its image separately, and
         * it gets no time view or divider.
         */
        var imageView: ImageView = itemView.findViewById(R.id.image)
        var playView: TextView = itemView.findViewById(R.id.oblevel_play_count)
    }

    /**
     * 模板广告ViewHolder
     */
    class ExpressNativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * The express ad view is placed in this container by the bean's onShow during binding.
         */
        var containerView: FrameLayout = itemView.findViewById(R.id.container)
    }
}
