/*
 * Routes news sharing to WeChat, QQ and QZone through the Tencent SDKs, or to the system share
 * sheet via ACTION_SEND. initQQ and initWX must run first to create the two SDK handles held in
 * this object. Until then, the installed checks return false and the share paths either do nothing
 * or show an error toast. The public shareToApp turns website or image info into a ShareInfo,
 * optionally loading a thumbnail on an IO coroutine, then dispatches by ShareType to one sender
 * per target on the main thread. getBitmapAndFilePath bridges image loading into a coroutine and,
 * when storage permissions are granted, saves the bitmap to a single shared file.
 */
package com.oblevel.sdk.news.ui.share

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.widget.Toast

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.oblevel.sdk.glide.ImageLoader
import com.oblevel.sdk.log.SdkLogger
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.SimpleNewsBean
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkAppInstance

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Process-wide singleton: the SDK handles below are shared by every caller, so a later init call
 * replaces the handle that all other callers use.
 */
@Keep
object ShareUtils {

    /**
     * Null until initQQ runs with a configured QQ app id; while it is null, the QQ and QZone
     * senders skip the share silently.
     */
    private var mTencent: Tencent? = null
    /**
     * Null until initWX runs with a configured WeChat app id; while it is null, sendReq yields
     * null, so the WeChat senders show the error toast.
     */
    private var mIWXAPI: IWXAPI? = null

    /**
     * Passed to ImageLoader.loadBitmap as the size argument when fetching the thumbnail for
     * website shares and for the brand-specific system share.
     */
    const val THUMB_SIZE = 150

    /**
     * 初始化Tencent。
     *
     * @param context 应用程序上下文
     */
    @Keep
    fun initQQ(context: Context) {
        // Without a QQ app id in the share config, no instance is created and any earlier one is
        // kept.
        if (SdkAppInstance.shareConfig?.qqAppId != null) {
            mTencent =
                Tencent.createInstance(SdkAppInstance.shareConfig?.qqAppId, context.applicationContext)
        }
    }

    @Keep
    fun initWX(context: Context) {
        if (SdkAppInstance.shareConfig?.wxAppId != null) {
            // The WeChat app id is registered right after the API is created, before any sendReq
            // can use it.
            mIWXAPI = WXAPIFactory.createWXAPI(context, SdkAppInstance.shareConfig?.wxAppId, false)
            mIWXAPI?.registerApp(SdkAppInstance.shareConfig?.wxAppId)
        }
    }

    /**
     * 判断 qq 是否可用
     *
     * @param context 应用程序上下文
     * @return 是否可以使用
     */
    @Keep
    fun isQQInstalled(context: Context): Boolean {
        // Returns false when initQQ never created an instance, even if QQ is installed.
        return mTencent?.isQQInstalled(context.applicationContext) ?: false
    }

    /**
     * 判断微信是否可用
     */
    @Keep
    fun isWxInstalled(): Boolean {
        return mIWXAPI?.isWXAppInstalled ?: false
    }

    /**
     * 不再使用时，需要调用该函数。
     */
    @Keep
    fun releaseResource() {
        // Either handle may be null when its init was skipped; each is released independently.
        mTencent?.releaseResource()
        mIWXAPI?.detach()
    }

