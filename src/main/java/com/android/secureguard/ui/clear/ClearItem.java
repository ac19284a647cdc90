/*
 * Holds one app with cache to clear: its app info, the cache size counted by the scan, and whether
 * the user has it selected. Every item starts selected.
 */
package com.android.secureguard.ui.clear;

import com.blankj.utilcode.util.AppUtils;

public class ClearItem {
  private AppUtils.AppInfo appInfo;
  private long size;
  private boolean selected;

  public ClearItem(AppUtils.AppInfo appInfo, long size) {
    this.appInfo = appInfo;
    this.size = size;
    this.selected = true;
  }

  public AppUtils.AppInfo getAppInfo() {
    return appInfo;
  }

  public long getSize() {
    return size;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
