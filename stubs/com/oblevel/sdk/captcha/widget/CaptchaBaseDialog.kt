package com.oblevel.sdk.captcha.widget

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

/**
 * Part of the captcha stand-in: asks the user to confirm that a person is there. OK passes with
 * the check's type as its answer; cancel gives null.
 */
class CaptchaBaseDialog(activity: Activity, type: String, callback: (Any?) -> Unit) : AlertDialog(activity) {
    init {
        setTitle("安全验证")
        setMessage("请确认是你本人在操作（$type）")
        setButton(DialogInterface.BUTTON_POSITIVE, "我是真人") { _, _ -> callback(type) }
        setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { _, _ -> callback(null) }
        setCancelable(false)
    }
}
