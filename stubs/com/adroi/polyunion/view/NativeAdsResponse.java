package com.adroi.polyunion.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.adroi.polyunion.bean.AdSource;

import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in for Adroi's ad SDK: one self-rendered ad, a title and a brand with no
 * images, which the host draws. Its clicks and its show are reported through the listener.
 */
public class NativeAdsResponse {
    private final Activity activity;
    private final String title;
    private NativeActionListener listener;

    public interface NativeActionListener {
        void onAdClose(String reason);

        void onAdClick(String id);

        void onAdShow();

        void onError(String message);

        void onExpressRenderFail(String message);

        void onExpressRenderSuccess(View view, float width, float height);

        void onExpressRenderTimeout();
    }

    NativeAdsResponse(Activity activity, String slotId, int number) {
        this.activity = activity;
        this.title = "Adroi 推广 · " + slotId + " #" + number;
    }

    public boolean isExpressAd() {
        return false;
    }

    public List<String> getImageUrls() {
        return Collections.emptyList();
    }

    public int getSelfRenderAdMediaType() {
        return 1;
    }

    public String getBrandName() {
        return "Adroi";
    }

    public String getTitle() {
        return title;
    }

    public AdSource getAdSource() {
        return AdSource.ADROI;
    }

    public View getExpressAdView() {
        return null;
    }

    public View getVideoView() {
        return new View(activity);
    }

    public void render() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        listener = null;
    }

    public void setNativeActionListener(NativeActionListener listener) {
        this.listener = listener;
    }

    /** Clicks on the view count as ad clicks; showing it counts as the ad's show. */
    public void registerNativeClickableView(ViewGroup view) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick(title);
            }
        });
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public void setTTDefaultDislikeDialog() {
    }
}
