package com.android.secureguard.libcommon;

import com.blankj.utilcode.util.AppUtils;

import java.util.List;

public class FileUtils {

  /**
   * The installed apps. Blocking: call it off the main thread.
   */
  public static List<AppUtils.AppInfo> listAllFileInfos() {
    return AppUtils.getAppsInfo();
  }
}
