package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

/**
 * Part of the stand-in for the WeChat share SDK: an image to share.
 */
public class WXImageObject {
    public final Bitmap bitmap;

    public WXImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
