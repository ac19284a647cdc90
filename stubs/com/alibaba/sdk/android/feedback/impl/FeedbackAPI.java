package com.alibaba.sdk.android.feedback.impl;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * Stand-in for Alibaba's feedback service (an outside server that can't be had here).
 * openFeedbackActivity() runs and tells the user plainly that no feedback service is reachable.
 */
public class FeedbackAPI {

    public static final String ANSWER = "意见反馈：此版本没有连接反馈服务";

    public static void openFeedbackActivity() {
        Toast.makeText(Utils.getApp(), ANSWER, Toast.LENGTH_LONG).show();
    }
}
