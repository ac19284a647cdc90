/*
 * Shows a bottom sheet with a grid of share targets for a web page or an image, then runs the
 * target the user picks. The show overloads first set the copy and others flags. initShareApp then
 * builds the grid from getShareApps and sends each tap to ShareUtils, the clipboard or a send
 * intent. The flags have to be set before initShareApp runs, because getShareApps reads them while
 * it builds the list. A tap that reaches a target dismisses the dialog. A missing WeChat or QQ app
 * shows a toast and leaves the dialog open.
 */
package com.oblevel.sdk.news.ui.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.UriUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.SimpleNewsBean
import com.oblevel.sdk.news.utils.SdkAppInstance
import java.io.File

@Keep
class ShareDialog @JvmOverloads constructor(activity: Activity, theme: Int = R.style.ShareDialog) :
    BottomSheetDialog(activity, theme) {
    /**
     * Assigned in init and passed to ShareUtils.shareToApp, which takes the Activity rather than
     * the dialog's context.
     */
    private lateinit var mActivity: Activity

    /**
     * 是否显示复制按钮
     */
    private var mShowCopy = false


    /**
     * 是否显示其他应用按钮
     */
    private var mShowOthers = false

    init {
        mActivity = activity
        // This default stays in force for show(ShareWebsiteInfo) and show(ShareImageInfo). The
        // news overloads overwrite it, and their default is false.
        this.mShowOthers = true
        // Android requires window features to be requested before content is set, so this call
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.oblevel_share_dialog)
        setCanceledOnTouchOutside(true)
        window?.setGravity(Gravity.BOTTOM)
        initListener()
    }

    /**
     * 获取要分享的app列表
     * @return List<ShareUIBean>
     */
    private fun getShareApps(): List<ShareUIBean> {
        val list: MutableList<ShareUIBean> = ArrayList()

        val shareConfig = SdkAppInstance.shareConfig
        // A null shareConfig makes wxAppId null, which counts as blank, so the WeChat pair is
        // skipped. With both ids set and show(ShareWebsiteInfo), the list is WX, WX_CIRCLE, QQ,
        // QZONE, OTHERS, which is five entries.
        if (!shareConfig?.wxAppId.isNullOrBlank()) {
            val mWechat =
                ShareUIBean(ShareType.WX, R.string.oblevel_share_wx, R.drawable.oblevel_share_wx)
            val mWechatCircle = ShareUIBean(
                ShareType.WX_CIRCLE, R.string.oblevel_share_wx_circle,
                R.drawable.oblevel_share_wx_circle
            )
            list.add(mWechat)
            list.add(mWechatCircle)
        }
        if (!shareConfig?.qqAppId.isNullOrBlank()) {
            val mQQ =
                ShareUIBean(ShareType.QQ, R.string.oblevel_share_qq, R.drawable.oblevel_share_qq)
            val mQQZone = ShareUIBean(
                ShareType.QZONE, R.string.oblevel_share_qzone,
                R.drawable.oblevel_share_qzone
            )
            list.add(mQQ)
            list.add(mQQZone)
        }

        if (mShowCopy) {
            val mCopy =
                ShareUIBean(ShareType.COPY, R.string.oblevel_share_copy, R.drawable.oblevel_share_copy)
            list.add(mCopy)
        }
        if (mShowOthers) {
            val mOthers = ShareUIBean(
                ShareType.OTHERS, R.string.oblevel_share_others,
                R.drawable.oblevel_share_others
            )
            list.add(mOthers)
        }
        return list
    }

    private fun initListener() {
        // If the layout has no share_cancel view, no cancel handler is set.
        findViewById<TextView>(R.id.share_cancel)?.setOnClickListener { dismiss() }
    }

    private fun initShareApp(shareWebsiteInfo: ShareWebsiteInfo? = null, shareImageInfo: ShareImageInfo? = null) {
        // The `!!` throws a NullPointerException if the content layout has no share_app view.
        val mRecyclerView = findViewById<RecyclerView>(R.id.share_app)!!
        // Four columns, so five entries fill one full row and put one entry on a second row.
        mRecyclerView.layoutManager = GridLayoutManager(context, 4)
        // Each call builds a new list and adapter, so showing again with other flags replaces the
        // previous grid.
        val mData = getShareApps()
        val mAdapter = ShareAdapter(context, mData)
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : ShareAdapter.OnItemClickListener {
            override fun onItemClick(bean: ShareUIBean, position: Int) {
                // A `return` inside these branches leaves onItemClick only, which skips the
                // dismiss at the end.
                when (bean.type) {
                    ShareType.WX -> {
                        if (!ShareUtils.isWxInstalled()) {
                            Toast.makeText(context, R.string.oblevel_wx_not_installed, Toast.LENGTH_SHORT)
                                .show()
                            return
                        }
                        ShareUtils.shareToApp(bean.type, mActivity, shareWebsiteInfo, shareImageInfo)
                    }

                    ShareType.WX_CIRCLE -> {
                        if (!ShareUtils.isWxInstalled()) {
                            Toast.makeText(context, R.string.oblevel_wx_not_installed, Toast.LENGTH_SHORT)
                                .show()
                            return
                        }
                        ShareUtils.shareToApp(bean.type, mActivity, shareWebsiteInfo, shareImageInfo)
                    }

                    ShareType.QQ -> {
                        if (!ShareUtils.isSupportShareToQQ(context)) {
                            Toast.makeText(context, R.string.oblevel_qq_not_installed, Toast.LENGTH_SHORT).show()
                            return
                        }

                        ShareUtils.shareToApp(bean.type, mActivity, shareWebsiteInfo, shareImageInfo)
                    }

                    ShareType.QZONE -> {
                        if (!ShareUtils.isSupportPushToQZone(context)) {
                            Toast.makeText(context, R.string.oblevel_qq_not_installed, Toast.LENGTH_SHORT).show()
                            return
                        }

                        ShareUtils.shareToApp(bean.type, mActivity, shareWebsiteInfo, shareImageInfo)
                    }

                    ShareType.COPY -> try {
                        val cm: ClipboardManager =
                            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // Only a page link is copied. When the dialog was opened for an image,
                        // shareWebsiteInfo is null, so an empty string is copied and the success
                        // toast still shows.
                        val mClipData = ClipData.newPlainText(null, shareWebsiteInfo?.url ?: "")
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData)
                        Toast.makeText(context, R.string.oblevel_share_copy_success, Toast.LENGTH_SHORT)
                            .show()

                    } catch (e: Exception) {
                        // The failure is only logged, and control still reaches dismiss.
                        e.printStackTrace()
                    }

                    ShareType.OTHERS -> {
                        try {
                            // Sent without a chooser. A failure such as no matching app is logged
                            // and swallowed. An image with a local file is sent as that file,
                            // otherwise the page's or the image's link is sent as text.
                            val intent = Intent()
                            intent.action = Intent.ACTION_SEND
                            val imgLocalUrl = shareImageInfo?.imgLocalUrl
                            if (!imgLocalUrl.isNullOrBlank()) {
                                intent.type = "image/*"
                                intent.putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(File(imgLocalUrl)))
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            } else {
                                intent.type = "text/plain"
                                intent.putExtra(Intent.EXTRA_TEXT, shareWebsiteInfo?.url ?: shareImageInfo?.imgUrl ?: "")
                            }
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Runs after a completed branch or a caught exception, but not after a missing-app
                // toast returns early.
                dismiss()
            }
        })
    }

    @Keep
    fun show(shareWebsiteInfo: ShareWebsiteInfo) {
        initShareApp(shareWebsiteInfo)
        show()
    }

    @Keep
    fun show(shareImageInfo: ShareImageInfo) {
        // The named argument leaves shareWebsiteInfo null, so OTHERS falls back to the image's
        // file or link.
        initShareApp(shareImageInfo = shareImageInfo)
        show()
    }

    @Keep
    @JvmOverloads
    fun show(simpleNewsBean: SimpleNewsBean?, showCopy: Boolean = false, showOthers: Boolean = false) {
        // A null bean returns before the flags change and without showing the dialog.
        if (simpleNewsBean == null) {
            return
        }
        this.mShowCopy = showCopy
        this.mShowOthers = showOthers
        // Converts the bean to a ShareWebsiteInfo and continues through the website overload,
        // which builds the grid with the flags just set.
        show(ShareUtils.convertNewsBeanToShareWebsiteInfo(simpleNewsBean))
    }

    @Keep
    @JvmOverloads
    fun show(newsBean: NewsBean?, showCopy: Boolean = false, showOthers: Boolean = false) {
        if (newsBean == null) {
            return
        }
        // A NewsBean is reduced to a SimpleNewsBean and takes the same path with the same flags.
        show(newsBean.toSimpleNewsBean(), showCopy, showOthers)
    }
}
