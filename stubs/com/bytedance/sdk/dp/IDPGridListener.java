package com.bytedance.sdk.dp;

import java.util.Map;

/**
 * Part of the stand-in for Bytedance's content SDK (DP): a grid widget's events.
 */
public abstract class IDPGridListener {
    public void onDPGridItemClick(Map<String, Object> map) {
    }

    public void onDPRefreshFinish() {
    }
}
