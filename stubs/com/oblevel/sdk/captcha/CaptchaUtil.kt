package com.oblevel.sdk.captcha

import android.app.Activity
import com.oblevel.sdk.captcha.widget.CaptchaBaseDialog

/**
 * Stand-in for the captcha module (an anti-bot check, not in this tree): a dialog that passes on
 * the user's confirm. The callback gets the check's answer, or null when the user backs out.
 */
object CaptchaUtil {
    /** Present when the module is; its absence shows as a NoClassDefFoundError. */
    @JvmStatic
    fun confirm() {
    }

    fun startCaptcha(activity: Activity, type: String, callback: (Any?) -> Unit): CaptchaBaseDialog =
        CaptchaBaseDialog(activity, type, callback).apply { show() }
}
