package com.bytedance.sdk.dp;

/**
 * Part of the stand-in for Bytedance's content SDK (DP): what a news widget shows.
 */
public class DPWidgetNewsParams {
    String channel;
    IDPNewsListener listener;

    public static DPWidgetNewsParams obtain() {
        return new DPWidgetNewsParams();
    }

    /**
     * This and the five ad code setters below drop their ids here; DP's params keep them.
     */
    public DPWidgetNewsParams adNewsListCodeId(String codeId) {
        return this;
    }

    public DPWidgetNewsParams adRelatedCodeId(String codeId) {
        return this;
    }

    public DPWidgetNewsParams adNewsFirstCodeId(String codeId) {
        return this;
    }

    public DPWidgetNewsParams adNewsSecondCodeId(String codeId) {
        return this;
    }

    public DPWidgetNewsParams adVideoFirstCodeId(String codeId) {
        return this;
    }

    public DPWidgetNewsParams adVideoSecondCodeId(String codeId) {
        return this;
    }

    public DPWidgetNewsParams channelCategory(String channel) {
        this.channel = channel;
        return this;
    }

    public DPWidgetNewsParams listener(IDPNewsListener listener) {
        this.listener = listener;
        return this;
    }
}
