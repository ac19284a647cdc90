/*
 * Every callback is an empty method, so a subclass overrides only the news events it needs.
 */
package com.bytedance.sdk.dp;

import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for Bytedance's content SDK (DP): a news widget's events.
 */
public abstract class IDPNewsListener {
    public void onDPNewsDetailEnter(Map<String, Object> map) {
    }

    public void onDPNewsDetailExit(Map<String, Object> map) {
    }

    public void onDPNewsItemClick(Map<String, Object> map) {
    }

    public void onDPNewsScrollTop(Map<String, Object> map) {
    }

    public void onDPRefreshFinish() {
    }

    public void onDPRequestFail(int code, String msg, Map<String, Object> map) {
    }

    public void onDPRequestStart(Map<String, Object> map) {
    }

    public void onDPRequestSuccess(List<Map<String, Object>> list) {
    }

    public void onDPVideoContinue(Map<String, Object> map) {
    }

    public void onDPVideoOver(Map<String, Object> map) {
    }

    public void onDPVideoPause(Map<String, Object> map) {
    }

    public void onDPVideoPlay(Map<String, Object> map) {
    }
}