    /**
     * [ShareType.WX]分享到微信好友<br></br>
     * [ShareType.WX_CIRCLE]分享到微信朋友圈<br></br>
     * [ShareType.QQ]分享到QQ<br></br>
     * [ShareType.QZONE]分享到QQ空间<br></br>
     *
     * @param type             分享类型
     * @param activity         用于获取分享图片及发起分享
     * @param shareWebsiteInfo 网页分享信息
     * @param shareImageInfo   图片分享信息
     */
    @Keep
    fun shareToApp(
        type: ShareType,
        activity: Activity,
        shareWebsiteInfo: ShareWebsiteInfo?,
        shareImageInfo: ShareImageInfo?
    ) {
        // Website info wins when both arguments are given; when both are null, nothing happens and
        // no toast is shown.
        when {
            shareWebsiteInfo != null -> {
                val shareInfo = ShareInfo().apply {
                    title = shareWebsiteInfo.title
                    description = shareWebsiteInfo.description
                    url = shareWebsiteInfo.url
                    imgUrl = shareWebsiteInfo.imgUrl
                    shareContentType = ShareContentType.WEBSITE
                }

                // Only a non-blank image URL triggers the async thumbnail fetch. For a null or
                // blank URL such as "  ", the elvis branch shares at once, without an icon or
                // local path.
                shareWebsiteInfo.imgUrl?.takeIf { it.isNotBlank() }?.also { imgUrl ->
                    GlobalScope.launch(Dispatchers.IO) {
                        // Fills icon with the loaded bitmap and imgLocalUrl with the saved file
                        // path; either can be null when loading fails or storage permission is
                        // missing.
                        getBitmapAndFilePath(activity, imgUrl).apply {
                            shareInfo.icon = first
                            shareInfo.imgLocalUrl = second
                        }
                        // Switches back to the main thread before dispatching, because the senders
                        // show toasts and start the SDK share from the activity.
                        withContext(Dispatchers.Main) {
                            shareToApp(type, activity, shareInfo)
                        }
                    }
                } ?: shareToApp(type, activity, shareInfo)
            }

            // Image shares carry no icon, only the remote and local URLs supplied by the caller.
            shareImageInfo != null -> {
                val shareInfo = ShareInfo().apply {
                    imgUrl = shareImageInfo.imgUrl
                    imgLocalUrl = shareImageInfo.imgLocalUrl
                    shareContentType = ShareContentType.IMAGE
                }
                shareToApp(type, activity, shareInfo)
            }
        }
    }

    /**
     * Scene 0 is used for WX and 1 for WX_CIRCLE. QQ always goes through shareQQFriend whatever
     * the content type, while QZONE and the WeChat targets split on IMAGE versus website content.
     * COPY and OTHERS are accepted but do nothing here.
     */
    internal fun shareToApp(type: ShareType, activity: Activity, shareInfo: ShareInfo?) {
        if (shareInfo == null) {
            Toast.makeText(activity, "分享时发生错误", Toast.LENGTH_SHORT).show()
            return
        }
        when (type) {
            ShareType.WX -> if (shareInfo.shareContentType == ShareContentType.IMAGE) {
                shareImgWX(activity, 0, shareInfo)
            } else {
                shareWebPageWX(activity, 0, shareInfo)
            }

            ShareType.WX_CIRCLE -> if (shareInfo.shareContentType == ShareContentType.IMAGE) {
                shareImgWX(activity, 1, shareInfo)
            } else {
                shareWebPageWX(activity, 1, shareInfo)
            }

            ShareType.QQ -> shareQQFriend(activity, shareInfo)

            ShareType.QZONE -> if (shareInfo.shareContentType == ShareContentType.IMAGE) {
                //图片分享
                shareImgQZone(activity, shareInfo)
            } else {
                //图文分享
                shareQZone(activity, shareInfo)
            }
            ShareType.COPY, ShareType.OTHERS -> {}
        }
    }

