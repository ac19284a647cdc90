package com.adroi.polyunion.listener;

import com.adroi.polyunion.view.NativeAdsResponse;

import java.util.ArrayList;

/**
 * Part of the stand-in for Adroi's ad SDK: the answer to an ad request.
 */
public interface NativeAdsListener {
    void onAdReady(ArrayList<NativeAdsResponse> list);

    void onAdFailed(String message);
}
