/*
 * Unlike the WeChat SDK, checkSignature is ignored, registerApp ignores its id and only reports
 * whether WeChat is installed, detach does nothing, and sendReq accepts only SendMessageToWX.Req
 * and forwards only its text fields and a web page's URL, dropping thumbnails and images.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Stand-in for the WeChat share SDK (the served one fails to load in this host). A share is handed
 * to the WeChat app (package com.tencent.mm) as an intent carrying the app id and the message;
 * without WeChat it is refused.
 */
public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_SEND_MESSAGE = "com.tencent.mm.opensdk.SEND_MESSAGE";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    app.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
                    return false;
                }
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                Intent intent = new Intent(ACTION_SEND_MESSAGE).setPackage(WECHAT_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appid", appId).putExtra("transaction", share.transaction).putExtra("scene", share.scene)
                        .putExtra("title", share.message.title).putExtra("description", share.message.description);
                if (share.message.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra("webpageUrl", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
                }
                try {
                    app.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void detach() {
            }
        };
    }
}
