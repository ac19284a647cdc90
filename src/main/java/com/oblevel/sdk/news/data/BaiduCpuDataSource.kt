/*
 * Loads one channel page from the Baidu native CPU SDK and splits the items into news and ad
 * beans. getList reads the app id from the current SDK config, then suspends on getCpuList, which
 * bridges the manager listener into a coroutine. That coroutine resumes with null on error, an
 * empty list on no content, or the loaded items. getList maps these outcomes to a result code, an
 * optional pair of lists and a success flag.
 */
package com.oblevel.sdk.news.data

import android.app.Activity
import com.baidu.mobads.nativecpu.CPUAdRequest
import com.baidu.mobads.nativecpu.IBasicCPUData
import com.baidu.mobads.nativecpu.NativeCPUManager
import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.bean.NewsBaseBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.bean.toBaiduCpuBean
import com.oblevel.sdk.news.utils.NewsResult
import com.oblevel.sdk.news.utils.SdkAppInstance
import com.oblevel.sdk.news.utils.UUIDUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BaiduCpuDataSource {
    companion object {
        private suspend fun getCpuList(
            activity: Activity,
            channelId: String,
            appSid: String,
            pageIndex:Int,
            count: Int,
        ): List<IBasicCPUData>? =
            suspendCoroutine {
                // Only onAdError, onNoAd and onAdLoaded resume the coroutine. The click, status
                // and video download callbacks only log or do nothing.
                val cpuAdListener = object : NativeCPUManager.CPUAdListener {
                    override fun onAdError(message: String?, code: Int) {
                        SdkLogger.error("onAdError:${message},${code}" )
                        // Null, unlike the empty list, marks a failed request, and getList reports
                        // it as NETWORK_ERROR.
                        it.resume(null)
                    }

                    override fun onAdClick() {
                        SdkLogger.error("onAdClick")
                    }

                    override fun onAdLoaded(list: MutableList<IBasicCPUData>?) {
                        SdkLogger.error("onAdLoaded")
                        if (list == null || list.isEmpty()) {
                            it.resume(emptyList())
                        } else {
                            it.resume(list)
                        }
                    }

                    override fun onAdStatusChanged(msg: String?) {
                        SdkLogger.error("onAdStatusChanged:${msg}" )
                    }

                    override fun onNoAd(message: String?, code: Int) {
                        SdkLogger.error("onNoAd:${message},${code}" )
                        it.resume(emptyList())
                    }

                    override fun onVideoDownloadSuccess() {}
                    override fun onVideoDownloadFailed() {}
                }
                //初始化
                val baiduNativeCpuManager = NativeCPUManager(activity, appSid, cpuAdListener)
                // The custom user id is the UUID with its dashes removed, cut to the first 16
                // characters. substring throws if fewer than 16 remain.
                val userId = UUIDUtils.getUUID().replace("-", "").substring(0, 16)
                baiduNativeCpuManager.setRequestParameter(
                    CPUAdRequest.Builder()
                        //设置下载二次确认弹窗类型
                        .setDownloadAppConfirmPolicy(1)
                        //设置用户自定义id
                        .setCustomUserId(userId)
                        .build()
                )
                // Timeout, page size and request parameters are all set before loadAd starts the
                // request.
                baiduNativeCpuManager.setRequestTimeoutMillis(10000)
                baiduNativeCpuManager.pageSize = count
                // A channel that is not an integer falls back to the default id, so "1001" loads
                // channel 1001 while "hot" loads 1022.
                baiduNativeCpuManager.loadAd(pageIndex, channelId.toIntOrNull() ?: 1022, true)
            }

        /**
         * The Triple holds the result code, a pair of news items then ad items that is null unless
         * SUCCESS, and a flag that is true only on success.
         */
        suspend fun getList(
            activity: Activity,
            channel: String,
            channelType: TabBean.ChannelType,
            newsTab: String,
            city: String?,
            pageIndex:Int,
            count: Int,
        ): Triple<NewsResult, Pair<List<NewsBaseBean>,List<NewsBaseBean>>?, Boolean> {
            // Without a loaded Baidu config, no request is made.
            val config =
                SdkAppInstance.appViewModel.sdkConfigLiveData.value?.baiduNewsSdkConfig
                    ?: return Triple(
                        NewsResult.CONFIG_ERROR, null,false
                    )
            val appSid = config.appSid
            val cpuList = getCpuList(activity, channel, appSid,pageIndex, count)
            if (cpuList == null) {
                return Triple(NewsResult.NETWORK_ERROR, null,false)
            }
            if(cpuList.isNotEmpty()){
                val newsList = ArrayList<NewsBaseBean>()
                val adList = ArrayList<NewsBaseBean>()
                // Items are split by the converted bean's isAd flag, and each list keeps SDK
                // order. An all-ad page still gives SUCCESS with an empty news list.
                cpuList.forEach {
                    val itemBean = it.toBaiduCpuBean(channelType,newsTab,appSid)
                    if(itemBean.isAd){
                        adList.add(itemBean)
                    }else{
                        newsList.add(itemBean)
                    }
                }
                return Triple(NewsResult.SUCCESS, Pair(newsList,adList),true)
            }
            // A non-null but empty list ends as SERVER_ERROR.
            return Triple(NewsResult.SERVER_ERROR,null,false)
        }
    }
}
