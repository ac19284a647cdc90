package com.android.wechatclean.f;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's favourite paths, which a cleanup may not delete. There are none by default.
 */
public class AppSettings {

    private static final AppSettings instance = new AppSettings();

    private final Set<String> favorites = new HashSet<>();

    public static AppSettings getInstance() {
        return instance;
    }

    public boolean isFavorite(String path) {
        return path != null && favorites.contains(path);
    }
}
