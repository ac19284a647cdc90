package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Part of the stand-in for Bytedance's ad SDK (Pangle): the entry point.
 */
public class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return manager;
    }

    public static class TTAdManager {
        public TTAdNative createAdNative(Activity activity) {
            return new TTAdNative(activity);
        }
    }
}
