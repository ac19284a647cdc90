/*
 * Adds a load-more footer to RecyclerView: an item decoration reserves footerHeight pixels below
 * the row of the adapter's last item and draws there the text for the current LoadStatus, none for
 * STATUS_NORMAL. onScrolled turns the status to STATUS_LOADING_MORE and notifies the listener when
 * a downward scroll reaches the end. setLoadStatus records a later status and redraws the footer,
 * notifying only when asked.
 */
package com.oblevel.sdk.news.view.recyclerview2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.oblevel.sdk.news.R

enum class LoadStatus {
    STATUS_NORMAL, STATUS_LOADING_MORE, STATUS_LOAD_FAILED, STATUS_NO_MORE_DATA
}

/**
 * A list with a footer line under its last row. Scrolling to the end asks for more: the status
 * turns to STATUS_LOADING_MORE and the listener hears it.
 */
class RecyclerView2(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var loadStatus = LoadStatus.STATUS_NORMAL
    private var listener: ((LoadStatus) -> Unit)? = null
    /**
     * 40 dp in pixels: at density 3.0, 120 px.
     */
    private val footerHeight = (40 * resources.displayMetrics.density).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // 13 sp, so the text follows the user's font scale.
        textSize = 13 * resources.displayMetrics.scaledDensity
        color = ContextCompat.getColor(context, R.color.oblevel_subtitle)
        textAlign = Paint.Align.CENTER
    }

    init {
        addItemDecoration(object : ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
                if (isLastRow(view)) {
                    // Set for the last row whatever the status, so the gap stays even when no text
                    // is drawn.
                    outRect.bottom = footerHeight
                }
            }

            override fun onDrawOver(c: Canvas, parent: RecyclerView, state: State) {
                val text = footerText() ?: return
                // Only attached children are checked, so nothing is drawn while the last row is
                // off screen.
                for (i in 0 until childCount) {
                    val child = getChildAt(i)
                    if (isLastRow(child)) {
                        // The baseline is the footer's middle plus a third of the text size, to
                        // centre the glyphs: with footerHeight 120 and textSize 39 it sits 73 px
                        // under the row.
                        c.drawText(text, width / 2f, child.bottom + footerHeight / 2f + paint.textSize / 3, paint)
                    }
                }
            }
        })
    }

    private fun isLastRow(view: View): Boolean {
        val count = adapter?.itemCount ?: 0
        return count > 0 && getChildAdapterPosition(view) == count - 1
    }

    private fun footerText(): String? = when (loadStatus) {
        LoadStatus.STATUS_LOADING_MORE -> context.getString(R.string.oblevel_loading_more)
        LoadStatus.STATUS_LOAD_FAILED -> context.getString(R.string.oblevel_load_failed)
        LoadStatus.STATUS_NO_MORE_DATA -> context.getString(R.string.oblevel_no_more)
        LoadStatus.STATUS_NORMAL -> null
    }

    fun getLoadStatus(): LoadStatus = loadStatus

    /**
     * Sets the footer's status; the listener hears it only when notify is true.
     */
    fun setLoadStatus(status: LoadStatus, notify: Boolean = false) {
        loadStatus = status
        // Makes the decoration recompute offsets and redraw, so the footer shows the new text.
        invalidateItemDecorations()
        if (notify) {
            listener?.invoke(status)
        }
    }

    fun setOnLoadStatusChangedListener(listener: (LoadStatus) -> Unit) {
        this.listener = listener
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        // A failed page is asked for again by scrolling to the end again.
        if (dy > 0 && !canScrollVertically(1) && (adapter?.itemCount ?: 0) > 0 &&
            (loadStatus == LoadStatus.STATUS_NORMAL || loadStatus == LoadStatus.STATUS_LOAD_FAILED)
        ) {
            // Only STATUS_NORMAL and STATUS_LOAD_FAILED pass the guard, so while loading or after
            // STATUS_NO_MORE_DATA further scrolling asks for nothing.
            setLoadStatus(LoadStatus.STATUS_LOADING_MORE, true)
        }
    }
}
