/*
 * Shows one web page in a SearchWebView, chosen from the launching intent's extras. onCreate reads
 * the entrance, URL and title before initView, which uses them to choose the page and header,
 * configures the settings, loads the page and installs both clients. A load error shows the
 * fallback container and a toast, and page progress drives the progress bar. Back steps through
 * web history first, and the lifecycle callbacks forward pause, resume and destroy to the web
 * view.
 */
package com.android.secureguard.ui.my;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.secureguard.R;
import com.android.secureguard.base.BaseActivity;
import com.android.secureguard.libcommon.StatusBarUtils;

public class UserAgreementActivity extends BaseActivity {

    /**
     * Extra keys plus the one entrance value that is not a LegalLinks key. EXTRA_INTENT_URL and
     * EXTRA_TITLE are used only when the entrance equals ENTRANCE_NETWORK_ICON.
     */
    public static String EXTRA_ENTRANCE = "entrance";
    public static String ENTRANCE_NETWORK_ICON = "networkIcon";
    public static String EXTRA_INTENT_URL = "intentUrl";
    public static String EXTRA_TITLE = "titleStr";

    SearchWebView webView;

    RelativeLayout defaultContainer;

    LinearLayout rootLayout;

    ProgressBar progressBar;

    TextView titleView;

    private String entrance;
    private String url;
    private String intentUrl;
    private String title;

    /**
     * Depends on entrance, intentUrl and title having been read from the intent before it runs.
     */
    private void initView() {
        defaultContainer = findViewById(R.id.defaule_con);
        webView = findViewById(R.id.zy_webView);
        rootLayout = findViewById(R.id.rl_root);
        progressBar = findViewById(R.id.zy_webView_progress_bar);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = findViewById(R.id.tv_title);

        // TextUtils.equals is null-safe, so a missing or unknown entrance falls through to the
        // privacy statement.
        if (TextUtils.equals(entrance, ENTRANCE_NETWORK_ICON)) {
            url = intentUrl;
            titleView.setText(title);
        } else if (TextUtils.equals(entrance, LegalLinks.userAgreementKey)) {
            url = LegalLinks.userAgreementUrl;
            titleView.setText(R.string.zy_user_agreement);
        } else if (TextUtils.equals(entrance, LegalLinks.qualificationKey)) {
            url = LegalLinks.qualificationUrl;
            titleView.setText(R.string.zy_qualification_certificate);
        } else {
            url = LegalLinks.privacyStatementUrl;
            titleView.setText(R.string.zy_privacy_statement);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Blocks HTTP subresources inside HTTPS pages; the setting is applied only on releases
        // newer than LOLLIPOP.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setBlockNetworkImage(false);
        webView.loadUrl(url);
        // The fallback container starts hidden and is shown again only by onReceivedError.
        defaultContainer.setVisibility(View.GONE);


        webView.setWebViewClient(new SearchWebView.SearchWebViewClient(this) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (defaultContainer != null) {
                    defaultContainer.setVisibility(View.VISIBLE);
                }
                Toast.makeText(UserAgreementActivity.this, "网络正在开小差", Toast.LENGTH_SHORT).show();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        if (progressBar.getVisibility() == View.INVISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                }
            }


        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history first; it closes the activity only when there is
        // nothing to go back to.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zy_splash_user_agreement);
        StatusBarUtils.setTransparentStatusBar(this);
        // Each extra is null when absent; they must be read before initView, which picks the URL
        // from them.
        entrance = getIntent().getStringExtra(EXTRA_ENTRANCE);
        intentUrl = getIntent().getStringExtra(EXTRA_INTENT_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        initView();
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the super call, so nothing may touch it after
        // onDestroy.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers pauses JavaScript timers and layout for every WebView in the process, not
        // just this one, so onResume has to resume them.
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * Returns 0 when the framework status_bar_height dimen cannot be found, leaving the root
     * unpadded.
     */
    protected int getStatusBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

}
