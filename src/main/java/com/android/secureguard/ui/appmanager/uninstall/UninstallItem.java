/*
 * Pairs an installed app's info with the checked state of its row in the uninstall list; only the
 * checked state can change after construction.
 */
package com.android.secureguard.ui.appmanager.uninstall;

import com.blankj.utilcode.util.AppUtils;

public class UninstallItem {
    private AppUtils.AppInfo appInfo;
    private boolean checked;

    public UninstallItem(AppUtils.AppInfo appInfo, boolean checked) {
        this.appInfo = appInfo;
        this.checked = checked;
    }

    public AppUtils.AppInfo getAppInfo() {
        return appInfo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
