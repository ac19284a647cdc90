/*
 * Loads the item's detail address in a WebView with JavaScript and DOM storage on, and offers
 * sharing from the toolbar. Stay time is measured per visible span: onResume stamps the start, and
 * onPause reports the elapsed milliseconds to the bean, so each pause makes one report. The
 * deepest scroll seen is kept as a percentage and reported once, in onDestroy.
 */
package com.oblevel.sdk.news.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.ui.share.ShareDialog

/**
 * A news item's page. Leaving it reports how long it was read and how far.
 */
class WebViewActivity : AppCompatActivity() {
    private var bean: NewsBean? = null
    private lateinit var webView: WebView
    private var startTime = 0L
    private var readPercent = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.oblevel_sdk_activity_web)
        val newsBean: NewsBean? = intent.getParcelableExtra("bean")
        bean = newsBean
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).text = newsBean?.source
        findViewById<TextView>(R.id.web_share).setOnClickListener {
            ShareDialog(this).show(newsBean, showCopy = true, showOthers = true)
        }
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            val height = webView.contentHeight * webView.scale
            if (height > 0) {
                // The bottom edge of the visible area as a share of the page. For example, scrollY
                // 1000, view height 1000 and page height 4000 give 2000 * 100 / 4000 = 50. Only
                // the maximum is kept, capped at 100.
                readPercent = maxOf(readPercent, ((scrollY + webView.height) * 100 / height).toLong().coerceAtMost(100))
            }
        }
        newsBean?.let { webView.loadUrl(it.detailUrl) }
    }

    override fun onResume() {
        super.onResume()
        startTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        bean?.onStay(System.currentTimeMillis() - startTime)
    }

    override fun onBackPressed() {
        // Back first walks the page's history, and closes the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Reported before the WebView is destroyed; it stays 0 if no scroll was ever seen.
        bean?.onRead(readPercent)
        webView.destroy()
        super.onDestroy()
    }
}
