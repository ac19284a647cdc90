package com.android.secureguard.libcommon;

import com.blankj.utilcode.util.AppUtils;

import java.io.File;
import java.util.List;

/**
 * App and APK helpers.
 */
public class FileUtils {

    /**
     * The installed apps. Blocking: call it off the main thread.
     */
    public static List<AppUtils.AppInfo> listInstalledApps() {
        return AppUtils.getAppsInfo();
    }

    /**
     * Reads an APK file: its name, version, icon and path; null when it can't be read.
     */
    public static AppUtils.AppInfo getApkInfo(File apkFile) {
        return AppUtils.getApkInfo(apkFile);
    }

    /**
     * Opens the system installer for the APK file at this path.
     */
    public static void installApk(String apkPath) {
        AppUtils.installApp(apkPath);
    }

    /**
     * Asks the system to uninstall the app with this package name.
     */
    public static void uninstallApp(String packageName) {
        AppUtils.uninstallApp(packageName);
    }

    /**
     * Whether the app with this package name is installed.
     */
    public static boolean isAppInstalled(String packageName) {
        return AppUtils.isAppInstalled(packageName);
    }

    /**
     * Opens the system installer for this downloaded APK file.
     */
    public static void installApk(File apkFile) {
        AppUtils.installApp(apkFile);
    }

    /**
     * Starts the app with this package name.
     */
    public static void launchApp(String packageName) {
        AppUtils.launchApp(packageName);
    }
}
