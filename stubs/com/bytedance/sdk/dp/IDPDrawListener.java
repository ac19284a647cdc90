package com.bytedance.sdk.dp;

import java.util.Map;

/**
 * Part of the stand-in for Bytedance's content SDK (DP): a draw widget's events.
 */
public abstract class IDPDrawListener {
    public void onDPClose() {
    }

    public void onDPPageChange(int position) {
    }

    public void onDPRefreshFinish() {
    }

    public void onDPVideoOver(Map<String, Object> map) {
    }

    public void onDPVideoPlay(Map<String, Object> map) {
    }
}
