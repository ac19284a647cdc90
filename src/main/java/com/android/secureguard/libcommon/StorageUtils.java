package com.android.secureguard.libcommon;

import android.os.Environment;

import java.io.File;
import java.util.List;

public class StorageUtils {

    private static File appCacheDir(String packageName) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
    }

    /**
     * Bytes in the app's cache folder on external storage; 0 when it has none.
     */
    public static long getAppCacheSize(String packageName) {
        return Math.max(com.blankj.utilcode.util.FileUtils.getLength(appCacheDir(packageName)), 0);
    }

    /**
     * Empties the app's cache folder on external storage and leaves it in place.
     */
    public static void cleanAppCache(String packageName) {
        com.blankj.utilcode.util.FileUtils.deleteAllInDir(appCacheDir(packageName));
    }

    /**
     * Every .apk file on external storage. Blocking: call it off the main thread.
     */
    public static List<File> listApkFiles() {
        return com.blankj.utilcode.util.FileUtils.listFilesInDirWithFilter(Environment.getExternalStorageDirectory(),
                file -> file.isFile() && file.getName().toLowerCase().endsWith(".apk"), true);
    }

    /**
     * Deletes the APK file at this path.
     */
    public static void deleteApkFile(String apkPath) {
        com.blankj.utilcode.util.FileUtils.delete(apkPath);
    }
}
