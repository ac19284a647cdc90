package com.bytedance.sdk.dp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Part of the stand-in for Bytedance's content SDK (DP), which no registry serves. It starts when
 * given the partner it works for, and makes plain widgets that say what they would show.
 */
public class DPSdk {
    private static final IDPWidgetFactory factory = new IDPWidgetFactory();

    public interface InitListener {
        void onInitComplete(boolean success);
    }

    /** Starts the SDK for the partner; it fails without one. The result comes on the main thread. */
    public static void init(Context context, String partner, InitListener listener) {
        boolean success = partner != null && !partner.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitComplete(success));
    }

    public static IDPWidgetFactory factory() {
        return factory;
    }
}
