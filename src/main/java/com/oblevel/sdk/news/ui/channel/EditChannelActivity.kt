/*
 * Screen for reordering the tab list of one channel type by drag and saving the result. onCreate
 * reads the type from the intent and loads its tabs from SdkConfig into a four-column grid. The
 * grid's adapter list is shared with an ItemTouchHelper callback. Drag events pass from
 * ItemDragHelperCallBack into listenerCallback, which reorders that list and adjusts the dragged
 * view. The commit button only reacts once a drag has ended. Pressing it publishes the new order
 * to the app-wide config LiveData and writes it to a file.
 */
package com.oblevel.sdk.news.ui.channel

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.ChannelConfigUtils
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.utils.setStatusBarFollowNightMode

class EditChannelActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var mType: String
    private lateinit var mToolbar: Toolbar
    private lateinit var mTitleTextView: TextView
    private lateinit var mCommit: TextView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mData: List<TabBean>
    private lateinit var mAdapter: DragAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.oblevel_sdk_activity_channel)
        // Without a type extra the activity stops here, before any view setup.
        val type = intent.getStringExtra("type") ?: return
        mType = type
        mData = SdkConfig.getTabConfig(type) ?: emptyList()
        initView()
        setToolbar()
    }

    private fun initView() {
        mCommit = findViewById(R.id.change_commit)
        mRecyclerView = findViewById(R.id.recycler_view)
        mRecyclerView.layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        mAdapter = DragAdapter()
        mAdapter.addData(mData)
        mRecyclerView.adapter = mAdapter
        // The callback gets the adapter's own list, so it sees the order produced by onMove when
        // it decides whether an item may be dragged.
        val callback: ItemTouchHelper.Callback = ItemDragHelperCallBack(mAdapter.mData, listenerCallback)
        val helper = ItemTouchHelper(callback)
        helper.attachToRecyclerView(mRecyclerView)
    }


    private val listenerCallback: ItemDragHelperCallBack.OnHelperCallBack = object :
        ItemDragHelperCallBack.OnHelperCallBack {
        override fun onMove(fromPosition: Int, targetPosition: Int) {
            // The bean is removed and then reinserted: for [A, B, C, D], moving 0 to 2 first gives
            // [B, C, D], and inserting at 2 gives [B, C, A, D].
            val bean = mAdapter.mData[fromPosition]
            mAdapter.mData.removeAt(fromPosition)
            mAdapter.mData.add(targetPosition, bean)
            mAdapter.notifyItemMoved(fromPosition, targetPosition)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            viewHolder.itemView.alpha = 1.0f
            viewHolder.itemView.scaleX = 1.0f
            viewHolder.itemView.scaleY = 1.0f
            // Ending any drag marks the commit button selected and attaches this activity as its
            // click listener.
            mCommit.isSelected = true
            mCommit.setOnClickListener(this@EditChannelActivity)
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {
            viewHolder.itemView.alpha = 1.0f
            // The picked-up item stays enlarged until clearView restores its scale.
            viewHolder.itemView.scaleX = 1.2f
            viewHolder.itemView.scaleY = 1.2f
        }
    }

    private fun setToolbar() {
        mToolbar = findViewById(R.id.toolbar)
        mTitleTextView = findViewById(R.id.toolbar_title)
        mTitleTextView.text = "编辑频道"
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        mToolbar.setNavigationOnClickListener {
            finish()
        }
        setStatusBarFollowNightMode()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.change_commit) {
            // If any part of the current config is missing, the click ends silently without saving
            // or closing.
            val oldConfig = SdkAppInstance.appViewModel.sdkConfigLiveData.value ?: return
            val oldChannelConfigMap = oldConfig.channelConfigMap ?: return
            val channelConfig = oldChannelConfigMap[mType] ?: return
            // The stored channel entry is flagged manual and carries the list in its dragged
            // order.
            val channelConfigNew = channelConfig.copy(manual = true, list = mAdapter.mData)
            val newChannelConfigMap = oldChannelConfigMap.toMutableMap()
            newChannelConfigMap[mType] = channelConfigNew

            val newSdkConfig = oldConfig.copy(channelConfigMap = newChannelConfigMap)
            // postValue hands the new config to observers later on the main thread, while the JSON
            // of the channel map is written to the file straight away.
            SdkAppInstance.appViewModel.sdkConfigLiveData.postValue(newSdkConfig)
            val newAppChannelConfig = SdkConfig.AppChannelConfig(newChannelConfigMap)
            val str = SdkAppInstance.gson.toJson(newAppChannelConfig)
            ChannelConfigUtils.saveConfigToFile(applicationContext, str)
            finish()
        }
    }
}
