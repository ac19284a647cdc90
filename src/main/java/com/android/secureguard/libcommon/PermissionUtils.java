package com.android.secureguard.libcommon;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * True when every one of the given permissions is granted to the app. Only checks; asks for
     * nothing.
     */
    public static boolean arePermissionsGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
