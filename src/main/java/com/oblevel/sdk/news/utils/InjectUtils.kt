/*
 * Toggles a dark stylesheet in a WebView page by running injected JavaScript. The dark script
 * appends a tagged stylesheet link to the document head, and the normal script removes every link
 * that carries that tag. forceDarkMode picks the script and then chooses evaluateJavascript or
 * loadUrl depending on the API level.
 */
package com.oblevel.sdk.news.utils

import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebView

object InjectUtils {

    /**
     * 开启/关闭网页黑暗模式
     * @param darkMode 是否开启黑暗模式
     * @param callback 执行结果回调
     */
    fun forceDarkMode(view: WebView, darkMode: Boolean, callback: ((Boolean) -> Unit)? = null) {
        // Blank pages are skipped entirely, and the callback is never invoked in that case.
        if (view.url?.contains("about:blank") == true) {
            return
        }
        val command = if (darkMode) {
            JS_FORCE_DARK
        } else {
            JS_FORCE_NORMAL
        }

        // Only evaluateJavascript reports a result, because the loadUrl path runs the javascript:
        // URL without ever calling the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(command,
                ValueCallback<String> { value -> callback?.invoke(value == "1") })
        } else {
            view.loadUrl(command)
        }
    }

    private const val DARK_MODE_CSS_LINK = "https://android_asset/dark.css"
    /**
     * The class attribute marks injected links so JS_FORCE_NORMAL can find them, and enabling dark
     * mode twice appends a second link, which the removal loop also clears.
     */
    private const val DARK_MODE_LINK_CLASS = "darkModeLink"
    private const val JS_FORCE_DARK = "javascript:${
        """function loadStyle(){var link = document.createElement('link');link.type = 'text/css';link.rel = 'stylesheet';link.href = '$DARK_MODE_CSS_LINK';link.setAttribute('class', '$DARK_MODE_LINK_CLASS');var head = document.getElementsByTagName('head')[0];head.appendChild(link);return '1';}; loadStyle()"""
    }"
    /**
     * Removal walks the matched links backwards from the last one, and both scripts use the first
     * head element and finish by returning '1'.
     */
    private const val JS_FORCE_NORMAL = "javascript:${
        """function removeStyle(){var darkModeLinks = document.querySelectorAll('.$DARK_MODE_LINK_CLASS');if (darkModeLinks.length) {for (var i=darkModeLinks.length-1;i>=0;i--) {document.getElementsByTagName('head')[0].removeChild(darkModeLinks[i]);}}return '1';}; removeStyle()"""
    }"
}
