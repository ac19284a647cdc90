/*
 * Holds one parsed Bytedance news reply (status code, message, request id, more-pages flag and
 * item list) and converts its items into BytedanceNewsBean objects.
 */
package com.oblevel.sdk.news.data.model.bytedance

import androidx.annotation.Keep
import com.oblevel.sdk.news.data.bean.BytedanceNewsBean
import com.oblevel.sdk.news.data.bean.TabBean

/**
 * 字节跳动模块 - 返回值封装
 */
@Keep
data class BytedanceResponse(val ret:Int, val msg:String, val req_id:String, val has_more:Boolean, val data:List<BytedanceItem>) {

    companion object {
        fun toNewsBean(items: List<BytedanceItem>, category: String, channelType: TabBean.ChannelType, newsTab:String, partner:String): List<BytedanceNewsBean> {
            // Capacity is preset to the input size, and items are mapped in input order with
            // identical arguments, so an empty input yields an empty list.
            val list = ArrayList<BytedanceNewsBean>(items.size)
            items.forEach {
                list.add(it.toNewsBean(category, channelType, newsTab, partner))
            }
            return list
        }
    }
}
