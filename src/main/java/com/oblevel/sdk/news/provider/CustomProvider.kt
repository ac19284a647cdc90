package com.oblevel.sdk.news.provider

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oblevel.sdk.news.data.bean.CustomBaseBean
import com.oblevel.sdk.news.data.bean.TabBean

/**
 * The host's own items mixed into a feed: the items for a page, their rows, and the outcome of
 * each page.
 */
interface CustomProvider {
    fun getCustomList(tab: TabBean, isInit: Boolean): List<CustomBaseBean>?

    fun loadResult(success: Boolean, tab: TabBean, isInit: Boolean)

    fun getCustomViewHolder(context: Context, parent: ViewGroup, type: Int): RecyclerView.ViewHolder
}
