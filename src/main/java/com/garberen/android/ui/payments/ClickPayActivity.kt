/*
 * Shows an external payment page in an embedded WebView, loading the URL passed in the intent
 * extra. JavaScript and DOM storage are turned on for the page. The progress bar hides once a page
 * finishes loading, and the back key steps back through the WebView history before it leaves the
 * screen.
 */
package com.garberen.android.ui.payments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.garberen.android.util.BaseActivity
import com.garberen.thefranklinjohnstongroup.R

/**
 * Pays rent through ClickPay: the resident's ClickPay redirect URL, signed in already, opened in a
 * WebView inside the app.
 */
class ClickPayActivity : BaseActivity() {

    override val screenName: String = "ClickPay"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_click_pay)
        findViewById<Toolbar>(R.id.basicToolbar).setNavigationOnClickListener { finish() }

        val progress = findViewById<ProgressBar>(R.id.clickPayProgress)
        findViewById<WebView>(R.id.clickPayWebView).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    progress.visibility = View.GONE
                }
            }
            // With no URL extra, nothing loads and the progress bar stays visible.
            intent.getStringExtra(EXTRA_URL)?.let { loadUrl(it) }
        }
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.clickPayWebView)
        // Back closes the activity only when the WebView has no earlier page to return to.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    companion object {
        private const val EXTRA_URL = "com.garberen.android.extras.CLICKPAY_URL"

        /**
         * The URL may be null; createIntent and newIntent build the same intent.
         */
        fun createIntent(context: Context, redirectUrl: String?): Intent =
                Intent(context, ClickPayActivity::class.java).putExtra(EXTRA_URL, redirectUrl)

        fun newIntent(context: Context, redirectUrl: String?): Intent = createIntent(context, redirectUrl)
    }
}