    /**
     * Builds a WeChat webpage message from url, title and description, attaching the icon as
     * thumbnail only when one was loaded. A null info, or a sendReq that fails or is skipped,
     * shows the error toast.
     */
    private fun shareWebPageWX(context: Context, scene: Int, info: ShareInfo?) {
        if (info == null) {
            Toast.makeText(context, "分享时发生错误", Toast.LENGTH_SHORT).show()
            return
        }
        val webpage = WXWebpageObject()
        webpage.webpageUrl = info.url
        val msg = WXMediaMessage(webpage)
        msg.title = info.title
        msg.description = info.description
        if (null != info.icon) {
            msg.setThumbImage(info.icon)
        }

        val req = SendMessageToWX.Req()
        // The transaction is the type tag plus the current time in milliseconds, built by
        // buildTransaction.
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = scene
        if (mIWXAPI?.sendReq(req) != true) {
            Toast.makeText(context, "分享时发生错误", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Requires a loaded icon bitmap: the same bitmap is both the image payload and, via
     * bmpToByteArray, the thumbnail data.
     */
    private fun shareImgWX(context: Context, scene: Int, info: ShareInfo?) {
        if (info == null || info.icon == null) {
            Toast.makeText(context, "分享时发生错误", Toast.LENGTH_SHORT).show()
            return
        }

        val imgObj = WXImageObject(info.icon)

        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        info.icon?.let { icon ->

            msg.thumbData = bmpToByteArray(icon, true)
            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("img")
            req.message = msg
            req.scene = scene
            if (mIWXAPI?.sendReq(req) != true) {
                Toast.makeText(context, "分享时发生错误", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Sends req_type 1 for website content and 5 for anything else, then passes the application
     * context to the result listener.
     */
    private fun shareQQFriend(context: Activity, info: ShareInfo?) {
        if (info == null) {
            Toast.makeText(context, "分享时发生错误", Toast.LENGTH_SHORT).show()
            return
        }
        val params = Bundle()
        params.putInt(
            "req_type",
            if (info.shareContentType == ShareContentType.WEBSITE) 1 else 5
        )
        params.putString("title", info.title)
        params.putString("summary", info.description)
        params.putString("targetUrl", info.url)
        // Only one of the two image keys is sent: a null or blank local path falls back to
        // imageUrl, otherwise the local path is preferred.
        if (info.imgLocalUrl.isNullOrBlank()) {
            params.putString("imageUrl", info.imgUrl)
        } else {
            params.putString("imageLocalUrl", info.imgLocalUrl)
        }

        params.putString("appName", info.appName)
        mTencent?.shareToQQ(context, params, getQQShareListener(context.applicationContext))
    }

    /**
     * QZone webpage share with req_type 1. Unlike shareQQFriend, it prefers the remote imgUrl and
     * uses the local path only when the URL is null or blank, each wrapped in a one-element
     * ArrayList. If both are blank, no image key is put.
     */
    private fun shareQZone(context: Activity, info: ShareInfo) {
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", info.title)
        params.putString("summary", info.description)
        params.putString("targetUrl", info.url)
        val local = info.imgLocalUrl
        val url = info.imgUrl
        if (url?.isNotBlank() == true) {
            params.putStringArrayList("imageUrl", ArrayList(listOf(url)))
        } else if (local?.isNotBlank() == true) {
            params.putStringArrayList("imageLocalUrl", ArrayList(listOf(local)))
        }

        // This listener receives the activity itself rather than its application context.
        mTencent?.shareToQzone(
            context,
            params,
            getQQShareListener(context)
        )
    }

    /**
     * Image-only QZone share goes through shareToQQ with req_type 5 and cflag 1. It sends only the
     * local image path, which may be null if none was saved or given.
     */
    private fun shareImgQZone(context: Activity, info: ShareInfo) {
        val params = Bundle()
        params.putInt("req_type", 5)
        params.putString("imageLocalUrl", info.imgLocalUrl)
        params.putInt("cflag", 1)

        mTencent?.shareToQQ(context, params, getQQShareListener(context.applicationContext))
    }

    /**
     * Each call returns a fresh listener that only reports the result with a toast; errors are
     * also logged with the SDK's message.
     */
    fun getQQShareListener(context: Context): IUiListener {
        return object : IUiListener {
            override fun onComplete(response: Any) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show()
            }

            override fun onError(uiError: UiError) {
                SdkLogger.error("qq err= " + uiError.errorMessage)
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
            }

            override fun onCancel() {
                Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Static Tencent check that does not depend on initQQ having run.
     */
    @Keep
    fun isSupportPushToQZone(context: Context?): Boolean {
        return Tencent.isSupportPushToQZone(context)
    }

    @Keep
    fun isSupportShareToQQ(context: Context?): Boolean {
        return Tencent.isSupportShareToQQ(context)
    }

    /**
     * 加载图片，有存储权限时保存到本地，返回图片和本地路径。
     */
    private suspend fun getBitmapAndFilePath(
        activity: Activity,
        imageUrl: String
    ): Pair<Bitmap?, String?> {
        // suspendCoroutine must be resumed at most once, so the AtomicBoolean guards every resume
        // and any later callback is ignored.
        return suspendCoroutine { continuation ->
            val resumed = AtomicBoolean(false)
            ImageLoader.loadBitmap(
                activity,
                imageUrl,
                THUMB_SIZE
            ) { bitmap ->
                if (bitmap == null) {
                    if (!resumed.getAndSet(true)) {
                        continuation.resume(Pair(null, null))
                    }
                    return@loadBitmap
                }

                // Both the read and write external storage permissions must be granted to save the
                // file; otherwise the bitmap is returned with a null path.
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    ==
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    val filesPath = getFilesPath(activity.applicationContext)
                    // The path is null when no external files directory is available or when
                    // saving throws.
                    val bitmapPath = saveBitmapToSDCard(bitmap, filesPath)
                    if (!resumed.getAndSet(true)) {
                        continuation.resume(Pair(bitmap, bitmapPath))
                    }
                } else {
                    if (!resumed.getAndSet(true)) {
                        continuation.resume(Pair(bitmap, null))
                    }
                }
            }
        }
    }

    /**
     * Return the images directory under the external files dir, or null if unavailable.
     */
    private fun getFilesPath(context: Context): String? {
        var dirFilePath: String? = null
        // The external files dir is used when storage is mounted or is not removable.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            val path = context.getExternalFilesDir(null)?.path
            path?.let {
                // For an external files dir of /x/files, this gives /x/files/images/ with a
                // trailing separator.
                dirFilePath = it + File.separator + "images" + File.separator
            }
        }
        return dirFilePath
    }

    /**
     * Save bitmap to sdcard , return bitmap full path.
     */
    private fun saveBitmapToSDCard(bitmap: Bitmap, filePath: String?): String? {
        // A null directory means there is no path, so nothing is written.
        filePath ?: return null
        val dirFile = File(filePath)
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        }
        // Every save overwrites the same file, so a later share replaces the image that an earlier
        // share pointed to.
        val file = File(dirFile, "share.png")
        try {
            FileOutputStream(file).use { outStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream)
            }
            // Returns the file path on success; any throwable during open or compress is printed
            // and null is returned.
            return file.path
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Null beans are ignored. For the two manufacturer and brand values checked, the first image
     * is loaded and saved, and an intent with extra fields is sent; other devices get plain text.
     */
    fun shareUrl(activity: Activity, simpleNewsBean: SimpleNewsBean?) {
        simpleNewsBean ?: return
        if (DeviceInfoUtils.manufacturer == "LeMobile" || DeviceInfoUtils.brand == "LeEco") {
            // A missing or empty image list gives an empty URL, which is still passed to the
            // loader.
            val imageUrl = simpleNewsBean.images?.takeIf { it.isNotEmpty() }?.elementAt(0) ?: ""
            GlobalScope.launch(Dispatchers.IO) {
                // Only the saved local path is used; it can be null, in which case it is put as a
                // null extra.
                val (_, localPath) = getBitmapAndFilePath(activity, imageUrl)
                withContext(Dispatchers.Main) {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra("leshareWebLinkUrl", simpleNewsBean.shareUrl)
                    shareIntent.putExtra(Intent.EXTRA_TITLE, simpleNewsBean.title)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, simpleNewsBean.abstract ?: "")
                    shareIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, localPath)
                    activity.startActivity(shareIntent)
                }
            }
        } else {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            shareIntent.type = "text/plain"
            // Title and link are joined by one space; for example, title "Rain" and shareUrl "u"
            // give "Rain u".
            shareIntent.putExtra(Intent.EXTRA_TEXT, "${simpleNewsBean.title} ${simpleNewsBean.shareUrl}")
            activity.startActivity(shareIntent)
        }
    }

    fun shareUrl(activity: Activity, newsBean: NewsBean?) {
        newsBean ?: return
        // Delegates after converting to the simple bean; a null bean is dropped before conversion.
        shareUrl(activity, newsBean.toSimpleNewsBean())
    }

    /**
     * A missing abstract becomes "", and a missing or empty image list gives imgUrl "". shareToApp
     * treats that URL as blank and shares without fetching a thumbnail.
     */
    fun convertNewsBeanToShareWebsiteInfo(simpleNewsBean: SimpleNewsBean): ShareWebsiteInfo {
        return ShareWebsiteInfo(
            title = simpleNewsBean.title,
            description = simpleNewsBean.`abstract` ?: "",
            url = simpleNewsBean.shareUrl,
            imgUrl = simpleNewsBean.images?.takeIf { it.isNotEmpty() }?.elementAt(0) ?: "",
        )
    }

    private fun buildTransaction(type: String): String {
        // For example, type "img" at 12345 ms gives "img12345"; two requests of the same type
        // within the same millisecond get the same transaction.
        return type + System.currentTimeMillis()
    }

}
