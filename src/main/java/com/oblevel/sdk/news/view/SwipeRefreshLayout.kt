/*
 * Wraps the one child declared in XML in an androidx SwipeRefreshLayout, which runs the pull
 * gesture and calls the listener, and lays a TextView tip over the top edge. A caller starts the
 * spinner with setRefreshing(true, ...) and ends it with setRefreshing(false, success, count).
 * Ending picks the tip text, shows the tip and posts hideTip to hide it 1.5 seconds later.
 */
package com.oblevel.sdk.news.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.oblevel.sdk.news.R

/**
 * Pull-to-refresh around a list (androidx's SwipeRefreshLayout does the gesture), with a short
 * tip of how a refresh ended.
 */
class SwipeRefreshLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface OnRefreshListener {
        fun onRefresh()
    }

    private val refreshLayout = androidx.swiperefreshlayout.widget.SwipeRefreshLayout(context)
    private val tip = TextView(context)
    private val hideTip = Runnable { tip.visibility = View.GONE }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs after the XML children are attached, so child 0 is the declared list; it is
        // detached first because a view can have only one parent.
        val content = getChildAt(0)
        removeView(content)
        refreshLayout.addView(content)
        addView(refreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        tip.gravity = Gravity.CENTER
        tip.setBackgroundResource(R.color.oblevel_tip_bg)
        tip.setTextColor(resources.getColor(R.color.oblevel_primary, null))
        val padding = (8 * resources.displayMetrics.density).toInt()
        tip.setPadding(padding, padding, padding, padding)
        tip.visibility = View.GONE
        // Added last so the FrameLayout draws it above the list.
        addView(tip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshLayout.setOnRefreshListener { listener.onRefresh() }
    }

    var isRefreshing: Boolean
        get() = refreshLayout.isRefreshing
        set(refreshing) {
            refreshLayout.isRefreshing = refreshing
        }

    /**
     * Ends or starts the spinner; when it ends, tells how many items came, or that it failed.
     */
    fun setRefreshing(refreshing: Boolean, success: Boolean, count: Int) {
        isRefreshing = refreshing
        if (refreshing) {
            return
        }
        // Failure wins over count: success false with count 5 shows the failed text, and success
        // with count 0 shows the none text.
        tip.text = when {
            !success -> context.getString(R.string.oblevel_refresh_failed)
            count > 0 -> context.getString(R.string.oblevel_refresh_count, count)
            else -> context.getString(R.string.oblevel_refresh_none)
        }
        tip.visibility = View.VISIBLE
        // Cancels a pending hide, so a second end within 1.5 seconds keeps its tip up for a full
        // 1.5 seconds.
        removeCallbacks(hideTip)
        postDelayed(hideTip, 1500)
    }
}
