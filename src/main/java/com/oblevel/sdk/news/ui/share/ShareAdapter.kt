/*
 * Binds a fixed list of ShareUIBean entries to RecyclerView rows, each inflated from one item
 * layout that shows a title and an icon. One optional click listener, set after construction,
 * receives the tapped bean and its position. The click lambda reads the listener field when the
 * row is tapped, so a listener set after binding still gets the click.
 */
package com.oblevel.sdk.news.ui.share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblevel.sdk.news.R

class ShareAdapter(
    private val mContext: Context,
    private val mList: List<ShareUIBean>
) : RecyclerView.Adapter<ShareAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTextView: TextView = itemView.findViewById(R.id.share_title)
        var mIcon: ImageView = itemView.findViewById(R.id.share_icon)
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * The position captured here is the one at bind time, and it is what the listener receives.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList[position]
        holder.mTextView.setText(bean.title)
        holder.mIcon.setImageResource(bean.img)
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(
                bean,
                position
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // The parent is passed only to supply layout params, with attachToRoot false, because
        // RecyclerView attaches the row itself.
        val view = LayoutInflater.from(mContext).inflate(
            R.layout.oblevel_sdk_share_item,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun getItemCount() = mList.size

    interface OnItemClickListener {
        fun onItemClick(bean: ShareUIBean, position: Int)
    }
}
