package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Baidu's content SDK's small-video view (no registry serves the SDK): a plain view
 * that names its app and channel.
 */
public class CpuAdView extends FrameLayout {
    public CpuAdView(Context context, String appSid, int channelId) {
        super(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.DKGRAY);
        text.setText("百度小视频 · " + appSid + " · 频道 " + channelId);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
