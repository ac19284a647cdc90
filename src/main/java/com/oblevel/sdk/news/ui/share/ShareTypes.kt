package com.oblevel.sdk.news.ui.share

import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import java.io.ByteArrayOutputStream

/** The targets of the share dialog. */
enum class ShareType {
    WX, WX_CIRCLE, QQ, QZONE, COPY, OTHERS
}

/** One target as the share dialog shows it. */
data class ShareUIBean(val type: ShareType, @StringRes val title: Int, @DrawableRes val img: Int)

/** A web page to share. */
data class ShareWebsiteInfo(val title: String, val description: String, val url: String, val imgUrl: String?)

/** An image to share, by address or as a local file. */
data class ShareImageInfo(val imgUrl: String?, val imgLocalUrl: String?)

enum class ShareContentType {
    WEBSITE, IMAGE
}

/** What a share hands to the target app. */
class ShareInfo {
    var title: String? = null
    var description: String? = null
    var url: String? = null
    var imgUrl: String? = null
    var imgLocalUrl: String? = null
    var appName: String? = null
    var icon: Bitmap? = null
    var shareContentType: ShareContentType = ShareContentType.WEBSITE
}

/** The bitmap as PNG bytes; it is recycled after when asked. */
fun bmpToByteArray(bitmap: Bitmap, needRecycle: Boolean): ByteArray {
    val output = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
    if (needRecycle) {
        bitmap.recycle()
    }
    return output.toByteArray()
}
