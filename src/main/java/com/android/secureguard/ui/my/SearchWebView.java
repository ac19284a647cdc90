/*
 * A WebView with only the inflation constructor. Its nested client, once an activity sets it,
 * loads http and https links in the view and opens any other URL with an ACTION_VIEW intent.
 */
package com.android.secureguard.ui.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView of the legal pages.
 */
public class SearchWebView extends WebView {

    public SearchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps web pages in the view and hands other schemes (tel:, mailto:, ...) to the system.
     */
    public static class SearchWebViewClient extends WebViewClient {

        private final Activity activity;

        public SearchWebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the page itself.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            // startActivity throws when no app handles the scheme. That is swallowed, and
            // returning true still stops the WebView from loading the URL.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception ignored) {
            }
            return true;
        }
    }
}
