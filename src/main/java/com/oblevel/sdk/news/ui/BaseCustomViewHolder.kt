package com.oblevel.sdk.news.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oblevel.sdk.news.data.bean.BaseBean

/**
 * The row of a host's own item; it binds itself from the bean.
 */
abstract class BaseCustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindBaseView(bean: BaseBean)
}
