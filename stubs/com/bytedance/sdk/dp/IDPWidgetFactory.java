package com.bytedance.sdk.dp;

/**
 * Part of the stand-in for Bytedance's content SDK (DP): makes the widgets.
 */
public class IDPWidgetFactory {
    public IDPWidget createDraw(DPWidgetDrawParams params) {
        return new IDPWidget("沉浸式小视频");
    }

    public IDPWidget createGrid(DPWidgetGridParams params) {
        return new IDPWidget("小视频宫格");
    }

    public IDPWidget createNewsOneTab(DPWidgetNewsParams params) {
        return new IDPWidget("新闻 · " + params.channel);
    }
}
