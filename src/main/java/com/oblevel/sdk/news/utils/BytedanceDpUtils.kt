/*
 * Builds three kinds of DP SDK widget: a draw video feed, a grid feed and a single-tab news feed,
 * each from ad code ids the caller supplies. Each public builder fills a params object and wraps
 * the caller's listener in an anonymous subclass. That subclass logs each overridden event through
 * SdkLogger, then forwards it unchanged. The params go to a private build method, which gets the
 * factory from getFactory and calls the matching create method. The caller receives whatever
 * widget the factory returns.
 */
package com.oblevel.sdk.news.utils

import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.DPWidgetGridParams
import com.bytedance.sdk.dp.DPWidgetNewsParams
import com.bytedance.sdk.dp.IDPDrawListener
import com.bytedance.sdk.dp.IDPGridListener
import com.bytedance.sdk.dp.IDPNewsListener
import com.bytedance.sdk.dp.IDPWidget
import com.bytedance.sdk.dp.IDPWidgetFactory
import com.oblevel.sdk.log.SdkLogger

/**
 * Holds no state, so the builders can be called any number of times. Each call creates a new
 * wrapper listener around the one passed in.
 */
internal object BytedanceDpUtils {

    fun getDrawWidget( codeId: String,
                                  listener: IDPDrawListener,): IDPWidget{
        // The ad offset is read from SdkAppInstance when this runs. A later change to it affects
        // only widgets built after the change.
        val params = DPWidgetDrawParams.obtain()
            .adCodeId(codeId)
            .hideClose(true, null)
            .adOffset(SdkAppInstance.bytedanceAdOffset)
            .listener(object :IDPDrawListener(){
                // Five draw callbacks are overridden. Each logs its name (page changes also log
                // the position) and then calls the same method on the caller's listener with the
                // same arguments. Draw callbacks not overridden here never reach the caller's
                // listener.
                override fun onDPClose() {
                    SdkLogger.error("onDPClose")
                    listener.onDPClose()
                }

                override fun onDPPageChange(position: Int) {
                    SdkLogger.error("onDPPageChange: $position")
                    listener.onDPPageChange(position)
                }

                override fun onDPRefreshFinish() {
                    SdkLogger.error("onDPRefreshFinish")
                    listener.onDPRefreshFinish()
                }

                override fun onDPVideoOver(map: Map<String, Any>) {
                    SdkLogger.error("onDPVideoOver")
                    listener.onDPVideoOver(map)
                }

                override fun onDPVideoPlay(map: Map<String, Any>) {
                    SdkLogger.error("onDPVideoPlay")
                    listener.onDPVideoPlay(map)
                }
            })
        return  buildDrawWidget(params)
    }
    private fun buildDrawWidget(params: DPWidgetDrawParams): IDPWidget {
        return getFactory().createDraw(params)
    }


