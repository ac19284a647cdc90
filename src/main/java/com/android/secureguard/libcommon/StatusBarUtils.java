package com.android.secureguard.libcommon;

import android.app.Activity;

import com.blankj.utilcode.util.BarUtils;

public class StatusBarUtils {

    /**
     * Lets the activity draw under a transparent status bar; callers pad their root by its height.
     */
    public static void setTransparentStatusBar(Activity activity) {
        BarUtils.transparentStatusBar(activity);
    }
}
