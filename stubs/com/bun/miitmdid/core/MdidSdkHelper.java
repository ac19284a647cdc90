package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

/**
 * Part of the stand-in for the MSA OAID SDK. The OAID comes from the phone maker's system
 * service, which this device has not; so it answers, as the real SDK does on such a device,
 * 1008612: device not supported, with no callback.
 */
public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        return 1008612;
    }
}
