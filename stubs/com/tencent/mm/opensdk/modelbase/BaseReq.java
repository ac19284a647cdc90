package com.tencent.mm.opensdk.modelbase;

/**
 * Part of the stand-in for the WeChat share SDK (the served one does not load in this host): a
 * request to WeChat.
 */
public abstract class BaseReq {
    public String transaction;
}
