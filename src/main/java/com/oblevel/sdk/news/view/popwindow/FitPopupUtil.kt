/*
 * Builds a new focusable popup on each showPopup call, shown below the anchor, with one CheckBox
 * per reason and a commit text at the bottom. Commit dismisses the popup and passes the positions
 * of the checked boxes, in reasons order, to the listener from setOnClickListener; with no
 * listener the picks are dropped.
 */
package com.oblevel.sdk.news.view.popwindow

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.oblevel.sdk.news.R

/**
 * A popup under a row's close button: the reasons to pick from and a commit button, which hands
 * the indexes of the picked reasons to the listener.
 */
class FitPopupUtil(private val activity: Activity, private val reasons: List<String>) {

    interface OnCommitClickListener {
        fun onClick(reason: List<Int>)
    }

    private var listener: OnCommitClickListener? = null

    fun setOnClickListener(listener: OnCommitClickListener) {
        this.listener = listener
    }

    fun showPopup(anchor: View) {
        val padding = (12 * activity.resources.displayMetrics.density).toInt()
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(ContextCompat.getColor(activity, R.color.oblevel_popup_bg))
        }
        // map keeps the order of reasons, so an index into boxes is also an index into reasons.
        val boxes = reasons.map { reason ->
            CheckBox(activity).apply {
                text = reason
                content.addView(this)
            }
        }
        // Created before the commit view so that its click handler can dismiss it.
        val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        TextView(activity).apply {
            id = R.id.oblevel_dislike_commit
            setText(R.string.oblevel_dislike_commit)
            setTextColor(ContextCompat.getColor(activity, R.color.oblevel_primary))
            setPadding(0, padding, 0, 0)
            setOnClickListener {
                popup.dismiss()
                // With reasons A, B, C and A and C checked this passes [0, 2]; nothing checked
                // passes an empty list.
                listener?.onClick(boxes.indices.filter { boxes[it].isChecked })
            }
            content.addView(this)
        }
        popup.showAsDropDown(anchor)
    }
}
