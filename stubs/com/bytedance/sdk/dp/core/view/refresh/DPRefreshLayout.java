package com.bytedance.sdk.dp.core.view.refresh;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Part of the stand-in for Bytedance's content SDK (DP): the SDK's refresh container, which the
 * stand-in's plain widgets do not use.
 */
public class DPRefreshLayout extends FrameLayout {
    public DPRefreshLayout(Context context) {
        super(context);
    }
}
