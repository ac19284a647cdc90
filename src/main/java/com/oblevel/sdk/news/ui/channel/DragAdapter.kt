/*
 * Shows TabBean entries as a grid of labels that can be reordered in place. addData fills mData,
 * and the drag callbacks then change that same list object directly, so it must be changed in
 * place and never reassigned. Each bean's inactive flag sets both the label's selected look and
 * its view type, which keeps drags within one group.
 */
package com.oblevel.sdk.news.ui.channel

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.TabBean

internal class DragAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are the view types the drag callback compares: inactive beans get 1000 and others get
     * 100, so an item can only swap with one of the same kind.
     */
    private val TYPE_LABEL_SELECTED = 100
    private val TYPE_LABEL_ALWAYS_SELECTED = 1000

    private var onItemClickListener: OnItemClickListener? = null

    var mData = ArrayList<TabBean>()

    @SuppressLint("NotifyDataSetChanged")
    fun addData(list: List<TabBean>) {
        // An empty list is ignored, and the old contents stay shown.
        if (list.isEmpty()) return
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return DragViewHolder(parent)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData[position]
        if (holder is DragViewHolder) {
            holder.tvItem.isSelected = bean.inactive
            holder.tvItem.text = mData[position].title
            holder.itemView.setOnClickListener {
                onItemClickListener?.onItemClick(position, mData[position])
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (mData[position].inactive) {
            TYPE_LABEL_ALWAYS_SELECTED
        } else {
            TYPE_LABEL_SELECTED
        }
    }

    internal interface OnItemClickListener{
        fun onItemClick(position: Int, data: TabBean)
    }

    override fun getItemCount() = mData.size

    internal class DragViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.oblevel_sdk_drag_item, parent, false)
    ) {
        var tvItem: TextView = itemView.findViewById(R.id.tv_item)
    }

}
