/*
 * Small helpers on an activity's window: whether the system is in night mode, the status bar's
 * colour from a resource, and the light-bar flag that darkens the status icons.
 */
package com.oblevel.sdk.news.utils

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object StatusBarUtil {

    fun getDarkModeStatus(activity: Activity): Boolean =
        activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    fun setStatusBarColor(activity: Activity, @ColorRes color: Int) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, color)
    }

    /**
     * Dark status-bar icons over a light bar, unless dark mode is on.
     */
    fun setLightStatusBar(activity: Activity, isDarkMode: Boolean, light: Boolean) {
        val decor = activity.window.decorView
        // Only the light-bar bit changes; every other system UI flag already set is kept.
        decor.systemUiVisibility = if (light && !isDarkMode) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
