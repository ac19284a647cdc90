package com.android.secureguard.libcommon;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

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
  }
}