    /**
     * @param gridCodeId 配置的网格流广告id
     * @param drawCodeId 配置的视频流广告id
     * @return 网格流widget
     */
    fun getGridWidget(
        gridCodeId: String,
        drawCodeId: String,
        listener: IDPGridListener,
    ): IDPWidget {
       // Only the two code ids and the listener are set on the grid params. The draw code id is
       // passed alongside the grid id rather than through a separate draw widget.
       val params = DPWidgetGridParams.obtain()
            .adGridCodeId(gridCodeId)//网格广告流代码位id
            .adDrawCodeId(drawCodeId)
            .listener(object :IDPGridListener(){
                // Only item clicks and refresh completion are overridden, so these are the only
                // grid events the caller's listener receives.
                override fun onDPGridItemClick(map: Map<String, Any>) {
                    SdkLogger.error("onDPGridItemClick")
                    listener.onDPGridItemClick(map)
                }

                override fun onDPRefreshFinish() {
                    SdkLogger.error("onDPRefreshFinish")
                listener.onDPRefreshFinish()
                }

            })
        return buildGridWidget(params)
    }
    /**
     * 为指定频道生成单 tab 新闻 widget，回调转发给 listener
     **/
    fun getNewsOneTabWidget(
        channel:String,
        selfCodeId:String,
        detailCodeId:String,
        news1CodeId:String,
        news2CodeId:String,
        video1CodeId:String,
        video2CodeId:String,
        listener: IDPNewsListener
    ): IDPWidget {
        // The params are built inline here rather than in a local. The six code ids map one to one
        // onto the list, related, first and second news, and first and second video ad setters,
        // and channelCategory limits the tab to the given channel.
        return buildNewsOneTabWidget(
            DPWidgetNewsParams.obtain()
                .adNewsListCodeId(selfCodeId) //信息流代码位id
                .adRelatedCodeId(detailCodeId) //详情页相关推荐代码位id
                .adNewsFirstCodeId(news1CodeId)
                .adNewsSecondCodeId(news2CodeId)
                .adVideoFirstCodeId(video1CodeId)
                .adVideoSecondCodeId(video2CodeId)
                .channelCategory(channel) //指定频道展示
                .listener(object : IDPNewsListener() {
                    // Every news callback takes nullable maps or lists and passes them on exactly
                    // as received, null included, after logging only its name.
                    override fun onDPNewsDetailEnter(map: MutableMap<String, Any>?) {
                        SdkLogger.error("onDPNewsDetailEnter")
                        listener.onDPNewsDetailEnter(map)
                    }

                    override fun onDPNewsDetailExit(map: MutableMap<String, Any>?) {
                        SdkLogger.error("onDPNewsDetailExit")
                        listener.onDPNewsDetailExit(map)
                    }

                    override fun onDPNewsItemClick(map: MutableMap<String, Any>?) {
                        SdkLogger.error("onDPNewsItemClick")
                        listener.onDPNewsItemClick(map)
                    }

                    override fun onDPNewsScrollTop(map: MutableMap<String, Any>?) {
                        SdkLogger.error("onDPNewsScrollTop")
                        listener.onDPNewsScrollTop(map)
                    }

                    override fun onDPRefreshFinish() {
                        SdkLogger.error("onDPRefreshFinish")
                        listener.onDPRefreshFinish()
                    }

                    // The error code, message and map reach the caller in the same order, but the
                    // log line carries only the callback name, not the code or message.
                    override fun onDPRequestFail(
                        errorCode: Int,
                        errorMsg: String?,
                        map: MutableMap<String, Any>?
                    ) {
                        SdkLogger.error("onDPRequestFail")
                        listener.onDPRequestFail(errorCode,errorMsg,map)
                    }

                    override fun onDPRequestStart(map: MutableMap<String, Any>?) {
                        SdkLogger.error("onDPRequestStart")
                        listener.onDPRequestStart(map)
                    }

                    override fun onDPRequestSuccess(list: MutableList<MutableMap<String, Any>>?) {
                        SdkLogger.error("onDPRequestSuccess")
                        listener.onDPRequestSuccess(list)
                    }

                    override fun onDPVideoContinue(map: MutableMap<String, Any>?) {
                        SdkLogger.error("onDPVideoContinue")
                        listener.onDPVideoContinue(map)
                    }

                    override fun onDPVideoOver(map: MutableMap<String, Any>?) {
                        SdkLogger.error("onDPVideoOver")
                        listener.onDPVideoOver(map)
                    }

                    override fun onDPVideoPause(map: MutableMap<String, Any>?) {
                        SdkLogger.error("onDPVideoPause")
                        listener.onDPVideoPause(map)
                    }

                    override fun onDPVideoPlay(map: MutableMap<String, Any>?) {
                        SdkLogger.error("onDPVideoPlay")
                        listener.onDPVideoPlay(map)
                    }


                })
        )
    }

    private fun buildNewsOneTabWidget(params: DPWidgetNewsParams): IDPWidget {
        return getFactory().createNewsOneTab(params)
    }

    private fun buildGridWidget(params: DPWidgetGridParams): IDPWidget {
        return getFactory().createGrid(params)
    }

    /**
     * Fetches the factory from DPSdk on every build rather than keeping it in a field.
     */
    private fun getFactory(): IDPWidgetFactory {
        return DPSdk.factory()
    }
}
