package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for Bytedance's ad SDK (Pangle): loads express ads. There is no ad server
 * here; it delivers as many plain ads as the slot asks for, on the main thread.
 */
public class TTAdNative {
    private final Activity activity;

    TTAdNative(Activity activity) {
        this.activity = activity;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
                listener.onError(40004, "no code id");
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.getAdCount(); i++) {
                ads.add(new TTNativeExpressAd(activity, slot.getCodeId(), i + 1));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }
}
