package com.bytedance.sdk.dp;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Part of the stand-in for Bytedance's content SDK (DP): a widget is a fragment; here a plain one
 * that names its content.
 */
public class IDPWidget {
    private final String content;
    private WidgetFragment fragment;

    IDPWidget(String content) {
        this.content = content;
    }

    public Fragment getFragment() {
        if (fragment == null) {
            fragment = new WidgetFragment();
            Bundle args = new Bundle();
            args.putString("content", content);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Refresh and scrollToTop do nothing in this stub; DP's widget reloads its content and scrolls
     * its list to the top.
     */
    public void refresh() {
    }

    public void scrollToTop() {
    }

    public void destroy() {
        fragment = null;
    }

    public static class WidgetFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            text.setText("字节内容 · " + requireArguments().getString("content"));
            return text;
        }
    }
}
