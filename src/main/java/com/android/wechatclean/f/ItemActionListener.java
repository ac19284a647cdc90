package com.android.wechatclean.f;

import com.android.wechatclean.ui.CleanupHost;

/**
 * The row-action handler that the file list hands to each row, for the screen that hosts it.
 */
public class ItemActionListener {

    private final CleanupHost host;

    public ItemActionListener(CleanupHost host) {
        this.host = host;
    }
}
