/*
 * Shows a list of CityBean rows in a RecyclerView, one text row each, and answers group questions
 * for StickHeaderDecoration and section lookups. A group starts wherever an item's groupName
 * differs from the one before it. Items of one group therefore have to sit next to each other, or
 * the group gets more than one header.
 */
package com.oblevel.sdk.news.ui.city

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oblevel.sdk.news.R

class CityAdapter(
    private val mContext: Context,
    private val mList: List<CityBean>
) : RecyclerView.Adapter<CityAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    fun getGroupName(position: Int): String {
        return mList[position].groupName
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Scans from the top. If section equals the oblevel_sidebar_pos string, it returns 0 at the
     * first item; otherwise it returns the first index whose groupName matches. An empty list or
     * no match gives -1. Example: groups [A, A, B] and "B" give 2.
     */
    fun getPositionForSection(section: String): Int {
        val count = itemCount
        for (i in 0 until count) {
            val groupName = mList[i].groupName
            if (section == mContext.resources.getString(R.string.oblevel_sidebar_pos)) {
                return 0
            } else if (section == groupName) {
                return i
            }
        }
        return -1
    }

    /**
     * 首个或者分类不一样为首部
     */
    fun isItemHeader(position: Int): Boolean {
        // Groups [A, A, B] make positions 0 and 2 headers; testing position 0 first keeps position
        // - 1 from going below zero.
        return position == 0 || mList[position - 1].groupName != mList[position].groupName
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTextView: TextView = itemView.findViewById(R.id.tv_item_text)
        var mCityLay: LinearLayout = itemView.findViewById(R.id.city_item)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val text = mList[position].text
        holder.mTextView.text = text
        // The listener is read at click time, so one set after binding still gets clicks.
        holder.mCityLay.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(it, mList[position], position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext)
            .inflate(R.layout.oblevel_sdk_city_item, parent, false)
        return ViewHolder(itemView)
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, bean: CityBean, position: Int)
    }
}
