/*
 * Loads the SDK's news configuration and answers per-tab lookups from it. initSdkConfig runs on an
 * IO coroutine and fetches the remote config. It merges each tab with the channel config cached in
 * a local file, posts the result to SdkAppInstance.appViewModel.sdkConfigLiveData and writes the
 * merged map back to the file. getTabConfig and getTabChannelConfig read that LiveData's current
 * value, so they return null until a SUCCESS snapshot has been posted. getTabChannelConfig turns a
 * tab's ad entries into a fixed seven-slot list and a per-position map of which ad kind fills each
 * feed slot.
 */
package com.oblevel.sdk.news.utils

import androidx.annotation.Keep

import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.OblevelDataSource
import com.oblevel.sdk.news.data.bean.AdBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsConfigResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsConfigResponse.Companion.toTabBeanList

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Snapshot posted to the LiveData. Every field but the status stays null except in a SUCCESS
 * snapshot, and even then a news-source config is null when the response gave no usable
 * credentials for it.
 */
data class SdkConfig(
    val getConfigStatus: GetConfigStatus = GetConfigStatus.INIT,
    val bytedanceNewsConfig: BytedanceNewsConfig? = null,
    val baiduNewsConfig: BaiduNewsConfig? = null,
    val baiduNewsSdkConfig: BaiduNewsSdkConfig? = null,
    val channelConfigMap: Map<String, ChannelConfig>? = null,
) {
    /**
     * initSdkConfig posts PROCESSING when it starts and then exactly one of SUCCESS or FAILED.
     * INIT is only the default for a snapshot built without a status.
     */
    enum class GetConfigStatus {
        INIT, SUCCESS, PROCESSING, FAILED
    }

    /**
     * Built from a "toutiao" entry. accessToken comes from shared preferences and is a var, so it
     * is mutable on the posted object.
     */
    data class BytedanceNewsConfig(
        val partner: String,
        val securityKey: String,
        var accessToken: String? = null,
    )

    /**
     * Built from a "baidu" entry: appSid is its appid, token its secret and redirect the entry's
     * redirect flag.
     */
    data class BaiduNewsConfig(
        val appSid: String,
        val token: String? = null,
        val redirect: Boolean? = false
    )

    /**
     * Built from a "baidusdk" entry, which needs both appid and secret even though only the appid
     * is kept.
     */
    data class BaiduNewsSdkConfig(
        val appSid: String,
    )

    @Keep
    data class AppChannelConfig(
        val channelConfigMap: Map<String, ChannelConfig>?
    )

    /**
     * Per-tab-type config. version is compared with the remote tab version, and manual decides
     * whether the local tab list is merged with the remote one.
     */
    @Keep
    data class ChannelConfig(
        val manual: Boolean = false,
        val list: List<TabBean>,
        val adConfigList: List<OblevelNewsConfigResponse.AdverConfig>,
        val version: Int,
    )

    /**
     * Result of getTabChannelConfig. nativeAdConfig holds the BYTEDANCE or ADROI entry, and
     * positionList has perCount + 1 codes: 0 for none, 1 for a self ad and 2 for a native ad.
     */
    data class TabChannelConfig(
        val perCount: Int,
        val nativeAdConfig: OblevelNewsConfigResponse.AdConfig?,
        val selfAdConfig: OblevelNewsConfigResponse.AdConfig?,
        val detailAdConfig: OblevelNewsConfigResponse.AdConfig?,
        val news1AdConfig: OblevelNewsConfigResponse.AdConfig?,
        val news2AdConfig: OblevelNewsConfigResponse.AdConfig?,
        val video1AdConfig: OblevelNewsConfigResponse.AdConfig?,
        val video2AdConfig: OblevelNewsConfigResponse.AdConfig?,
        val positionList: List<Int> = emptyList()
    )

    companion object {

        /**
         * Returns seven configs in the fixed order native, self, detail, news1, news2, video1,
         * video2, which getTabChannelConfig reads by index. Returns null when no entry matches or
         * the matching entry has no ads.
         */
        private fun getAdConfig(
            adConfigList: List<OblevelNewsConfigResponse.AdverConfig>,
            tabBean: TabBean
        ): List<OblevelNewsConfigResponse.AdConfig?>? {
            // Only the first entry matching the tab's source and channel type is used; later
            // matches are never examined.
            adConfigList.forEach {
                // A missing newsType counts as "news", so it matches any channel type that begins
                // with "news".
                if (it.source == tabBean.newsSource.value && tabBean.channelType.value.startsWith(
                        it.newsType ?: "news")
                ) {
                    val list = it.list
                    // An empty list returns null at once instead of trying a later matching entry.
                    if (list.isNullOrEmpty()) {
                        return null
                    }
                    var bytedanceAd: OblevelNewsConfigResponse.AdConfig? = null
                    var selfAd: OblevelNewsConfigResponse.AdConfig? = null
                    var detailAd: OblevelNewsConfigResponse.AdConfig? = null
                    var news1: OblevelNewsConfigResponse.AdConfig? = null
                    var news2: OblevelNewsConfigResponse.AdConfig? = null
                    var video1: OblevelNewsConfigResponse.AdConfig? = null
                    var video2: OblevelNewsConfigResponse.AdConfig? = null
                    // If two ads share a source, the later one wins; sources not listed below are
                    // dropped.
                    list.forEach { adConfig ->
                        when (adConfig.source) {
                            // BYTEDANCE and ADROI share the native slot, so whichever comes last
                            // in the list is kept.
                            AdBean.AdSource.BYTEDANCE.value, AdBean.AdSource.ADROI.value -> {
                                bytedanceAd = adConfig
                            }
                            AdBean.AdSource.DETAIL.value -> {
                                detailAd = adConfig
                            }
                            AdBean.AdSource.SELF.value -> {
                                selfAd = adConfig
                            }
                            AdBean.AdSource.NEWS1.value -> {
                                news1 = adConfig
                            }
                            AdBean.AdSource.NEWS2.value -> {
                                news2 = adConfig
                            }
                            AdBean.AdSource.VIDEO1.value -> {
                                video1 = adConfig
                            }
                            AdBean.AdSource.VIDEO2.value -> {
                                video2 = adConfig
                            }
                        }
                    }
                    return listOf(bytedanceAd, selfAd, detailAd, news1, news2, video1, video2)
                }
            }
            return null
        }

        private fun getChannelConfig(type: String): ChannelConfig? {
            // Null before any snapshot is posted and while the status is PROCESSING or FAILED,
            // since those snapshots carry no map.
            return SdkAppInstance.appViewModel.sdkConfigLiveData.value?.channelConfigMap?.get(type)
        }

        /**
         * Returns null when the type has no channel config, no ad entry matches the tab, or
         * building the positions throws.
         */
        fun getTabChannelConfig(type: String, tabBean: TabBean): TabChannelConfig? {
            return try {
                val channelConfig = getChannelConfig(type)
                channelConfig?.run {
                    getAdConfig(adConfigList, tabBean)?.run {
                        val bytedanceAd = get(0)
                        val selfAd = get(1)
                        val detailAd = get(2)
                        val news1 = get(3)
                        val news2 = get(4)
                        val video1 = get(5)
                        val video2 = get(6)
                        // Index i stands for feed position i + 1, because ad locations are
                        // 1-based; perCount 5 gives six slots.
                        val list = MutableList(tabBean.perCount + 1) {
                            0
                        }
                        // Self ads are marked first so that a native ad at the same location
                        // overwrites them. For example, perCount 5 with self locations [2] and
                        // native locations [2, 4] gives [0, 2, 0, 2, 0, 0].
                        selfAd?.location?.forEach {
                            list[it - 1] = 1
                        }
                        bytedanceAd?.location?.forEach {
                            list[it - 1] = 2
                        }
                        TabChannelConfig(
                            tabBean.perCount,
                            bytedanceAd,
                            selfAd,
                            detailAd,
                            news1,
                            news2,
                            video1,
                            video2,
                            list
                        )
                    }
                }
            } catch (th: Throwable) {
                // Any failure, such as an ad location of 0 or above perCount + 1 indexing outside
                // the list, yields null for the whole tab rather than a partial config.
                null
            }
        }

        /**
         * Returns the given type's tab list from the current snapshot, or null if nothing has been
         * posted yet or the type is absent.
         */
        fun getTabConfig(type: String): List<TabBean>? {
            try {
                return SdkAppInstance.appViewModel.sdkConfigLiveData.value?.channelConfigMap?.get(type)?.list
            } catch (th: Throwable) {
            }
            return null
        }

        fun initSdkConfig() {
            // postValue is used because this runs off the main thread. If several values are
            // posted before the main thread dispatches them, observers see only the last one, so
            // PROCESSING can be skipped.
            GlobalScope.launch(Dispatchers.IO) {
                SdkAppInstance.appViewModel.sdkConfigLiveData.postValue(
                    SdkConfig(
                        GetConfigStatus.PROCESSING
                    )
                )
                var response: OblevelNewsConfigResponse? = null
                try {
                    // A failed fetch leaves response null, which ends in FAILED below.
                    response = OblevelDataSource.getNewsConfig()
                } catch (th: Throwable) {
                    // ignored
                }
                var localAppChannelConfig: AppChannelConfig? = null
                try {
                    // A missing or unreadable file leaves the local config null, so each tab is
                    // then taken from the remote response alone.
                    val content = ChannelConfigUtils.readConfigFromFile(SdkAppInstance.applicationContext)
                    localAppChannelConfig = SdkAppInstance.gson.fromJson(content, AppChannelConfig::class.java)
                } catch (th: Throwable) {
                    // ignored
                }
                SdkLogger.info("response:$response")
                SdkLogger.info("localAppChannelConfig:$localAppChannelConfig")
                val channelConfigMap: MutableMap<String, ChannelConfig> = mutableMapOf()
                try {
                    // A nonzero code falls through to the FAILED post. So does any exception
                    // thrown while building the maps.
                    if (response != null && response.code == 0) {
                        response.tabList.forEach {
                            var tabList = toTabBeanList(it.list)
                            val local = localAppChannelConfig?.channelConfigMap?.get(it.tabType)
                            // The local list is merged only when it was set manually and the
                            // remote version is not older. With local version 3, a remote version
                            // of 3 merges. A remote version of 2 uses the remote list as is, but
                            // manual stays true.
                            val channelConfig = if (it.version >= (local?.version ?: 0) && local?.manual == true) {
                                tabList = ChannelConfigUtils.getResolvedChannelConfig(local.list, tabList)
                                ChannelConfig(
                                    local.manual,
                                    tabList,
                                    it.adver ?: emptyList(),
                                    it.version
                                )
                            } else {
                                // A null remote list becomes empty, so the config always has a
                                // list.
                                if (tabList == null) {
                                    tabList = emptyList()
                                }
                                ChannelConfig(
                                    local?.manual ?: false,
                                    tabList,
                                    it.adver ?: emptyList(),
                                    it.version
                                )
                            }
                            // A repeated tabType replaces the earlier entry.
                            channelConfigMap[it.tabType] = channelConfig
                        }

                        // Read fresh on each load; null when no token has been stored.
                        val accessToken = SdkAppInstance.sharedPreferences.getString("bytedance_access_token", null)
                        var bytedanceNewsConfig: BytedanceNewsConfig? = null
                        var baiduNewsConfig: BaiduNewsConfig? = null
                        var baiduNewsSdkConfig: BaiduNewsSdkConfig? = null
                        // Only entries of type "news" are read, and a later entry for the same
                        // source replaces an earlier one. An entry lacking appid or secret leaves
                        // any earlier config for that source in place.
                        response.sourceKey.forEach { news ->
                            if (news.type == "news") {
                                when (news.source) {
                                    "toutiao" -> {
                                        if (news.config.appid != null && news.config.secret != null) {
                                            bytedanceNewsConfig = BytedanceNewsConfig(
                                                news.config.appid!!,
                                                news.config.secret!!,
                                                accessToken
                                            )
                                        }
                                    }
                                    "baidu" -> {
                                        if (news.config.appid != null && news.config.secret != null) {
                                            baiduNewsConfig = BaiduNewsConfig(
                                                news.config.appid!!,
                                                news.config.secret!!,
                                                news.redirect
                                            )
                                        }
                                    }
                                    "baidusdk" -> {
                                        if (news.config.appid != null && news.config.secret != null) {
                                            baiduNewsSdkConfig = BaiduNewsSdkConfig(
                                                news.config.appid!!,
                                            )
                                        }
                                    }
                                    else -> {
                                        return@forEach
                                    }
                                }
                            }
                        }
                        // Success is posted before saving and limit setup. An exception in either
                        // keeps the config posted, and posts no FAILED after the SUCCESS.
                        SdkAppInstance.appViewModel.sdkConfigLiveData.postValue(
                            SdkConfig(
                                GetConfigStatus.SUCCESS,
                                bytedanceNewsConfig,
                                baiduNewsConfig,
                                baiduNewsSdkConfig,
                                channelConfigMap
                            )
                        )
                        // The map saved here is the merged one, so the next load compares against
                        // these versions and manual flags.
                        val appChannelConfig = AppChannelConfig(
                            channelConfigMap
                        )
                        try {
                            ChannelConfigUtils.saveConfigToFile(
                                SdkAppInstance.applicationContext,
                                SdkAppInstance.gson.toJson(appChannelConfig)
                            )
                            // Runs after the save, so a save failure also skips the limit setup.
                            LimitUtils.setup(response.limitRules)
                        } catch (th: Throwable) {
                        }
                        // Leaves the coroutine, so the FAILED post below is reached only on
                        // failure paths.
                        return@launch
                    }
                } catch (th: Throwable) {
                }
                // A FAILED snapshot drops the previous source and channel configs, so later
                // lookups return null.
                SdkAppInstance.appViewModel.sdkConfigLiveData.postValue(SdkConfig(GetConfigStatus.FAILED))
            }
        }
    }
}
