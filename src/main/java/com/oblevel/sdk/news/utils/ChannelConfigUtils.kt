/*
 * Merges locally saved and remotely fetched channel tab lists, and reads or writes the raw config
 * text in a single UTF-8 file under the app's files directory.
 */
package com.oblevel.sdk.news.utils

import android.content.Context
import com.oblevel.sdk.news.data.bean.TabBean
import java.io.File
import kotlin.io.readText
import kotlin.io.writeText

internal object ChannelConfigUtils {
    private const val CONFIG_FILE_NAME = "oblevel_sdk_config"

    private fun getConfigFile(context: Context): File {
        val path = context.filesDir.path + File.separator + CONFIG_FILE_NAME
        val file = File(path)
        // createNewFile creates an empty file only when none exists, so a first read yields empty
        // text rather than throwing.
        file.createNewFile()
        return file
    }

    /**
     * 合并本地与远程的频道配置：无效频道在前，其后为按本地顺序保留的有效频道，
     * 远程新增的频道按其在远程中的位置插入
     */
    fun getResolvedChannelConfig(local: List<TabBean>?, remote: List<TabBean>?): List<TabBean> {
        // An empty remote list wins over any local list. An empty local list returns the remote
        // list as is, with its inactive entries in their remote positions.
        if (remote.isNullOrEmpty()) return listOf()
        if (local.isNullOrEmpty()) return remote

        // 拿到无效的频道配置
        val invalid = remote.filter { it.inactive }
        // 拿到远程有效的频道配置，作为最终默认
        val newChannels = remote.filter { !it.inactive }

        // 本地有效的频道配置
        val channels = local.filter { !it.inactive }
            .mapNotNull { c -> newChannels.firstOrNull { it.title == c.title } }.toMutableList()

        // 远程最新增加的频道配置
        newChannels.forEachIndexed { index, bean ->
            if (channels.firstOrNull { it.title == bean.title } == null) {
                // Example: active remote [A, B, C] with local [C, A] gives channels [C, A]. B is
                // missing at index 1, so it is inserted there, giving [C, B, A].
                channels.add(index, bean)
            }
        }
        return invalid + channels
    }

    fun readConfigFromFile(context: Context) = getConfigFile(context).readText(Charsets.UTF_8)

    fun saveConfigToFile(context: Context, config: String) {
        getConfigFile(context).writeText(config, Charsets.UTF_8)
    }
}
