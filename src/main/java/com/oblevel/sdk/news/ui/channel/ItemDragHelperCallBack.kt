/*
 * Adapts ItemTouchHelper's callback to a narrower interface, so the owner handles list changes and
 * visual effects. Drags are allowed in all four directions, and swiping is disabled. Beans marked
 * inactive cannot be dragged. Moves between items of different view types are refused before
 * positions reach onCallBack.onMove.
 */
package com.oblevel.sdk.news.ui.channel

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.oblevel.sdk.news.data.bean.TabBean

class ItemDragHelperCallBack constructor(val list: List<TabBean>, var onCallBack:OnHelperCallBack): ItemTouchHelper.Callback() {

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        onCallBack.clearView(recyclerView,viewHolder)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Returning 0 gives an inactive item no movement flags, so it cannot be picked up.
        return if (list[viewHolder.adapterPosition].inactive) {
            0
        } else makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            0
        )
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        if (viewHolder.itemViewType != target.itemViewType) { //不同类型移动的时候不作处理
            return false
        }
        val fromPosition = viewHolder.adapterPosition //拿到当前ViewHolder的position
        val toPosition = target.adapterPosition //拿到目标ViewHolder的position
        //更新UI
        onCallBack.onMove(fromPosition,toPosition)
        // Returning true after the owner has moved the item tells ItemTouchHelper the swap is
        // done.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // A null holder, which ItemTouchHelper passes when nothing is selected, is not forwarded
        // to the owner.
        if (viewHolder != null) {
            onCallBack.onSelectedChanged(viewHolder,actionState)
        }
    }

    interface OnHelperCallBack {
        fun onMove(fromPosition: Int, targetPosition: Int)

        fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder)

        fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int)
    }
}
