package com.android.secureguard.libcommon;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.android.secureguard.R;

import com.blankj.utilcode.util.Utils;
import com.oblevel.sdk.news.OblevelNewsSdk;

/**
 * The app's Application: keeps the application context for code that has no other.
 */
public class BaseApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Utils.init(this);
        // The news servers' addresses and the share ids can be set in the app's settings.
        OblevelNewsSdk.init(this, getString(R.string.news_app_id), getString(R.string.news_api_key),
                getString(R.string.news_channel), PreferenceManager.getDefaultSharedPreferences(this));
    }
}
