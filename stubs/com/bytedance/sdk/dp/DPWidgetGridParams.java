package com.bytedance.sdk.dp;

/**
 * Part of the stand-in for Bytedance's content SDK (DP): what a grid widget shows.
 */
public class DPWidgetGridParams {
    IDPGridListener listener;

    public static DPWidgetGridParams obtain() {
        return new DPWidgetGridParams();
    }

    public DPWidgetGridParams adGridCodeId(String codeId) {
        return this;
    }

    public DPWidgetGridParams adDrawCodeId(String codeId) {
        return this;
    }

    public DPWidgetGridParams listener(IDPGridListener listener) {
        this.listener = listener;
        return this;
    }
}
