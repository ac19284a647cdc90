package com.adroi.polyunion.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adroi.polyunion.listener.NativeAdsListener;

import java.util.ArrayList;

/**
 * Part of the stand-in for Adroi's ad SDK: an ad request. There is no ad server here; it delivers
 * as many plain self-rendered ads as asked for, on the main thread.
 */
public class NativeAd {
    private final Activity activity;
    private final AdRequestConfig config;

    public NativeAd(Activity activity, AdRequestConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void setListener(NativeAdsListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config.slotId == null || config.slotId.isEmpty()) {
                listener.onAdFailed("no slot id");
                return;
            }
            ArrayList<NativeAdsResponse> list = new ArrayList<>();
            for (int i = 0; i < config.requestCount; i++) {
                list.add(new NativeAdsResponse(activity, config.slotId, i + 1));
            }
            listener.onAdReady(list);
        });
    }
}
