package com.tencent.bugly.beta;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * Stand-in for Tencent Bugly's upgrade service (an outside update server that can't be had here).
 * checkUpgrade() runs and tells the user plainly that no update service is reachable.
 */
public class Beta {

    public static final String ANSWER = "检查更新：此版本没有连接更新服务";

    public static void checkUpgrade() {
        Toast.makeText(Utils.getApp(), ANSWER, Toast.LENGTH_LONG).show();
    }
}
