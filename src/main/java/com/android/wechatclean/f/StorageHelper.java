package com.android.wechatclean.f;

import android.os.Environment;

/**
 * Tells whether external storage, and with it the media store, can be read.
 */
public class StorageHelper {

    private static final StorageHelper instance = new StorageHelper();

    public static StorageHelper getInstance() {
        return instance;
    }

    public boolean isReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
