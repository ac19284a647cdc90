/*
 * Draws group headers for a RecyclerView whose adapter is a CityAdapter, plus a pinned header at
 * the top for the group of the first visible row. getItemOffsets reserves mItemHeaderHeight above
 * each row that isItemHeader marks. onDraw then paints a band and the group name into that gap,
 * and onDrawOver paints the pinned header above all rows. When the next row starts a new group,
 * the pinned header slides up with the bottom edge of the first visible row. With any other
 * adapter, every callback returns without doing anything; onDrawOver also expects a
 * LinearLayoutManager.
 */
package com.oblevel.sdk.news.ui.city

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oblevel.sdk.news.R

import kotlin.math.min

class StickHeaderDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * Header height in pixels, used both as the reserved gap and as the band height, so the two
     * stay the same size.
     */
    private val mItemHeaderHeight // 头部按钮高度
            : Int

    //字体离左边的距离
    private val mTextPaddingLeft: Int
    private val mItemHeaderPaint: Paint
    private val mTextPaint: Paint
    private val mLinePaint: Paint
    private val mTextRect: Rect

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 26dp at density 2.75 gives 71.5 + 0.5 = 72.
     */
    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (parent.adapter !is CityAdapter) {
            return
        }
        val adapter = parent.adapter as CityAdapter

        //判断 当前 view 是否是分组中开口的第一个item
        val position = parent.getChildLayoutPosition(view)
        // Only rows that start a group get a top inset; all other rows get 0, so rows inside a
        // group touch.
        if (adapter.isItemHeader(position)) {
            outRect.top = mItemHeaderHeight
        } else {
            outRect.top = 0
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.adapter !is CityAdapter) {
            return
        }
        val adapter = parent.adapter as CityAdapter
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val view = parent.getChildAt(i)
            val position = parent.getChildLayoutPosition(view)
            // The band fills the reserved gap from view.top - height to view.top. The baseline
            // sits at the band's middle plus half the text height, which roughly centres the text.
            // Example: height 78, view.top 200, text height 30 gives a band from 122 to 200 and a
            // baseline at 122 + 39 + 15 = 176.
            if (adapter.isItemHeader(position)) { // 是否是分组头
                val left = parent.paddingLeft.toFloat()
                val right = (parent.width - parent.paddingRight).toFloat()

                // 画条目头部颜色
                c.drawRect(
                    left, view.top - mItemHeaderHeight.toFloat(),
                    right, view.top.toFloat(), mItemHeaderPaint
                )

                // 画条目头部文字
                mTextPaint.getTextBounds(
                    adapter.getGroupName(position),
                    0,
                    adapter.getGroupName(position).length,
                    mTextRect
                )
                c.drawText(
                    adapter.getGroupName(position),
                    left + mTextPaddingLeft,
                    view.top - mItemHeaderHeight + mItemHeaderHeight / 2 + (mTextRect.height() / 2).toFloat(),
                    mTextPaint
                )
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.adapter !is CityAdapter) {
            return
        }
        val adapter = parent.adapter as CityAdapter
        val layoutManager = parent.layoutManager as LinearLayoutManager
        val position = layoutManager.findFirstVisibleItemPosition() //第一个可见的view的位置
        // 没有可见条目时不绘制悬停头部
        val underView = parent.findViewHolderForAdapterPosition(position)?.itemView ?: return
        // If the next row opens a new group, the sticky header is pushed up as the current row
        // scrolls off. The last row has no next row.
        val isHeader = position + 1 < adapter.itemCount && adapter.isItemHeader(position + 1)
        val paddingTop = parent.paddingTop //获取padding值
        val paddingLeft = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        if (isHeader) {
            // While the last row of a group scrolls off, its bottom falls below the header height
            // and the band shrinks with it. Example: height 78 and bottom 50 give 50.
            val offsetBottom = min(mItemHeaderHeight, underView.bottom)

            //画悬停头部颜色
            c.drawRect(
                paddingLeft.toFloat(),
                (underView.top + paddingTop - mItemHeaderHeight).toFloat(),
                right.toFloat(),
                paddingTop + offsetBottom.toFloat(),
                mItemHeaderPaint
            )

            //画悬停头部文字
            mTextPaint.getTextBounds(
                adapter.getGroupName(position),
                0,
                adapter.getGroupName(position).length,
                mTextRect
            )

            // 超出头部偏移量
            c.drawText(
                adapter.getGroupName(position),
                paddingLeft + mTextPaddingLeft.toFloat(),
                (paddingTop + mItemHeaderHeight / 2 + mTextRect.height() / 2)
                    .toFloat() - (mItemHeaderHeight - offsetBottom),
                mTextPaint
            )
        } else {
            // No group change follows, so a full-height band is drawn fixed just below the top
            // padding.
            c.drawRect(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                right.toFloat(),
                paddingTop + mItemHeaderHeight.toFloat(),
                mItemHeaderPaint
            )

            //画悬停头部文字
            mTextPaint.getTextBounds(
                adapter.getGroupName(position),
                0,
                adapter.getGroupName(position).length,
                mTextRect
            )
            c.drawText(
                adapter.getGroupName(position),
                paddingLeft + mTextPaddingLeft.toFloat(),
                (paddingTop + mItemHeaderHeight / 2
                        + (mTextRect.height() / 2).toFloat()),
                mTextPaint
            )
        }
        c.save()
    }

    init {
        mItemHeaderHeight = dp2px(context, 26f)
        mTextPaddingLeft = dp2px(context, 10f)
        mItemHeaderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mTextRect = Rect()
        mItemHeaderPaint.color = ContextCompat.getColor(context, R.color.oblevel_divider)
        // Paint.textSize is in pixels, so unlike the header height and padding this size does not
        // scale with density.
        mTextPaint.textSize = 26f
        mTextPaint.color = ContextCompat.getColor(context, R.color.oblevel_title)
        mLinePaint.color = ContextCompat.getColor(context, R.color.oblevel_divider)
    }
}
