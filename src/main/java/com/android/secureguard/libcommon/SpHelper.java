/*
 * Reads and writes long values in one private SharedPreferences file. getDefaultSp opens it
 * through the context that BaseApplication stores, so BaseApplication.onCreate must have run
 * first.
 */
package com.android.secureguard.libcommon;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store kept in the app's default SharedPreferences file.
 */
public class SpHelper {

    private final SharedPreferences preferences;

    private SpHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SpHelper getDefaultSp() {
        Context context = BaseApplication.getContext();
        return new SpHelper(context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE));
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        // apply() writes to disk in the background, but a getLong right after already sees the new
        // value.
        preferences.edit().putLong(key, value).apply();
    }
}
