package com.tencent.mm.opensdk.modelmsg;

/**
 * Part of the stand-in for the WeChat share SDK: a web page to share.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
