package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Part of the stand-in for the MSA OAID SDK (phone makers' device-id service; not served here).
 */
public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
