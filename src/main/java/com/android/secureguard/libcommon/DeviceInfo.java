package com.android.secureguard.libcommon;

import com.blankj.utilcode.util.AppUtils;

public class DeviceInfo {

    /**
     * The app's version name, as the version line of the My tab shows it.
     */
    public static String getAppVersionName() {
        return AppUtils.getAppVersionName();
    }
}
